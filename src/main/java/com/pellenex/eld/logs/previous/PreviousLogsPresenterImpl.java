/*
 * Presenter for the previous-logs screen, built on EventPresenterImpl. After an event fetch, on
 * success or error alike, it fetches patch ELD records using the stored install token. After that
 * fetch, again on success or error alike, it tells the view onLogsUpdated on the UI thread.
 * loadMapDays computes worked totals for DAYS_SIZE days on a background thread and hands the map
 * to the view. The context must be an Activity, since each callback casts it to post work through
 * runOnUiThread.
 */
package com.pellenex.eld.logs.previous;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviousLogsPresenterImpl extends EventPresenterImpl implements PreviousLogsPresenter {

    private PreviousLogsView view;
    private Context mContext;
    User mUser;
    GeneralPrefManager mPref;

    AsyncLoadDays mAsyncLoadDays;

    public PreviousLogsPresenterImpl(Context context,
                                     PreviousLogsView view) {
        super(context, view);
        this.view = view;
        this.mContext = context;
        mUser = User.getPrimaryUser();
        mPref = GeneralPrefManager.getDefault(mContext);

        mAsyncLoadDays = new AsyncLoadDays();
    }

    @Override
    public void loadMapDays() {
        // an AsyncTask can only be executed once
        mAsyncLoadDays = new AsyncLoadDays();
        mAsyncLoadDays.execute();
    }

    /**
     * Both outcomes of the event fetch continue with the patch fetch, so the screen reloads even
     * when no events arrive.
     */
    @Override
    public void onFetchEventSuccess(List<Event> listEvent) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchPatchEldRecord();
            }
        });
    }

    @Override
    public void onFetchEventError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchPatchEldRecord();
            }
        });
    }

    private void fetchPatchEldRecord(){
        String installToken = mPref.getString("key_install_token").getOr("");
        fetchPatchEldRecord(installToken, mUser.getDriverId(), null,null);
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> listPatch) {
        // The superclass handles the patch list before the view is told to reload.
        super.onFetchPatchEldRecordSuccess(listPatch);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onLogsUpdated();
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onLogsUpdated();
            }
        });
    }




    // load log days in background
    class AsyncLoadDays extends AsyncTask<Void, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            Map<String, String> map = new HashMap<>();
            // Uses the adapter's DAYS_SIZE, so the map covers the same days whose dates the rows
            // look up.
            return Event.calcTotalWorkedForLastDays(PreviousLogsAdapter.DAYS_SIZE, mUser.getDriverId());
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            super.onPostExecute(map);
            // AsyncTask runs onPostExecute on the main thread, so the view is called there.
            view.onLogDaysLoaded(map);
        }
    }
}
