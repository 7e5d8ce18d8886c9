/*
 * Holds one add-status submission: optional start and end statuses, the events being replaced, and
 * the patch transaction sent to the server. setListToOverride fills a fresh transaction with
 * replace items for the given events. The presenter then appends new-event items for start and
 * end, and uses endWasSend so the end status is sent only once.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import android.content.Context;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class AddNewStatusRequest {

    /**
     * A non-static inner class, so each instance belongs to an enclosing request; setStart and
     * setEnd create them.
     */
    public class NewStatus{
        User user;
        DutyStatus status;
        GpsData gpsData;
        String dateTimeOccurrence;

        public NewStatus(User user, DutyStatus status, GpsData gpsData, String dateTimeOccurrence) {
            this.user = user;
            this.status = status;
            this.gpsData = gpsData;
            this.dateTimeOccurrence = dateTimeOccurrence;
        }
    }
    NewStatus start;
    NewStatus end;
    List<Event> listToOverride;
    /**
     * Set by the presenter once the end status has been sent, so a later success callback creates
     * the patch instead.
     */
    boolean endWasSend = false;
    NewTransaction newTransaction;

    public NewStatus getStart() {
        return start;
    }

    public NewStatus getEnd() {
        return end;
    }

    public List<Event> getListToOverride() {
        return listToOverride;
    }

    public void setStart(User user, DutyStatus status, GpsData gpsData, String dateTimeOccurrence) {
        this.start = new NewStatus(user, status, gpsData, dateTimeOccurrence);
    }

    public void setEnd(User user, DutyStatus status, GpsData gpsData, String dateTimeOccurrence) {
        this.end = new NewStatus(user, status, gpsData, dateTimeOccurrence);
    }

    public boolean endWasSend() {
        return endWasSend;
    }

    public void setEndWasSend(boolean endWasSend) {
        this.endWasSend = endWasSend;
    }

    public NewTransaction getNewTransaction() {
        return newTransaction;
    }

    public void setNewTransaction(NewTransaction newTransaction) {
        this.newTransaction = newTransaction;
    }

    /**
     * Call before submitting: it replaces any existing transaction and its items, then adds one
     * IDENTIFIED_LOG_BASE_REPLACE item per non-null event, marked inactive-changed and
     * driver-edited.
     */
    public void setListToOverride(Context context, User user, List<Event> listToOverride) {
        this.listToOverride = listToOverride;

        initNewTransaction();

        SimplePatchType simplePatchType = new SimplePatchType("IDENTIFIED_LOG_BASE_REPLACE");

        for (Event event : listToOverride) {
            if (event == null) continue;
            PatchItem patchItem = new PatchItem(simplePatchType, user.getLogin());
            patchItem.setEvent(event, false);
            patchItem.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE.getId()));
            patchItem.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
            // Keeps the replaced event's own sequence id; a null or non-numeric id throws
            // NumberFormatException.
            patchItem.setSequenceId(Long.parseLong(event.getSequenceId()));
            patchItem.calculateEventDataCheckValue();
            newTransaction.getItems().add(patchItem);
        }
    }
    /**
     * Always builds a new transaction, so calling it again drops all items already added.
     */
    public void initNewTransaction(){
        SimplePatchType simpleTransactionType = new SimplePatchType("COMMON_USER_EDIT");
        SimplePatchType simpleEventType = new SimplePatchType("CONFIRMED");
        this.setNewTransaction(new NewTransaction(simpleTransactionType, simpleEventType));
    }
}
