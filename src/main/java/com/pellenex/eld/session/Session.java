/*
 * Arms and disarms one wall-clock alarm that starts SessionTimoutService with the timeout extra
 * set after 30 minutes (30 * 60 * 1000 = 1,800,000 ms). Both methods build the PendingIntent with
 * the same request code and target class, so cancelling matches the alarm that scheduling set.
 */
package com.pellenex.eld.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class Session {

    public static final long SESSION_TIMEOUT = 30 * 60 * 1000;
    public static final String LOGOUT = "com.pellenex.eld.session.LOGOUT";
    public static final int REQUEST_LOGOUT = 111;

    public static void scheduleSessionTimout(Context context) {
        Timber.d("scheduleSessionTimout");
        AlarmManager manager = ((AlarmManager) context.getSystemService(context.ALARM_SERVICE));

        Intent in = new Intent(context, SessionTimoutService.class);
        in.putExtra(SessionTimoutService.EXTRA_FINISH_BY_TIMOUT, true);

        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_LOGOUT, in, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at the deadline. Calling this again with the same
        // PendingIntent replaces the earlier alarm, which restarts the 30 minutes.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SESSION_TIMEOUT, pIntent);
    }

    public static void cancelSessionTimout(Context context) {
        Timber.d("cancelSessionTimout");
        AlarmManager manager = ((AlarmManager) context.getSystemService(context.ALARM_SERVICE));

        Intent in = new Intent(context, SessionTimoutService.class);

        // Extras are not part of PendingIntent matching, so this intent still finds the scheduled
        // one even though it lacks the timeout extra.
        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_LOGOUT, in, PendingIntent.FLAG_UPDATE_CURRENT);
        pIntent.cancel();
        manager.cancel(pIntent);
    }
}
