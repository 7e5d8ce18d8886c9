/*
 * Queue entry for certification changes, kept in a Sugar ORM table until they can be sent. Rows
 * start as pending, and save stamps a pending row with the current UTC time. getOlder, getList and
 * count see only pending rows ordered by that stamp, so the oldest entry comes first.
 * inactiveByEvent clears the flag on the matching row, which then drops out of every query but
 * stays in the table.
 */
package com.pellenex.eld.webservice.offline;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.certificate.create.NewCertification;

import java.util.ArrayList;
import java.util.List;

@Table
public class PendingCertitication {

    /**
     * Set by save from a yyyy-MM-dd'T'HH:mm:ss UTC pattern. That fixed-width text sorts in time
     * order, which the date_time_occurrence ordering relies on.
     */
    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;
    @SerializedName("insertCertificates")
    String insertCertificates;
    @SerializedName("inactivateCertificates")
    String inactivateCertificates;
    /**
     * Stored as 1 or 0 in the table, which is why the queries compare pending with eq(1).
     */
    @SerializedName("pending")
    boolean pending = true;

    public PendingCertitication() {
    }

    public PendingCertitication(List<Certification> insertCertificates
            , List<Certification> inactivateCertificates) {

    }

    public String getInsertCertificates() {
        return insertCertificates;
    }

    public List<NewCertification> getListInsertCertificates(){

        List<NewCertification> list = new ArrayList<>();

        return list;
    }

    public void setInsertCertificates(String insertCertificates) {
        this.insertCertificates = insertCertificates;
    }

    public String getInactivateCertificates() {
        return inactivateCertificates;
    }

    public List<Certification> getListInactivateCertificates(){

        List<Certification> list = new ArrayList<>();

        return list;
    }

    public void setInactivateCertificates(String inactivateCertificates) {
        this.inactivateCertificates = inactivateCertificates;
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
     * Only a pending row is restamped. Saving a still-pending row again moves it behind rows
     * stamped earlier, while clearing pending and then saving keeps the old stamp. Returns the id
     * from SugarRecord.save.
     */
    public Long save(){
        if(pending){
            dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        }
        return SugarRecord.save(this);
    }

    /**
     * Finds the pending row whose stamp text equals the event's dateTimeOccurrence and marks it
     * done. With no match, nothing changes. The save here does not restamp because pending is
     * already false.
     */
    public static void inactiveByEvent(Event event){
        PendingCertitication pendingEvent = Select.from(PendingCertitication.class)
                .where(Condition.prop("pending").eq(1))
                .and(Condition.prop("date_time_occurrence").eq(event.getDateTimeOccurrence()))
                .orderBy("date_time_occurrence").first();// the first will be the older

        if(pendingEvent!=null){
            pendingEvent.setPending(false);
            pendingEvent.save();
        }
    }

    /**
     * Returns the pending row with the earliest stamp. Returns null when no row is pending or when
     * the query throws, since the exception is swallowed.
     */
    public static PendingCertitication getOlder(){
        PendingCertitication pendingEvent = null;

        try{
            pendingEvent = Select.from(PendingCertitication.class)
                    .where(Condition.prop("pending").eq(1))
                    .orderBy("date_time_occurrence ASC").first();// the first will be the older
        }catch (Exception e){ }


        return pendingEvent;
    }

    /**
     * Uses the same filter and order as getOlder but returns all pending rows. Unlike getOlder, a
     * query failure propagates to the caller.
     */
    public static List<PendingCertitication> getList(){
        return Select.from(PendingCertitication.class)
                .where(Condition.prop("pending").eq(1)).orderBy("date_time_occurrence").list();// the first will be the older
    }

    /**
     * Counts pending rows only; inactivated rows remain stored but are not counted.
     */
    public static long count(){
        return Select.from(PendingCertitication.class)
                .where(Condition.prop("pending").eq(1)).count();
    }
}
