/*
 * While the service runs, it stores a timestamp string in the preferences every SAVE_TIME_INTERVAL
 * (5000 ms). The primary and secondary users each get their own key when they are drivers. The
 * loop is a main-thread Handler callback that reposts itself: onStartCommand starts it and
 * onDestroy stops it. A static flag reports whether the service is running.
 */
package com.pellenex.eld.session.time;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.user.User;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Service that saves every 5 seconds the current time for each logged-in driver.
 */
public class TimeControlService extends Service {


    private static final String TAG = TimeControlService.class.getSimpleName();
    /**
     * Set on each start command and cleared in onDestroy; read through isServiceRunning.
     */
    private static boolean mServiceRunning = false;
    public static final long SAVE_TIME_INTERVAL = 5000;

    Runnable mRunnableSaveTime = new Runnable() {
        @Override
        public void run() {
            saveCurrentTime();
        }
    };

    Handler mHandler;
    GeneralPrefManager mPref;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceRunning = true;
        // One Handler for the service's lifetime; a repeated start command replaces the pending
        // callback rather than adding another.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Fetched before the first tick is posted, so saveCurrentTime always has a preference
        // manager.
        mPref = GeneralPrefManager.getDefault(this);
        mHandler.removeCallbacks(mRunnableSaveTime);
        mHandler.postDelayed(mRunnableSaveTime, SAVE_TIME_INTERVAL);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveCurrentTime() {
        // Formatting the current UTC time to whole seconds and parsing it back drops the
        // milliseconds.
        long currentTime = DateUtils.stringDate2Millis(DateUtils.getCurrentDateAsString(
                        "yyyy-MM-dd'T'HH:mm:ss", "UTC"),
                "yyyy-MM-dd'T'HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // Adds one interval (5000 / 1000 = 5 seconds), so the stored value runs one tick ahead: a
        // tick whose time formats as 14:20:03 stores T14:20:08, written without a zone suffix.
        calendar.add(Calendar.SECOND, (int) (SAVE_TIME_INTERVAL / 1000));

        String dateWithoutZ = DateUtils.millisToDateString(calendar.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("saveCurrentTime() " + dateWithoutZ);

        // Each driver gets its own key, key_last_time_saved_ followed by the driver id. Non-driver
        // users and empty slots are skipped, and both drivers receive the same value in one tick.
        if (User.getPrimaryUser() != null && User.getPrimaryUser().isDriver()) {
            mPref.getString("key_last_time_saved_" +
                    User.getPrimaryUser().getDriverId()).put(dateWithoutZ).commit();
        }

        if (User.getSecondaryUser() != null && User.getSecondaryUser().isDriver()) {
            mPref.getString("key_last_time_saved_" +
                    User.getSecondaryUser().getDriverId()).put(dateWithoutZ).commit();
        }

        // Reposting from inside the tick keeps the loop going until onDestroy removes the
        // callback.
        mHandler.postDelayed(mRunnableSaveTime, SAVE_TIME_INTERVAL);
    }

    public static boolean isServiceRunning() {
        return mServiceRunning;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("Service OnDestroy - mHandler: " + mHandler);
        // The Handler exists only after a start command, so a service destroyed before one has no
        // callback to remove.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableSaveTime);
        }
        mServiceRunning = false;
    }
}
