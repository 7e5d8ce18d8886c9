/*
 * Queue entry wrapping an Event that still has to be sent, stored with Sugar ORM. A pending save
 * stores the wrapped event first and then stamps this row with the current UTC time. getOlder,
 * getList and count return or count only pending rows, ordered so the earliest stamp comes first.
 * Setting pending to false and saving retires an entry without deleting it.
 */
package com.pellenex.eld.webservice.offline;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;

import java.util.List;

@Table
public class PendingEvent {

    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;
    /**
     * Stored through Sugar ORM along with this row; save writes it before the row itself.
     */
    @SerializedName("event")
    Event event;
    @SerializedName("pending")
    boolean pending = true;

    public PendingEvent() {
    }

    public PendingEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getDateTimeOccurrence() {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * When pending, the event gets its key and is saved before this row, so it is stored before
     * the row that holds it; event must therefore be non-null. A non-pending save writes only this
     * row and keeps its stamp.
     */
    public Long save(){
        if(pending){
            event.makePrimaryKey();
            event.save();
            dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        }
        return SugarRecord.save(this);
    }

    /**
     * Marks the first matching pending row as not pending and saves it. With no match, nothing
     * changes.
     */
    public static void inactiveByEvent(Event event){
        PendingEvent pendingEvent = Select.from(PendingEvent.class)
                .where(Condition.prop("pending").eq(1))
                .and(Condition.prop("event").eq(event.getDateTimeOccurrence()))
                .orderBy("date_time_occurrence").first();// the first will be the older

        if(pendingEvent!=null){
            pendingEvent.setPending(false);
            pendingEvent.save();
        }
    }

    /**
     * Returns the earliest pending row, or null when none exists or the query throws, since the
     * exception is swallowed.
     */
    public static PendingEvent getOlder(){
        PendingEvent pendingEvent = null;

        try{
            pendingEvent = Select.from(PendingEvent.class)
                    .where(Condition.prop("pending").eq(1))
                    .orderBy("date_time_occurrence ASC").first();// the first will be the older
        }catch (Exception e){ }


        return pendingEvent;
    }

    /**
     * Lists all pending rows, oldest stamp first; a query failure propagates here.
     */
    public static List<PendingEvent> getList(){
        return Select.from(PendingEvent.class)
                .where(Condition.prop("pending").eq(1)).orderBy("date_time_occurrence").list();// the first will be the older
    }

    /**
     * Counts pending rows only.
     */
    public static long count(){
        return Select.from(PendingEvent.class)
                .where(Condition.prop("pending").eq(1)).count();
    }
}
