/*
 * Queue entry wrapping a NewTransaction still to be sent, stored with Sugar ORM. A pending save
 * writes the transaction first and then stamps this row with the current UTC time in a fixed-width
 * form that sorts in time order. The static queries return or count only pending rows, earliest
 * stamp first. inactiveByUnidentifiedEvent retires the row tied to a given transaction.
 */
package com.pellenex.eld.webservice.offline;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;

import java.util.List;

@Table
public class PendingTransaction {

    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;
    /**
     * Held in the new_transaction column; inactiveByUnidentifiedEvent matches that column against
     * the transaction's id.
     */
    @SerializedName("newTransaction")
    NewTransaction newTransaction;
    @SerializedName("pending")
    boolean pending = true;

    public PendingTransaction() {
    }

    public PendingTransaction(NewTransaction newTransaction) {
        this.newTransaction = newTransaction;
    }

    public NewTransaction getNewTransaction() {
        return newTransaction;
    }

    public void setNewTransaction(NewTransaction newTransaction) {
        this.newTransaction = newTransaction;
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
     * A pending save writes the transaction before stamping and saving this row, so newTransaction
     * must be non-null. Saving again while pending restamps the row and moves it later in the
     * queue. A non-pending save keeps the old stamp.
     */
    public Long save(){
        if(pending){
            newTransaction.save();
            dateTimeOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        }
        return SugarRecord.save(this);
    }

    /**
     * Finds the earliest pending row whose new_transaction value equals the given transaction's id
     * and marks it done. That id is the one assigned when the transaction was saved. With no
     * match, nothing changes.
     */
    public static void inactiveByUnidentifiedEvent(NewTransaction newTransaction){
        PendingTransaction pendingEvent = Select.from(PendingTransaction.class)
                .where(Condition.prop("pending").eq(1))
                .and(Condition.prop("new_transaction").eq(newTransaction.getId()))
                .orderBy("date_time_occurrence").first();// the first will be the older

        if(pendingEvent!=null){
            pendingEvent.setPending(false);
            pendingEvent.save();
        }
    }

    /**
     * Returns the earliest pending row, or null when none is pending or when the query throws,
     * since the exception is swallowed.
     */
    public static PendingTransaction getOlder(){
        PendingTransaction pendingEvent = null;

        try{
            pendingEvent = Select.from(PendingTransaction.class)
                    .where(Condition.prop("pending").eq(1))
                    .orderBy("date_time_occurrence ASC").first();// the first will be the older
        }catch (Exception e){ }


        return pendingEvent;
    }

    /**
     * Returns all pending rows in stamp order. Unlike getOlder, this method lets query errors
     * through.
     */
    public static List<PendingTransaction> getList(){
        return Select.from(PendingTransaction.class)
                .where(Condition.prop("pending").eq(1)).orderBy("date_time_occurrence").list();// the first will be the older
    }

    /**
     * Counts pending rows only; retired rows stay stored but are not counted.
     */
    public static long count(){
        return Select.from(PendingTransaction.class)
                .where(Condition.prop("pending").eq(1)).count();
    }
}
