/*
 * Turns events from the dongle into truck-state updates and log entries. Ignition events update
 * the powered flag and create an engine activity log. Motion start switches the driver to driving
 * after a short delay, while motion stop either schedules no-motion handling or records an
 * unidentified on-duty event. Diagnostic and malfunction indices are each logged through
 * EventHelper.logMalfunction. Only init creates the Handler that the motion paths need, so it must
 * run once, on a thread with a Looper, before any event is processed.
 */
package com.pellenex.eld.events.rules;

import android.content.Context;
import android.os.Handler;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;

import com.pellenex.eld.bluetooth.open.OpenMessageListener;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventInteractor;
import com.pellenex.eld.events.EventInteractorImpl;
import com.pellenex.eld.events.rules.motion.NoMotionHelper;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;

import java.util.Calendar;

import timber.log.Timber;

import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_CAN_MALFUNC_OFF;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_CAN_MALFUNC_ON;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_CAN_SYN_ERROR;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_CAN_SYN_RESTORED;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_DATE_SYNC;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_DATE_SYNC_FAIL;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_GPS_MALFUNC_ON;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_GPS_MALFUNC_Off;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_OFF;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_ON;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_INIT_FAIL;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_INIT_RESTORED;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_START;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_STOP;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_OFF;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_ON;

/**
 * Singleton that applies the rules reacting to events received from the dongle
 */
public class RuleHelper {

    public static final String TAG = RuleHelper.class.getName();

    /**
     * This field is set only by init; it stays null until init runs and is never reset after that.
     */
    public static RuleHelper mInstance;

    Context mContext;
    TruckData mTruckData;
    EventHelper mEventHelper;
    EventInteractor mInteractor = new EventInteractorImpl();
    /**
     * Only init assigns this field, so an instance built with the public constructor has no
     * handler and cannot process motion start or stop events.
     */
    Handler mHandler;

    OpenMessageListener mMsgListener;

    private static final int SWITCH_TO_DRIVE_WAIT = 300000;

