/*
 * Validates and submits a driver-entered duty status for a previous day, then reports the outcome
 * to the view. addNewStatus checks notes and location and turns the request's start and end
 * statuses into new-event patch items appended to the request's transaction. It then stamps every
 * item with one UTC edit time and sends the patch through the inherited createPatch. Results
 * arrive through EventHelper listener callbacks, registered in startActivity and removed in
 * stopActivity. A successful patch triggers updatePatchEldRecords; after the record fetch, success
 * is shown when invalidateCertificationForDateIfExist returns false, and the certification
 * callbacks also show success whether they succeed or fail.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class AddNewStatusPresenterImpl extends EventPresenterImpl implements AddNewStatusPresenter, OnAddNewStatusListener {

    private AddNewStatusView view;
    private Context mContext;
    private EventHelper mEventHelper;
    private User mUser;
    /**
     * Date of the log being edited; passed to createPatch and to the certification check.
     */
    private String mDate;

    /**
     * The current submission, read by the callbacks to decide what to send next and set to null
     * when event or patch creation fails.
     */
    AddNewStatusRequest mNewStatusRequest;

    /**
     * The context must be an Activity, since every callback casts it to post work onto the UI
     * thread.
     */
    public AddNewStatusPresenterImpl(Context context, AddNewStatusView view, String previousDate) {
        super(context, view);
        this.view = view;
        this.mContext = context;

        this.mEventHelper = EventHelper.getInstance();
        this.mDate = previousDate;
        this.mUser = User.getPrimaryUser();
    }

    @Override
    public void addNewStatus(AddNewStatusRequest request, String location, String notes) {
        mNewStatusRequest = request;

        boolean isValid = true;

        // Both checks always run, so the view can flag notes and location together before
        // invalidForm; for example, 3-character notes with a 5-character location fail only the
        // notes rule (at least 4 for notes, 5 for location).
        if (notes == null || notes.length() < 4) {
            isValid = false;
            view.invalidNotes();
        }
        if (location == null || location.length() < 5) {
            isValid = false;
            view.invalidLocation();
        }

        if (!isValid) {
            view.invalidForm();
            return;
        }

        // A transaction may already hold replace items from setListToOverride; a new one is
        // created only when absent, so those items are kept and the new items follow them.
        if (request.getNewTransaction() == null)
            request.initNewTransaction();

        // Start and end are each optional; if building the end item fails, the start item already
        // appended stays in the transaction.
        if (request.getStart() != null) {
            PatchItem patchItem = buildPatchItem(request.getStart(), location, notes, mUser.getDriverId());
            if (patchItem == null) {
                view.onAddNewStatusError("");
                return;
            }
            request.getNewTransaction().getItems().add(patchItem);
        }
        if (request.getEnd() != null) {
            PatchItem patchItem = buildPatchItem(request.getEnd(), location, notes, mUser.getDriverId());
            if (patchItem == null) {
                view.onAddNewStatusError("");
                return;
            }
            request.getNewTransaction().getItems().add(patchItem);
        }

        view.showProgress(BaseView.ProgressType.PROGRESS_VIEW);

        // One timestamp for the whole submission, so every item, replace items included, carries
        // the same edition time.
        String eventDateEdition = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        for (PatchItem patchItem : request.getNewTransaction().getItems()) {
            patchItem.setDateEdition(eventDateEdition);
        }

        // Sent for the previous-day date; the outcome arrives in onCreatePatchSuccess or
        // onCreatePatchError.
        createPatch(request.getNewTransaction(), mUser.getUserToken(), mDate);
    }

    /**
     * Wraps a new event in an IDENTIFIED_LOG_PATCH_NEW item marked active and driver-entered, with
     * a fresh sequence number; returns null when the base event cannot be created.
     */
    public PatchItem buildPatchItem(AddNewStatusRequest.NewStatus newStatus, String location, String notes, long driverId) {
        Event newEvent = buildNewEvent(newStatus, location, notes, driverId);
        if (newEvent == null) return null;
        newEvent.setuIdSeq(-1);

        SimplePatchType simplePatchType = new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW");
        PatchItem patchItem = new PatchItem(simplePatchType, mUser.getLogin());
        patchItem.setEvent(newEvent, false);
        patchItem.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
        patchItem.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
        patchItem.setSequenceId(EventHelper.Sequencer.getNewSeqNumber(mContext));
        // Called after the other setters, so any fields it reads hold their final values.
        patchItem.calculateEventDataCheckValue();
        return patchItem;
    }

    /**
     * Starts from a base event built from the current truck GPS data and the positioning
     * malfunction flag, then overrides it as a driver duty-status change at the chosen time, with
     * the given notes and location.
     */
    public Event buildNewEvent(AddNewStatusRequest.NewStatus newStatus, String location, String notes, long driverId) {
        TruckData truckData = TruckData.getInstance();
        Event event = Event.createBaseEvent(mContext, mUser,
                truckData.getGpsData(), true, false, Malfunction.positioningComplianceMalfunctionActive);

        // Callers check the result for null before passing it to patchItem.setEvent.
        if (event == null) return null;

        event.setCommentAnnotation(notes);
        event.setDriversLocationDescription(location);
        event.setDateTimeOccurrence(newStatus.dateTimeOccurrence);
        event.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId()));
        event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        event.setEventCode(String.valueOf(newStatus.status.getId()));
        // Any odometer, engine-hour, distance and automatic-location values from the base event
        // are cleared.
        event.setVehicleMiles(null);
        event.setEngineHours(null);
        event.setDistanceSinceLastValidCoordinates(null);
        event.setAutomaticLocationDescription(null);

        // Falls back to an empty login when none is stored.
        String lastLogin = GeneralPrefManager.getDefault(mContext).getString("key_last_login").getOr("");

        event.setMalfunctionIndicatorStatus(Event.fetchLastMalfunctionIndicatorStatus());
        event.setDataDiagnosticEventIndicatorStatus(Event.fetchLastDiagnosticIndicatorStatus(lastLogin));
        event.setLatitude("M");
        event.setLongitude("M");

        // Draws a sequence number separate from the one buildPatchItem draws afterwards, so each
        // built item uses two numbers.
        event.setSequenceId(String.valueOf(EventHelper.Sequencer.getNewSeqNumber(mContext)));

        event.calculateEventDataCheckValue();
        event.setupInfoEvent();
        return event;
    }

    @Override
    public void startActivity() {
        // Registers this presenter with the shared EventHelper so its callbacks can reach it;
        // stopActivity removes it.
        mEventHelper.addEventListener(this);
    }

    @Override
    public void stopActivity() {
        mEventHelper.removeEventListener(this);
    }

    @Override
    public void onCreateEventSuccess(final Event event) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The end status is sent once, as its own duty-status change; the flag makes the
                // next success callback skip this branch and go on to the patch.
                if (mNewStatusRequest.getEnd() != null && !mNewStatusRequest.endWasSend()) {
                    mEventHelper.driverChangeDutyStatus(
                            mNewStatusRequest.getEnd().user,
                            EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(),
                            EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId(),
                            mNewStatusRequest.getEnd().status,
                            mNewStatusRequest.getEnd().gpsData,
                            mNewStatusRequest.getEnd().dateTimeOccurrence,
                            null, null);
                    mNewStatusRequest.setEndWasSend(true);
                    return;
                }
                // With a transaction, the patch is created for the returned event's date; without
                // one, the flow ends with the certification check.
                if (mNewStatusRequest.getNewTransaction() != null) {
                    createPatch(mNewStatusRequest.getNewTransaction(),
                            mUser.getUserToken(), event.getDate());
                } else if (!invalidateCertificationForDateIfExist(mDate, mUser)) {
                    view.onAddNewStatusSuccess();
                }
            }
        });
    }

    @Override
    public void onCreateEventError() {
        super.onCreateEventError();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewStatusRequest = null;
                view.onAddNewStatusError("");
            }
        });
    }

    @Override
    public void onCreatePatchSuccess(NewTransaction newTransaction, String microserviceVersion) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePatchEldRecords();
            }
        });
    }

    @Override
    public void onCreatePatchError(NewTransaction newTransaction, String microserviceVersion) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewStatusRequest = null;
                view.hideProgress();
                view.onAddNewStatusError("");
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fetch error is handled like success: the certification check runs, and success
                // is shown when it returns false.
                if (!invalidateCertificationForDateIfExist(mDate,mUser)) {
                    view.onAddNewStatusSuccess();
                }
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> list) {
        super.onFetchPatchEldRecordSuccess(list);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!invalidateCertificationForDateIfExist(mDate,mUser)) {
                    view.onAddNewStatusSuccess();
                }
            }
        });
    }

    @Override
    public void onCreateCertificationSuccess(Certification certification, String date) {
        super.onCreateCertificationSuccess(certification, date);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onAddNewStatusSuccess();
            }
        });
    }

    @Override
    public void onCreateCertificationError(String date) {
        super.onCreateCertificationError(date);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A certification failure still ends in success for the new status.
                view.onAddNewStatusSuccess();
            }
        });
    }
}
