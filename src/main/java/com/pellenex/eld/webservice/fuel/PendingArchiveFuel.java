package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;

import java.util.List;

@Table
public class PendingArchiveFuel {

    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;

    @SerializedName("pending")
    boolean pending = true;

    @SerializedName("fuel")
    Fuel fuel;

    public PendingArchiveFuel() {
    }

    /**
     * The occurrence time is set only when save runs with the entry still pending.
     */
    public PendingArchiveFuel(Fuel fuel) {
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
     * Save PendingArchiveFuel and, if pending, also save the Fuel instance and set the occurrence time.
     *
     * @return PendingArchiveFuel id.
     */
    public Long save() {
        // Occurrence time is reset only while the entry is pending, so marking it done keeps its
        // place in the queue history and leaves the Fuel unsaved.
        if (pending) {
            fuel.save();
            dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        }

        return SugarRecord.save(this);
    }

    /**
     * Set PendingArchiveFuel as not pending.
     *
     * @param fuel Fuel related to PendingArchiveFuel to find.
     */
    public static void inactiveByFuel(Fuel fuel) {
        // Only the oldest pending entry for this fuel is cleared; any duplicates stay pending. The
        // match is made on the fuel's combined key.
        PendingArchiveFuel pendingArchiveFuel = Select.from(PendingArchiveFuel.class)
                .where(Condition.prop("pending").eq(1))
                .and(Condition.prop("fuel").eq(fuel.getCombinedPrimaryKey()))
                .orderBy("date_time_occurrence")
                .first();

        if (pendingArchiveFuel != null) {
            pendingArchiveFuel.setPending(false);
            pendingArchiveFuel.save();
        }
    }

    /**
     * Get the first PendingArchiveFuel in the list sorted by dateTimeOccurrence ASC.
     *
     * @return The first PendingArchiveFuel or null if not exists.
     */
    public static PendingArchiveFuel getOlder() {
        PendingArchiveFuel pendingArchiveFuel = null;
        try {
            pendingArchiveFuel = Select.from(PendingArchiveFuel.class)
                    .where(Condition.prop("pending").eq(1))
                    .orderBy("date_time_occurrence ASC")
                    .first();
        } catch (Exception e) {

        }
        return pendingArchiveFuel;
    }

    /**
     * Find all pending archive fuel instances.
     *
     * @return List with all pending archive fuel instances.
     */
    public static List<PendingArchiveFuel> getList() {
        return Select.from(PendingArchiveFuel.class)
                .where(Condition.prop("pending").eq(1))
                .orderBy("date_time_occurrence")
                .list();
    }

    /**
     * Count the amount of pending archive fuels available.
     *
     * @return Count
     */
    public static long count() {
        return Select.from(PendingArchiveFuel.class)
                .where(Condition.prop("pending").eq(1))
                .count();
    }
}
