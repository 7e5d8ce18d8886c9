/*
 * Lets a driver annotate an event from a past log by sending a two-item patch transaction through
 * the inherited createPatch. editEvent first requires notes of at least four characters. Otherwise
 * it reports invalidNotes and invalidForm to the view and returns. It then builds two items. One
 * marks the existing record inactive as a driver edit. The other re-creates the record as active
 * with the notes attached, and both share one UTC edition time. The success and error callbacks
 * let the parent presenter handle the result first, then notify the view on the UI thread, so the
 * context must be an Activity.
 */
package com.pellenex.eld.logs.previous.events.list;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.user.User;

import java.util.Calendar;

import timber.log.Timber;

public class ListEventPresenterImpl extends EventPresenterImpl implements ListEventPresenter {
    /**
     * Kept alongside the super call so the list-specific view callbacks can be reached without
     * casting.
     */
    private ListEventView view;
    /**
     * Cast to Activity in the callbacks to reach runOnUiThread.
     */
    private Context mContext;

    public ListEventPresenterImpl(Context context, ListEventView view) {
        super(context, view);
        this.view = view;
        this.mContext = context;
    }

    @Override
    public void editEvent(Event event, String notes) {
        boolean formOk = true;

        // A null note or one shorter than four characters, such as "ok", fails; both view
        // callbacks then fire and nothing is sent.
        if (notes == null || notes.length() < 4) {
            formOk = false;
            view.invalidNotes();
        }

        if (!formOk) {
            view.invalidForm();
            return;
        }

        User user = User.getPrimaryUser();

        String str = event.getDateTimeOccurrence()
                .substring(0, event.getDateTimeOccurrence().lastIndexOf("-"));

        long millis = DateUtils.stringDate2Millis(str, "yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        millis = millis - Event.getTimezoneOffset(cal);
        cal.setTimeInMillis(millis);

        // Taken once so both patch items carry the identical edition time.
        String dateEdition = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");

        SimplePatchType type = new SimplePatchType("COMMON_USER_EDIT");
        SimplePatchType commentType = new SimplePatchType("CONFIRMED");
        NewTransaction transaction = new NewTransaction(type, commentType);

        // The first item retires the current record: it is copied from the event, then marked
        // inactive-changed and driver-edited.
        SimplePatchType patchType = new SimplePatchType("IDENTIFIED_LOG_BASE_REPLACE");
        PatchItem patch = new PatchItem(patchType, user.getLogin());
        patch.setEvent(event, false);
        patch.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE.getId()));
        patch.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
        // Throws NumberFormatException before anything is sent if the event's sequence id is not a
        // decimal number.
        patch.setSequenceId(Long.parseLong(event.getSequenceId()));
        patch.setDateEdition(dateEdition);


        // The second item re-creates the record as active with the same code, time and sequence
        // id, adding the driver's notes and copying the vehicle and location fields.
        SimplePatchType patchType1 = new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW");
        PatchItem patch1 = new PatchItem(patchType1, user.getLogin());
        patch1.setEvent(event, false);
        patch1.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
        patch1.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        patch1.setEventCode(event.getEventCode());
        patch1.setDateTimeOccurrence(event.getDateTimeOccurrence());
        patch1.setSequenceId(Long.parseLong(event.getSequenceId()));
        patch1.calculateEventDataCheckValue();
        patch1.setDateEdition(dateEdition);
        patch1.setCommentAnnotation(notes);
        patch1.setPowerUnitNumber(event.getPowerUnitNumber());
        patch1.setShippingDocument(event.getShippingDocument());
        patch1.setTrailerNumber(event.getTrailerNumber());
        patch1.setVehicleMiles(event.getVehicleMiles());
        patch1.setEngineHours(event.getEngineHours());
        patch1.setDriversLocationDescription(event.getDriversLocationDescription());

        // The replacing item is added before the new one.
        transaction.getItems().add(patch);
        transaction.getItems().add(patch1);

        // Serialized only for the debug log; the transaction object itself is what gets sent.
        String json = new Gson().toJson(transaction);
        Timber.d("PatchTransaction: " + json);

        createPatch(transaction, user.getUserToken(), event.getDate());
    }

    @Override
    public void onCreatePatchSuccess(NewTransaction patchTransaction, String response) {
        // The parent handles the result first, and the view update is then posted so it runs on
        // the main thread whatever thread reports the result.
        super.onCreatePatchSuccess(patchTransaction, response);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onEditSuccess();
            }
        });
    }

    @Override
    public void onCreatePatchError(NewTransaction patchTransaction, String message) {
        // The view receives an empty message, so the error text reaches only the parent handler.
        super.onCreatePatchError(patchTransaction, message);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onEditError("");
            }
        });
    }
}