    /**
     * init is idempotent: once an instance exists, later calls are ignored even if they pass a
     * different context or helper.
     */
    public static void init(Context context, EventHelper eventHelper) {
        if (mInstance == null) {
            mInstance = new RuleHelper(context, eventHelper);
            // new Handler() binds to the calling thread's Looper, so delayed motion work runs on
            // whichever thread called init first.
            mInstance.mHandler = new Handler();
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static RuleHelper getInstance() {
        return mInstance;
    }

    public RuleHelper(Context context, EventHelper helper) {
        mContext = context;
        mEventHelper = helper;
        mTruckData = TruckData.getInstance();
    }

    /**
     * Determines the next action to be performed based on some event
     */
    public void processEvent(EventWithAIMessage event) {
        // The speed field is scaled by 256; for example, a raw value of 3 gives 768. The result is
        // used only in the debug line that follows.
        int speed = TruckData.getAdditionalInformationSpeed(event) * 256;
        Timber.d("processEvent(): " + event.getEvent().getName() + " / spd: " + speed);

        logAction("RuleHelper processEvent() " + event.getEvent().getEventIndex());
        // Each index is handled independently. Indices with no case fall through to the default
        // and change nothing.
        switch (event.getEvent().getEventIndex()) {
            case EVENT_INDEX_IGNITION_ON:
                Timber.d("processEvent(): EVENT_INDEX_IGNITION_ON");
                // The powered flag is set before the engine log is created, so TruckData already
                // reflects the new ignition state while that log runs.
                mTruckData.setVehiclePowered(true);
                processIgnitionOn(event);
                break;
            case EVENT_INDEX_IGNITION_OFF:
                Timber.d("processEvent(): EVENT_INDEX_IGNITION_OFF");
                mTruckData.setVehiclePowered(false);
                processIgnitionOff(event);
                break;
            case EVENT_INDEX_MOTION_START:
                Timber.d("processEvent(): EVENT_INDEX_MOTION_START");
                // Motion start marks the truck both powered and moving, but unlike motion stop it
                // does not refresh TruckData from the message.
                mTruckData.setVehiclePowered(true);
                mTruckData.setVehicleInMotion(true);

                // The flags change at once, but the duty-status decision runs 1500 ms later on the
                // handler thread, using the event captured here.
                mHandler.postDelayed(() -> processMotionStart(event), 1500);
                break;
            case EVENT_INDEX_MOTION_STOP:
                Timber.d("processEvent(): EVENT_INDEX_MOTION_STOP");
                mTruckData.setVehicleInMotion(false);
                // TruckData is refreshed from the message before processMotionStop reads any
                // driver or login state.
                mTruckData.updateDataWithEventAI(event);
                processMotionStop(event);
                break;

            //========= POWER MALFUNCTION ==========
            case EVENT_INDEX_INIT_RESTORED:
                // Each pair of indices maps to one Malfunction code and is told apart by the
                // DutyStatus argument. Data-diagnostic pairs pass ON for restored and D for
                // failure. Compliance-malfunction pairs pass OFF when the malfunction starts and
                // SB when it clears.
                Timber.d("processEvent(): EVENT_INDEX_INIT_RESTORED");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.getCode(), event);
                break;
            case EVENT_INDEX_INIT_FAIL:
                Timber.d("processEvent(): EVENT_INDEX_INIT_FAIL");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.getCode(), event);
                break;
            case EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_ON:
                Timber.d("processEvent(): EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_ON");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.POWER_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            case EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_OFF:
                Timber.d("processEvent(): EVENT_INDEX_POWER_COMPLAINCE_MALFUNC_OFF");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction.POWER_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;

            //========= ENGINE SYNCRONIZATION ==========
            case EVENT_INDEX_CAN_SYN_RESTORED:
                Timber.d("processEvent(): EVENT_INDEX_CAN_SYN_RESTORED");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction.ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT.getCode(), event);
                break;
            case EVENT_INDEX_CAN_SYN_ERROR:
                Timber.d("processEvent(): EVENT_INDEX_CAN_SYN_ERROR");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT.getCode(), event);
                break;
            case EVENT_INDEX_CAN_MALFUNC_ON:
                Timber.d("processEvent(): EVENT_INDEX_CAN_MALFUNC_ON");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            case EVENT_INDEX_CAN_MALFUNC_OFF:
                Timber.d("processEvent(): EVENT_INDEX_CAN_MALFUNC_OFF");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction.ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;

