/*
 * Drives the home screen's duty-status changes and keeps its logs in sync by chaining server
 * fetches through callbacks. Requests go to the shared EventHelper or to the parent presenter's
 * fetch methods, and results return through the overridden callbacks, most of which post their
 * view work onto the UI thread of the Activity given as context. Once an event fetch answers, the
 * steps run in a fixed order: the driver's patch records, then certifications, then unidentified
 * events for the current vehicle, then that vehicle's unidentified-log patches. The
 * beforeCallUnidentified flag is the shared state that lets the patch-record callbacks tell the
 * first patch fetch from the last.
 */
package com.pellenex.eld.home;

import android.app.Activity;
import android.content.Context;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.List;

public class HomePresenterImpl extends EventPresenterImpl implements HomePresenter, OnHomeListener {

    private HomeView view;
    private EventHelper mEventHelper;
    private Context mContext;

    /**
     * True while the chain is at the driver patch fetch, so that callback moves on to
     * certifications. The unidentified-event callbacks set it false before the vehicle patch
     * fetch, and the next patch callback resets it to true instead of fetching certifications
     * again, which ends the chain.
     */
    boolean beforeCallUnidentified = true;
    /**
     * Primary user, read once at construction and used by the fetch chain and certification
     * invalidation. The two duty-status methods take their own user parameter, which hides this
     * field inside them.
     */
    User mUser;
    GeneralPrefManager mPref;

    /**
     * The context must be an Activity, because the callbacks cast it to Activity to reach
     * runOnUiThread; any other Context fails with a ClassCastException at the first such callback.
     */
    public HomePresenterImpl(Context context, HomeView view) {
        super(context, view);
        this.view = view;
        mContext = context;
        mEventHelper = EventHelper.getInstance();
        mUser = User.getPrimaryUser();
        mPref = GeneralPrefManager.getDefault(mContext);
    }

    @Override
    public void driverChangeDutyStatus(final User mUser, final DutyStatus status, final GpsData gps, String loc, String comment, String vehicleOdometer) {
        view.showProgress(BaseView.ProgressType.PROGRESS_VIEW);

        // Only a non-null, non-empty odometer reading replaces TruckData's last total vehicle
        // miles; otherwise the previous value stays.
        if ((vehicleOdometer != null) && (!vehicleOdometer.isEmpty())) {
            TruckData.getInstance().setLastTotalVehicleMiles(vehicleOdometer);
        }

        Event lastEvent = mUser.getMostRecentEvent();
        if (lastEvent != null) {
            boolean isDriving = mUser.isDriving();
            boolean isYardMove = mUser.isExemptionEnable(Account.getCurrentAccountId());
            if (isDriving && !isYardMove) {
                String strLastEvent = lastEvent.getDateTimeOccurrence();
                int lastIndexMinus = strLastEvent.lastIndexOf("-");
                String strLastEventInUtc = strLastEvent.substring(0, lastIndexMinus);
                long lastEventInMillis = DateUtils.stringDate2Millis(strLastEventInUtc, "yyyy-MM-dd'T'HH:mm:ss");
                String strLastCertification = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
                long lastCertificationMillis = DateUtils.stringDate2Millis(strLastCertification, "yyyy-MM-dd'T'HH:mm:ss");
                long diffTime = 0;
                if (lastCertificationMillis > lastEventInMillis) {
                    diffTime = lastCertificationMillis - lastEventInMillis;
                }
                String hours = String.valueOf(Math.round(diffTime / 1000F / 60F / 60F * 10) / 10F);
                if (hours.contains(",")) {
                    hours.replace(",", ".");
                }
            }
        }

        // The status change itself is handed to the shared EventHelper, using the user parameter
        // rather than the field.
        mEventHelper.driverChangeDutyStatus(mUser, status, gps, loc, comment);
    }

    @Override
    public void registerOldLogout(User user, String mComment) {
        TruckData truckData = TruckData.getInstance();
        // The logout is recorded with the GPS fix TruckData currently holds, not one supplied by
        // the caller.
        mEventHelper.driverLoginLogout(user, false, truckData.getGpsData(), mComment, true);
    }

    @Override
    public void automaticChangeDutyStatus(User mUser, DutyStatus dutyWorking, GpsData gpsData) {
        view.showProgress(BaseView.ProgressType.PROGRESS_VIEW);
        mEventHelper.automaticallyChangeDutyStatus(mUser, dutyWorking, gpsData);
    }

    @Override
    public void startActivity() {
        // Registers this presenter with the singleton EventHelper; pair each call with
        // stopActivity, which removes the same instance.
        mEventHelper.addEventListener(this);
    }

    @Override
    public void stopActivity() {
        mEventHelper.removeEventListener(this);
    }

