/*
 * Checks edited event input, and if it is valid, builds a two-item patch transaction and submits
 * it through the inherited createPatch. Results arrive through the overridden callbacks, each of
 * which first calls the base handler and then posts a view update to the UI thread. Every callback
 * casts mContext to Activity, so the context passed in must be an Activity. Patch-fetch callbacks
 * first try invalidateCertificationForDateIfExist for the stored date and user; the certification
 * callbacks then report an empty patch list to the view.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditEventPresenterImpl extends EventPresenterImpl implements EditEventPresenter, OnEditEventListener {
    private EditEventView view;
    private Context mContext;
    private long mDriverId;
    /**
     * The date passed to invalidateCertificationForDateIfExist by both patch-fetch callbacks.
     */
    private String mDate;
    /**
     * Read once at construction for those callbacks; editEvent reads the primary user again
     * itself.
     */
    private User mUser;


    public EditEventPresenterImpl(Context context, EditEventView view, long driverId, String date) {
        super(context, view);
        this.view=view;
        this.mContext = context;
        this.mDriverId = driverId;
        this.mDate = date;
        mUser = User.getPrimaryUser();
    }


    @Override
    public void editEvent(Event originalEvent, String timeEndEvent, int eventCode, String notes, String sequenceId,
                          String location) {
        boolean success = true;
        // All three checks run even after one fails, so the view can flag every bad field at once.
        // Location needs at least 5 characters and notes at least 4, so "abcd" passes as notes but
        // "abc" fails.
        if (location == null || location.length() < 5) {
            view.invalidLocation();
            success = false;
        }
        if (notes == null || notes.length() < 4) {
            view.invalidNotes();
            success = false;
        }


        if (sequenceId == null || sequenceId.isEmpty()) {
            view.invalidSequenceID();
            success = false;
        }

        // invalidForm is sent once, on top of the per-field calls, and nothing is submitted.
        if (!success) {
            view.invalidForm();
        } else {
            User user = User.getPrimaryUser();
            String date = originalEvent.getDateTimeOccurrence();
            // Cutting at the last '-' drops a trailing offset such as "-05:00", leaving text that
            // matches the pattern.
            long millis = DateUtils.stringDate2Millis(date.substring(0,
                    date.lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");

            Calendar endTimeDate = Calendar.getInstance();
            endTimeDate.setTimeInMillis(millis);
            // The offset taken off here is added back at millisNow, so the hour and minute are set
            // on the shifted instant while the day comes from the original occurrence.
            long epoch = endTimeDate.getTimeInMillis() - Event.getTimezoneOffset(endTimeDate);
            endTimeDate.setTimeInMillis(epoch);
            // timeEndEvent must be "H:mm" style: "07:30" gives hour 7, minute 30, with seconds
            // kept from the original. A value with no colon throws ArrayIndexOutOfBoundsException,
            // and non-digits throw NumberFormatException.
            String[] tokens = timeEndEvent.split(":");
            int hour = Integer.parseInt(tokens[0]);
            int minute = Integer.parseInt(tokens[1]);
            endTimeDate.set(Calendar.HOUR_OF_DAY, hour);
            endTimeDate.set(Calendar.MINUTE, minute);

            // One current UTC timestamp is used as the edit date of both items.
            String timestampNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
            long millisNow = endTimeDate.getTimeInMillis() + Event.getTimezoneOffset(endTimeDate);
            String eventStartTimeString = DateUtils.millisToDateString(millisNow, "yyyy-MM-dd'T'HH:mm:ss");

            // The transaction records a user edit with a confirmed status.
            SimplePatchType recordChangeCause = new SimplePatchType("COMMON_USER_EDIT");
            SimplePatchType recordStatus = new SimplePatchType("CONFIRMED");
            NewTransaction transaction = new NewTransaction(recordChangeCause, recordStatus);

            SimplePatchType serviceBaseAction = new SimplePatchType("IDENTIFIED_LOG_BASE_REPLACE");
            // The first item copies the original event and marks it inactive-changed, keeping its
            // sequence id.
            PatchItem item1 = new PatchItem(serviceBaseAction, user.getLogin());
            item1.setEvent(originalEvent, false);
            item1.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE.getId()));
            item1.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
            item1.setSequenceId(Long.parseLong(originalEvent.getSequenceId()));
            item1.setDateEdition(timestampNow);

            SimplePatchType serviceNewAction = new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW");
            // The second item copies the original again, then becomes an active, driver-edited
            // record with the new event code and occurrence time. It takes its sequence id from
            // originalEvent, not from the sequenceId argument.
            PatchItem item2 = new PatchItem(serviceNewAction, user.getLogin());
            item2.setEvent(originalEvent, false);
            item2.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
            item2.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
            item2.setEventCode(String.valueOf(eventCode));
            item2.setDateTimeOccurrence(eventStartTimeString);
            item2.setSequenceId(Long.parseLong(originalEvent.getSequenceId()));
            // The check value is calculated after the event code and occurrence time are set, and
            // before the edit date and notes are.
            item2.calculateEventDataCheckValue();

            item2.setDateEdition(timestampNow);
            item2.setCommentAnnotation(notes);

            if (location != null)
                item2.setDriversLocationDescription(location);

            // Leaves an empty string instead of null when the copied event had no automatic
            // location description.
            if (item2.getAutomaticLocationDescription() == null)
                item2.setAutomaticLocationDescription("");

            // The replaced record is added before the new one.
            transaction.getItems().add(item1);
            transaction.getItems().add(item2);


            // The outcome comes back through onCreatePatchSuccess or onCreatePatchError below.
            super.createPatch(transaction, user.getUserToken(), originalEvent.getDate());

        }
    }

    @Override
    public void onCreatePatchSuccess(NewTransaction newTransaction, String dateEvent) {
        super.onCreatePatchSuccess(newTransaction, dateEvent);
        ((Activity) mContext).runOnUiThread(()-> view.onEditSuccess());
    }

    @Override
    public void onCreatePatchError(NewTransaction newTransaction, String dateEvent) {
        super.onCreatePatchError(newTransaction, dateEvent);
        ((Activity) mContext).runOnUiThread(()-> view.onEditError(""));
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) mContext).runOnUiThread(() ->{
            // When invalidation returns true the view is not told here; the certification
            // callbacks below then report an empty patch list.
            if (!invalidateCertificationForDateIfExist(mDate, mUser)) {
                view.onFetchPatchEldRecordError();
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patches) {
        super.onFetchPatchEldRecordSuccess(patches);
        ((Activity) mContext).runOnUiThread(() ->{
            if (!invalidateCertificationForDateIfExist(mDate, mUser)) {
                view.onFetchPatchEldRecordSuccess(patches);
            }
        });
    }



    @Override
    public void onCreateCertificationSuccess(Certification certification, String date) {
        // Success and error both report an empty patch list, so the screen refreshes the same way
        // either way.
        super.onCreateCertificationSuccess(certification, date);
        ((Activity) mContext).runOnUiThread(() ->
                view.onFetchPatchEldRecordSuccess(new ArrayList<>()) // update UI as no changes
        );
    }

    @Override
    public void onCreateCertificationError(String date) {
        super.onCreateCertificationError(date);
        ((Activity) mContext).runOnUiThread(() ->
                view.onFetchPatchEldRecordSuccess(new ArrayList<>()) // update UI as no changes
        );
    }
}
