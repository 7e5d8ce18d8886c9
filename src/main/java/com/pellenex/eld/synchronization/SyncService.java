/*
 * Runs the data sync from an IntentService. Each handled intent reads the install token, sets the
 * key_is_syncing_data flag and starts the interactor chain with this service as listener. When the
 * chain reports back, the flag is cleared and EldObservables is notified; only success also marks
 * the application sync as done.
 */
package com.pellenex.eld.synchronization;

import android.app.IntentService;
import android.content.Intent;

import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.preferences.GeneralPrefManager;

public class SyncService extends IntentService implements OnSyncListener {

    GeneralPrefManager mPref;
    SyncInteractor mSyncInteractor;

    public SyncService() {
        super("SyncService");
        mSyncInteractor = new SyncInteractorImpl();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // mPref must be set before syncData, because the listener callbacks also write through it.
        mPref = GeneralPrefManager.getDefault(this);
        syncData();
    }

    private void syncData() {
        // An empty token is passed when none is stored.
        String token = mPref.getString("key_install_token").getOr("");
        mPref.getBoolean("key_is_syncing_data").put(true).commit();
        mSyncInteractor.syncData(this, token, this);
    }

    @Override
    public void onSyncSuccess() {
        notifySyncComplete();
        // Runs after the flag is cleared and observers are notified; onSyncError never reaches it.
        ELDApplication.setSyncDone();
    }

    @Override
    public void onSyncError() {
        notifySyncComplete();
    }

    private void notifySyncComplete() {
        mPref.getBoolean("key_is_syncing_data").put(false).commit();
        EldObservables.getInstance().onEldDataSyncDone();
    }
}