    @Override
    public void onCreateCertificationSuccess(final Certification cert, final String token) {
        // runOnUiThread runs the view update at once when already on the UI thread and otherwise
        // queues it there.
        super.onCreateCertificationSuccess(cert, token);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCertificationInvalidated();
            }
        });
    }

    @Override
    public void onCreateCertificationError(String before) {
        super.onCreateCertificationError(before);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onCreateEventSuccess(Event event) {
        super.onCreateEventSuccess(event);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dateOccurrence = event.getDate();
                // The event type is held as a numeric string; a non-numeric value makes parseInt
                // throw on the UI thread before the view is told.
                int type = Integer.parseInt(event.getEventType());
                // A duty-status or PU/YM change invalidates the day's certification, if any.
                if (type == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()
                        || type == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
                    invalidateCertificationForDateIfExist(dateOccurrence, mUser);
                }
                // The view hears of every created event, whether or not a certification was
                // invalidated.
                view.onCreateEventSuccess(event);
            }
        });
    }

    @Override
    public void onCreateEventError() {
        super.onCreateEventError();
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCreateEventError();
            }
        });
    }

    /**
     * Success and failure both go on to the driver's patch records, so the later steps run even
     * when events could not be loaded.
     */
    @Override
    public void onFetchEventSuccess(List<Event> events) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchPatchEldRecord();
            }
        });
    }

    @Override
    public void onFetchEventError() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchPatchEldRecord();
            }
        });
    }

    private void fetchPatchEldRecord() {

        // With no primary user the chain stops here and no later fetch runs.
        if (mUser == null) {
            return;
        }

        String authToken = mPref.getString("key_install_token").getOr("");
        Long driverId = Long.valueOf(mUser.getDriverId());

        // Driver-scoped fetch: vehicle ids and object types are null, unlike the vehicle fetch in
        // fetchPatchEldRecordUnidentified.
        fetchPatchEldRecord(authToken, driverId, null, null);
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patchEldRecords) {
        super.onFetchPatchEldRecordSuccess(patchEldRecords);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first patch callback (flag true) continues to certifications; the second
                // (flag false) only resets the flag, so the next run starts from the driver fetch.
                if (beforeCallUnidentified) {
                    fetchCertification(mUser.getUserToken(), mUser.getDriverId());
                } else {
                    beforeCallUnidentified = true;
                }
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same branch as on success, so a failed patch fetch does not stop the chain.
                if (beforeCallUnidentified) {
                    fetchCertification(mUser.getUserToken(), mUser.getDriverId());
                } else {
                    beforeCallUnidentified = true;
                }
            }
        });
    }

    @Override
    public void onFetchCertificationSuccess(List<Certification> certifications) {
        super.onFetchCertificationSuccess(certifications);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs count as updated whether certifications loaded or not, and unidentified
                // events are fetched next either way.
                view.onLogsUpdated();
                fetchUnidentifiedEvents();
            }
        });
    }

    @Override
    public void onFetchCertificationError(String error) {
        super.onFetchCertificationError(error);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onLogsUpdated();
                fetchUnidentifiedEvents();
            }
        });
    }

    private void fetchUnidentifiedEvents() {

        String deviceToken = mPref.getString("key_install_token").getOr("");

        Vehicle vehicle = Vehicle.getCurrentVehicle();
        // Without a current vehicle the chain ends here and beforeCallUnidentified stays true.
        if (vehicle == null) {
            return;
        }

        String vin = vehicle.getVin();

        // Only the current vehicle is asked for, as a one-element VIN array.
        fetchUnidentifiedEvent(deviceToken, new String[]{vin});
    }

    @Override
    public void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> unidentifiedEvents) {
        super.onFetchUnidentifiedEventSuccess(unidentifiedEvents);

        // Cleared before the fetch so the coming patch callback knows it answers the vehicle
        // fetch; unlike the other callbacks, this work is not posted through runOnUiThread.
        beforeCallUnidentified = false;
        fetchPatchEldRecordUnidentified();
    }

    @Override
    public void onFetchUnidentifiedEventError(String error) {
        super.onFetchUnidentifiedEventError(error);

        beforeCallUnidentified = false;
        fetchPatchEldRecordUnidentified();
    }

    private void fetchPatchEldRecordUnidentified() {

        String deviceToken = mPref.getString("key_install_token").getOr("");
        Account.getCurrentAccountId();

        Vehicle vehicle = Vehicle.getCurrentVehicle();
        // If no vehicle is current the flag stays false, so the next patch callback resets it
        // rather than fetching certifications.
        if (vehicle == null) {
            return;
        }

        // This fetch sends the vehicle's numeric id, not its VIN, with a null driver id.
        String[] vehiclesIds = {String.valueOf(vehicle.getId())};

        String[] objectsType = {"UNIDENTIFIED_LOG_PATCH_NEW"};

        fetchPatchEldRecord(deviceToken, null, vehiclesIds, objectsType);
    }

    @Override
    public void onDongleNewEvent(EventWithAIMessage event) {
        super.onDongleNewEvent(event);
        // Passed straight to the view on the calling thread, with no runOnUiThread.
        view.onDongleNewEvent(event);
    }
}
