/*
 * Forwards every broadcast it receives to SyncOfflineHelper.requestSync, which decides whether a
 * sync run starts; the intent itself is not inspected.
 */
package com.pellenex.eld.synchronization.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Timber.d("onReceive() SyncOfflineHelper.requestSync()");
        SyncOfflineHelper.requestSync(context);
    }
}
