/*
 * Keeps a foreground notification up while a main-thread Handler loop runs every
 * READ_DATA_INTERVAL (5000 ms). On each tick the loop calls the getters of the user, account,
 * vehicle, telemetry, event and dongle singletons, asks the dongle for vehicle data and engine
 * gauges, and then reposts itself. onStartCommand starts the loop and sets the static running
 * flag. onDestroy removes the pending callback, drops the notification and clears the flag. When
 * the app's task is removed, any CommService Bluetooth connection is closed and the process ends.
 */
package com.pellenex.eld.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import timber.log.Timber;

/**
 * Foreground service that reads the app singletons every 5 seconds and requests
 * vehicle data and engine gauges from the dongle.
 */
public class ReadSingletonService extends Service {
    /**
     * Shared by notify, startForeground and cancel so all three act on the same notification.
     */
    private static final int NOTIFICATION_ID = 119;
    public static final long READ_DATA_INTERVAL = 5000;

    /**
     * Static, so isServiceRunning can be answered without a bound instance; it is true from the
     * first start command until onDestroy.
     */
    private static boolean mServiceRunning = false;
    Runnable mRunnableSaveTime = new Runnable() {
        @Override
        public void run() {
            readSingletons();
        }
    };

    Handler mHandler;
    private String channelId = "ReadSingletonServiceChannel";
    Notification mSyncNotification;
    NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Entering the foreground here puts the service in the foreground before any start command
        // is handled; onStartCommand repeats the call and rebuilds the notification.
        setUpAsForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setUpAsForeground();
        mServiceRunning = true;
        // One Handler for the service's lifetime; a repeated start command replaces the pending
        // callback rather than adding another.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacks(mRunnableSaveTime);
        mHandler.postDelayed(mRunnableSaveTime, READ_DATA_INTERVAL);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so the loop resumes only on an explicit start.
        return START_NOT_STICKY;
    }

    /**
     * Builds the ongoing notification, whose tap opens HomeActivity, then posts it and makes it
     * the service's foreground notification.
     */
    void setUpAsForeground() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingNotification =
                PendingIntent.getActivity(getApplicationContext(), 0,
                        new Intent(getApplicationContext(), HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String id = channelId;
        // Notification channels exist only from Android O; on older versions the id is still
        // handed to the builder, which ignores it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = createNotificationChannel(channelId, channelId);
        }
        mSyncNotification = new NotificationCompat.Builder(this, id)
                .setContentIntent(pendingNotification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.application_is_running))
                .setSmallIcon(R.drawable.ic_stat_stone)
                .setChannelId(id)
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, mSyncNotification);
        startForeground(NOTIFICATION_ID, mSyncNotification);
    }

    /**
     * Registers a channel with IMPORTANCE_NONE and private lockscreen visibility, uses the id as
     * the visible channel name, and returns the id for the builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One tick of the loop: the getter results are discarded, the dongle request is sent, and the
     * next tick is posted 5000 ms later, so ticks repeat until onDestroy removes the callback.
     * Ticks run on the main thread, where onStartCommand created the Handler.
     */
    private void readSingletons() {
        Timber.d("Reading Singletons");
        User.getPrimaryUser();
        User.getSecondaryUser();
        Account.getCurrentAccount();
        Vehicle.getCurrentVehicle();
        TruckData.getInstance();
        SDSHelper.getInstance();
        EventHelper.getInstance();
        DongleHelper dongleHelper = DongleHelper.getInstance();
        OpenHandler.getInstance();
        dongleHelper.requestVehicleDataAndEngineGauges();
        mHandler.postDelayed(mRunnableSaveTime, READ_DATA_INTERVAL);
    }

    public static boolean isServiceRunning() {
        return mServiceRunning;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("Service is destroyed");
        // Removing the pending tick stops the self-reposting loop before the notification is
        // dropped and the static flag is cleared.
        mHandler.removeCallbacks(mRunnableSaveTime);
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
        mServiceRunning = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.d("onTaskRemoved()");
        // The Bluetooth connection is ended only if one is up, before the service stops itself and
        // the process is terminated with System.exit(0).
        if(CommService.getInstance().isBtConnected()) {
            CommService.getInstance().endConnection();
        }
        stopSelf();
        System.exit(0);
        super.onTaskRemoved(rootIntent);
    }
}
