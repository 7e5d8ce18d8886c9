/*
 * Sets up the whole app process once, when the process starts. It wires logging, the database
 * context, the app's helper singletons, crash reporting, leak detection, broadcast receivers and a
 * process-wide lifecycle observer. It also creates a per-install key and install date on first
 * run. The lifecycle callbacks share one Handler and one Runnable. Going to the background
 * schedules ReadSingletonService to start one second later. Coming back to the foreground cancels
 * that pending start and stops the service. Static fields expose the instance, a one-way sync flag
 * and whether the app is in the background.
 */
package com.pellenex.eld;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.orm.SugarContext;
import com.squareup.leakcanary.LeakCanary;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.BluetoothBondReceiver;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.ReadSingletonService;
import com.pellenex.eld.synchronization.offline.NetworkChangeReceiver;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.security.Encrypt;
import com.pellenex.eld.webservice.user.User;

import io.fabric.sdk.android.Fabric;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import timber.log.Timber;

public class ELDApplication extends Application implements LifecycleObserver {
    final static public String TAG = ELDApplication.class.getName();

    /**
     * Set first thing in onCreate, so getInstance returns null only before the process has created
     * the Application.
     */
    static ELDApplication mApplication;
    /**
     * Only ever goes from false to true, through setSyncDone, and resets only when the process
     * restarts.
     */
    private static boolean mWasSyncDone = false;
    /**
     * Starts as true and is then flipped by the ON_STOP and ON_START callbacks.
     */
    public static boolean mAppInBackground = true;
    EldObservables eldObservables;
    /**
     * Created when the Application is constructed, which Android does on the main thread, so
     * posted runnables run on the main looper.
     */
    Handler handler = new Handler();
    /**
     * One shared instance, so that removeCallbacks in stopReadSingletonService can cancel exactly
     * what onAppBackgrounded posted.
     */
    Runnable startReadSingletonServRun;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialisation below, so code they trigger can already reach
        // getInstance().
        mApplication = this;

        Timber.uprootAll();

        Timber.plant(new Timber.DebugTree());

        // Runs before the helpers are initialised, so the install key is already stored when later
        // code reads "key_device_key".
        handleInstall();

        eldObservables = EldObservables.getInstance();
        SugarContext.init(this);

        TruckData.init(this);
        CommService.init(this);
        EventHelper.init(this);
        ViolationHelper.init(this);
        SDSHelper.init(this);
        DongleHelper.init(this);

        Fabric.with(this, new Crashlytics());

        initLeakCanary();
        initStartReadSingletonServRun();
        enableBluetoothService();
        setupBtBondReceiver();
        setupNetworkReceiver();
        // ProcessLifecycleOwner reports the whole app, not one activity, so ON_START and ON_STOP
        // fire once per foreground or background switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Runs on every process start, after all receivers and observers are in place.
        resetData();
    }

    private void initStartReadSingletonServRun() {
        startReadSingletonServRun = () -> startReadSingletonService();
    }

    private void setupBtBondReceiver() {
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // Registered against the Application, so it stays active for the life of the process.
        this.registerReceiver(new BluetoothBondReceiver(), filter);
    }

    private void setupNetworkReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filters.addAction("android.net.wifi.STATE_CHANGE");

        final BroadcastReceiver wifiBroadcastReceiver = new NetworkChangeReceiver();
        registerReceiver(wifiBroadcastReceiver, filters);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes from secondary dex files can be loaded
        // during start-up.
        MultiDex.install(this);
    }

    private void initLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);
    }

    private void resetData() {
        User.resetLogin();
    }

    private void handleInstall() {
        try {
            //Generate install key
            GeneralPrefManager prefManager = GeneralPrefManager.getDefault(this);
            String key = prefManager.getString("key_device_key").getOr("");
            String dateInst = prefManager.getString("key_date_install").getOr("");

            // If either value is missing, both are regenerated, which replaces any existing key.
            if (key.isEmpty() || dateInst.isEmpty()) {
                key = Base64.encodeToString(Encrypt.generateKey().getEncoded(), Base64.DEFAULT);
                dateInst = DateUtils.millisToDateString(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

                // Base64.DEFAULT output ends with a newline, so this cuts the string at the last
                // newline before it is stored.
                String dump = key.substring(0, key.lastIndexOf("\n"));

                prefManager.getString("key_device_key")
                        .put(dump)
                        .commit();

                prefManager.getString("key_date_install")
                        .put(dateInst)
                        .commit();
            }
        } catch (NoSuchAlgorithmException exc) {
            // On this exception nothing is stored, so the check runs again at the next launch.
            exc.printStackTrace();
        }
    }

    public static boolean wasSyncDone() {
        return mWasSyncDone;
    }

    public static void setSyncDone() {
        mWasSyncDone = true;
    }

    public static ELDApplication getInstance(){
        return mApplication;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        mAppInBackground = true;
        // The start is delayed by 1000 ms. If ON_START arrives within that second, for example on
        // a quick app switch, the pending start is removed and the service never starts.
        handler.postDelayed(startReadSingletonServRun, 1000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        mAppInBackground = false;
        // Also cancels a start posted by onAppBackgrounded that has not run yet, then stops the
        // service whether or not it is running.
        stopReadSingletonService();
    }

    private void startReadSingletonService(){
        // Returns early only when both hold. If the service is running but no user is logged in,
        // it is started again.
        if (ReadSingletonService.isServiceRunning() && User.hasUserLogged())
            return;

        Intent intent = new Intent(this, ReadSingletonService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started while the app is in the background must be
            // started as a foreground service.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void stopReadSingletonService(){
        handler.removeCallbacks(startReadSingletonServRun);
        Intent intent = new Intent(this, ReadSingletonService.class);
        stopService(intent);
    }

    private void enableBluetoothService() {
    }
}
