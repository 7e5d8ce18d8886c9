/*
 * Schedules and cancels a one-shot wake-up alarm that later asks a driver whether they are still
 * driving. handleNoMotion is the entry point: it checks the driving user's most recent event, then
 * either schedules the alarm through scheduleNoMotionAlert or removes it through
 * cancelNoMotionAlert. Both paths build the same broadcast PendingIntent for
 * NoMotionTimeoutReceiver with request code REQUEST_ASK_CONTINUE_DRIVING, so they act on one
 * shared alarm. Each path also records or clears a per-driver preference that holds the UTC time
 * the alert was scheduled.
 */
package com.pellenex.eld.events.rules.motion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;

import java.util.Calendar;

import timber.log.Timber;

public class NoMotionHelper {

    public static final String TAG = NoMotionHelper.class.getSimpleName();
    public static final int REQUEST_ASK_CONTINUE_DRIVING = 112;



    /**
     * Delay before the alert fires: 60,000 ms (one minute) when BuildConfig.DEVELOPER_MODE is set,
     * otherwise 300,000 ms (five minutes).
     */
    public static final int SHOW_ALERT_NO_MOTION = BuildConfig.DEVELOPER_MODE ? 1000*60 : 1000*60*5;




    public static void scheduleNoMotionAlert(final Context context){
        logAction("scheduleNoMotionAlert()");
        //Create the alarm to show the dialog
        Timber.d("Scheduling mShowAlertNoMotion" +
                " isVehicleInMotion " + TruckData.getInstance().isVehicleInMotionBasedOnSpeed() +
                " / isBtConnected " + CommService.getInstance().isBtConnected() );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NoMotionTimeoutReceiver.class);
        // Uses the same request code and intent target as cancelNoMotionAlert, so both refer to
        // one PendingIntent; FLAG_UPDATE_CURRENT reuses it if it already exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_ASK_CONTINUE_DRIVING, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        long timeAfterDelay = currentTime + SHOW_ALERT_NO_MOTION;
        // AlarmManager.set replaces any alarm already set for an equal PendingIntent, so each call
        // moves the alert to SHOW_ALERT_NO_MOTION after the latest call instead of adding a second
        // alarm; RTC_WAKEUP uses wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeAfterDelay, pendingIntent);

        //store when the change to On Duty was scheduled
        registerChangeToOnDutySchedulePref(context, User.getDrivingUser());


    }



    public static void cancelNoMotionAlert(final Context context){
        logAction("cancelNoMotionAlert()");
        //Cancel existing scheduled show mShowAlertNoMotion
        Timber.d("Clear Schedule mShowAlertNoMotion" +
                " isVehicleInMotion " + TruckData.getInstance().isVehicleInMotionBasedOnSpeed() +
                " / isBtConnected " + CommService.getInstance().isBtConnected());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NoMotionTimeoutReceiver.class);
        // Intent flags are not part of Intent.filterEquals, so this intent still matches the one
        // used when scheduling.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_ASK_CONTINUE_DRIVING, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the PendingIntent and the alarm registered for it are cancelled, using the object
        // just obtained, which matches the scheduled one.
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);

        // Besides the pending alarm, the no-motion dialog state kept in EldObservables is cleared
        // too.
        EldObservables.getInstance().clearNoMotionDialog();

        clearChangeToOnDutySchedulePref(context, User.getDrivingUser());
    }


    public static void registerChangeToOnDutySchedulePref(final Context context, final User user) {


        final String format = "yyyy-MM-dd'T'HH:mm:ss";
        final String timezoneID = "UTC";
        // Stored as a UTC string in yyyy-MM-dd'T'HH:mm:ss form, with no zone suffix.
        final String tStampUTC = DateUtils.getCurrentDateAsString(format, timezoneID);

        // One key per driver: driver id 7 gives key_last_schedule_to_on_duty_7, so each driver
        // keeps a separate value, and a later schedule overwrites the earlier one.
        final String KEY =  "key_last_schedule_to_on_duty_" + user.getDriverId();
        GeneralPrefManager.getDefault(context).getString(KEY).put(tStampUTC).commit();

    }


    public static void clearChangeToOnDutySchedulePref(final Context context, final User user) {


        final String KEY =  "key_last_schedule_to_on_duty_" + user.getDriverId();
        // Uses the same key scheme as registerChangeToOnDutySchedulePref, so it removes exactly
        // the value that method wrote for this driver.
        GeneralPrefManager.getDefault(context).getString(KEY).remove().commit();

    }


    public static void handleNoMotion(Context context) {
        User currentUser = User.getDrivingUser();
        // With no driving user, or a user who is not a driver, nothing happens: neither scheduling
        // nor cancelling.
        if(currentUser != null && currentUser.isDriver()) {

            Event event = currentUser.getMostRecentEvent();
            TruckData td = TruckData.getInstance();

            logAction("handleNoMotion() " +
                    " isBtConnected: " + CommService.getInstance().isBtConnected()
                    + " / isVehicleInMotionBasedOnSpeed: " + td.isVehicleInMotionBasedOnSpeed()
                    + " / speed: " + td.getResolvedSpeed()
                    + " / mostRecentEvent is null: " + (event == null)
                    + " / isOldEvent: " + (event != null && Event.isOldEvent(event))
                    + " / event.isDriving(): " + (event != null && event.isDriving()) );

            // Without an event, with an old event, or with a non-driving status, the pending alert
            // and its preference are cleared instead of scheduled.
            if(event == null || Event.isOldEvent(event) || !event.isDriving()) {
                logAction("Clear NoMotion Alert");
                cancelNoMotionAlert(context);
                return;
            }


            Timber.d( "Register NoMotion Alert");
            logAction("Register NoMotion Alert");
            // Each call restarts the countdown, so the alarm fires only after SHOW_ALERT_NO_MOTION
            // passes with no further call here.
            scheduleNoMotionAlert(context);
        }
    }

    private static void logAction(String msg) {

        final String format = "yyyyMMdd";

        // Appends to the eld log, in a per-day file named from today's yyyyMMdd date followed by
        // _request_dongle_data; ViolationHelper.logAction builds the same name.
        LogUtils.appendLog("eld",   DateUtils.getCurrentDateAsString(format)+ "_request_dongle_data", msg);

    }




}
