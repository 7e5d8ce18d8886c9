package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;

import java.util.List;

@Table
public class PendingFuel {

    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;

    @SerializedName("pending")
    boolean pending = true;

    @SerializedName("fuel")
    Fuel fuel;

    public PendingFuel() {
    }

    public PendingFuel(Fuel fuel) {
        this.fuel = fuel;
    }

    public Fuel getFuel() {
        return this.fuel;
    }

    public void setFuel(Fuel fuel) {
        this.fuel = fuel;
    }

    public String getDateTimeOccurrence() {
        return this.dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Save PendingFuel and, if pending, also save the Fuel instance and set the occurrence time.
     *
     * @return PendingFuel id.
     */
    public Long save() {
        // The Fuel is saved first so that its combined key is current before this row stores the
        // reference to it.
        if (pending) {
            fuel.save();
            dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        }
        return SugarRecord.save(this);
    }

    /**
     * Set PendingFuel as not pending.
     *
     * @param fuel Fuel related to PendingFuel to find.
     */
    public static void inactiveByFuel(Fuel fuel) {
        // Only the earliest pending match is cleared, so duplicate entries for the same fuel each
        // need their own call.
        PendingFuel pendingFuel = Select.from(PendingFuel.class)
                .where(Condition.prop("pending").eq(1))
                .and(Condition.prop("fuel").eq(fuel.getCombinedPrimaryKey()))
                .orderBy("date_time_occurrence")
                .first();

        if (pendingFuel != null) {
            pendingFuel.setPending(false);
            pendingFuel.save();
        }
    }

    /**
     * Get the first PendingFuel in the list sorted by dateTimeOccurrence ASC.
     *
     * @return The first PendingFuel or null if not exists.
     */
    public static PendingFuel getOlder() {
        PendingFuel pendingFuel = null;
        try {
            pendingFuel = Select.from(PendingFuel.class)
                    .where(Condition.prop("pending").eq(1))
                    .orderBy("date_time_occurrence ASC")
                    .first();
        } catch (Exception e) {

        }
        return pendingFuel;
    }

    /**
     * Find all pending fuel instances.
     *
     * @return List with all pending fuel instances.
     */
    public static List<PendingFuel> getList() {
        // Ascending order relies on the lexical layout of the UTC timestamp text.
        return Select.from(PendingFuel.class)
                .where(Condition.prop("pending").eq(1))
                .orderBy("date_time_occurrence")
                .list();
    }

    /**
     * Count the amount of pending fuels available.
     *
     * @return Count
     */
    public static long count() {
        return Select.from(PendingFuel.class)
                .where(Condition.prop("pending").eq(1))
                .count();
    }
}