            //========= POSITIONING ==========
            case EVENT_INDEX_GPS_MALFUNC_ON:
                // Positioning and timing each have only a compliance-malfunction pair here, with
                // no diagnostic pair.
                Timber.d("processEvent(): EVENT_INDEX_GPS_MALFUNC_ON");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.POSITIONING_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            case EVENT_INDEX_GPS_MALFUNC_Off:
                Timber.d("processEvent(): EVENT_INDEX_GPS_MALFUNC_Off");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction.POSITIONING_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            //========= TIMING ==========
            case EVENT_INDEX_DATE_SYNC_FAIL:
                // A failed date sync is logged like the start of a malfunction (OFF), and a
                // successful sync like its end (SB).
                Timber.d("processEvent(): EVENT_INDEX_DATE_SYNC_FAIL");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.TIMING_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            case EVENT_INDEX_DATE_SYNC:
                Timber.d("processEvent(): EVENT_INDEX_DATE_SYNC");
                mEventHelper.logMalfunction(DutyStatus.DUTY_STATUS_SB, Malfunction.TIMING_COMPLIANCE_MALFUNCTION.getCode(), event);
                break;
            default:
                break;
        }
    }

    private void processIgnitionOff(EventWithAIMessage event) {

        // Ignition on and off make the same call, so the direction comes only from the event
        // itself.
        mEventHelper.createIdentifiedEngineActivityLog(event);
    }

    private void processIgnitionOn(EventWithAIMessage event) {

        mEventHelper.createIdentifiedEngineActivityLog(event);
    }

    private void processMotionStart(EventWithAIMessage event) {

        logAction("RuleHelper processMotionStart()");

        // With no driving user, the status goes straight to driving without checking for a
        // no-motion alert or personal use.
        User drivingUser = User.getDrivingUser();
        if (drivingUser == null) {
            mEventHelper.eventChangeDutyStatus(DutyStatus.DUTY_STATUS_D, event);
        } else if (drivingUser.isDriver()) {
            logAction("RuleHelper: Calling NoMotionHelper.cancelNoMotionAlert() from processMotionStart() ");
            // The pending no-motion alert is cancelled before any status change, so it cannot fire
            // while the truck moves.
            NoMotionHelper.cancelNoMotionAlert(mContext);

            Event mostRecentEvent = drivingUser.getMostRecentEvent();

            // When there is no recent event, both its code and its type count as 0.
            int lastEventCode = mostRecentEvent == null ? 0 : Integer.valueOf(mostRecentEvent.getEventCode());
            int lastEventType = mostRecentEvent != null ? Integer.valueOf(mostRecentEvent.getEventType()) : 0;

            boolean secondaryDriving = User.isSecondaryUserDriving();

            // keep the personal use status time if its possible
            if ((mostRecentEvent == null || Event.isOldEvent(mostRecentEvent)
                    || (lastEventCode != DutyStatus.DUTY_STATUS_D.getId()
                        && (lastEventType != EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()
                        || HomeActivity.mShowingPuDialogConfirmation)))
                    && !secondaryDriving) {
                // Driving is set only when no secondary user is driving and one of these holds: no
                // recent event, an old recent event, or a last code other than D combined with
                // either a last type other than authorized PU/YM or the PU confirmation dialog
                // being shown. For example, a last event already in D blocks the change. A last
                // authorized PU/YM event with no dialog showing also blocks it, which keeps
                // personal use active.
                mEventHelper.eventChangeDutyStatus(DutyStatus.DUTY_STATUS_D, event);
            }
        }
    }

    private void processMotionStop(EventWithAIMessage aiMessage) {
        Timber.d("Process Motion Stop");

        logAction("RuleHelper processMotionStop()");

        DateTimeEvent vehicleLastEventDateTime = aiMessage.getDateTimeEvent();
        Calendar calendar = Calendar.getInstance();
        // Only the dongle's event time is used here, not the phone's clock.
        calendar.setTimeInMillis(vehicleLastEventDateTime.getTimeInMillis());
        DateUtils.setCalendarTimezone(calendar, "UTC");

        String vehicleLastEventTimestamp = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        User drivingUser = User.getDrivingUser();
        // A missing last-login preference reads as an empty string, and the check below rejects
        // that case.
        String lastLogin = GeneralPrefManager.getDefault(mContext).getString("key_last_login").getOr("");

        // This is a plain string comparison, so it orders by time only when the stored login uses
        // the same fixed-width pattern as the timestamp above.
        boolean isValidLoginDate = vehicleLastEventTimestamp.compareTo(lastLogin) >= 0;

        // No-motion handling runs only for a known driver whose login is not later than the stop
        // event. In every other case, the stop is recorded as an unidentified on-duty event
        // instead.
        if (drivingUser != null && !lastLogin.isEmpty() && isValidLoginDate) {
            // The 2000 ms delay runs on the handler thread, so this method returns before the
            // no-motion handling starts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logAction("RuleHelper: Calling NoMotionHelper.handleNoMotion() from processMotionStop()");
                    NoMotionHelper.handleNoMotion(mContext);
                }
            }, 2000);
        } else {
            // register unidentified on and off
            mEventHelper.createUnidentifiedEvent(DutyStatus.DUTY_STATUS_ON, aiMessage);
        }
    }

    private void logAction(String message) {
        // The file name starts with today's date, so entries go to a new log file each day under
        // the "eld" category.
        LogUtils.appendLog("eld", DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data", message);
    }
}
