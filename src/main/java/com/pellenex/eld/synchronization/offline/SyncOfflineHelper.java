/*
 * Throttles requests to run SyncOfflineService: a request goes ahead only when the device is
 * online, at least SYNC_INTERVAL has passed since the last recorded start and no run is flagged as
 * in progress. A request that comes too early is retried later through a single Handler callback,
 * so a burst of triggers collapses into one retry. The last-sync time and the key_is_syncing flag
 * live in GeneralPrefManager and are shared with SyncOfflineService, which clears the flag when a
 * run ends.
 */
package com.pellenex.eld.synchronization.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.util.Utilities;

import java.util.Calendar;

import timber.log.Timber;

public class SyncOfflineHelper {

    private static final int DELAY_TO_START_SYNC = 10000;
    private static final int SYNC_INTERVAL = 60 * 1000;

    /**
     * Context of the latest request, read by runnableRetry when it fires.
     */
    private static Context context;
    private static Handler handler = new Handler();
    private static Runnable runnableRetry = () -> {
        SyncOfflineHelper.requestSync(context);
    };

    public static void requestSync(Context context) {
        SyncOfflineHelper.context = context;
        Timber.d("requestSync(): " + Utilities.isOnline(context));
        log("requestSync(): isOnline " + Utilities.isOnline(context));
        if (!Utilities.isOnline(context)) return;

        // With no stored time lastSync is 0, so the difference exceeds the interval and the first
        // request passes.
        long lastSync = (long) GeneralPrefManager.getDefault(context).getLong("key_last_sync").getOr(0l);
        long now = Calendar.getInstance().getTimeInMillis();

        if ((now - lastSync) < SYNC_INTERVAL){
            // Waits out the rest of the interval plus one second, e.g. a sync 20 s ago gives 60000
            // - 20000 + 1000 = 41000 ms.
            long delay = (SYNC_INTERVAL - (now - lastSync)) + 1000l;

            // Removing first keeps at most one retry queued, timed from the latest request.
            handler.removeCallbacks(runnableRetry);
            handler.postDelayed(runnableRetry, delay);

            Timber.d("Sync is not on time");
            log("Sync is not on time, reescheduling delay in ms: " + delay);
            return;
        }
        handler.removeCallbacks(runnableRetry);

        boolean isSyncing = (boolean) GeneralPrefManager.getDefault(context).getBoolean("key_is_syncing").getOr(false);
        Timber.d("Sync isSyncing " + isSyncing);
        log("SyncOfflineService yet running: " + isSyncing);
        if (isSyncing) return;

        // The time is stamped before the delayed start, so a request within the next minute is
        // rescheduled instead of starting a second service.
        GeneralPrefManager.getDefault(context).getLong("key_last_sync").put(now).commit();

        // The service starts DELAY_TO_START_SYNC (10 s) later, using this call's context.
        handler.postDelayed(() -> startSyncService(context), DELAY_TO_START_SYNC);
    }

    private static void startSyncService(Context context){
        log("starting SyncOfflineService");
        Intent service = new Intent(context, SyncOfflineService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    public static void log(String string){
        LogUtils.appendLog("eld", DateUtils.getCurrentDateAsString("yyyyMMdd") + "_sync_request", string);
    }
}
