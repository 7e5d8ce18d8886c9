/*
 * Checks whether the sync server answers before offline data is uploaded. serverStatus sends an
 * authenticated request asynchronously through Retrofit and reports the result both to the
 * caller's listener and to the shared ServerStatus flag. Only HTTP 200 counts as online; any other
 * code, or a transport failure in onFailure, counts as offline. The connect timeout is overridden
 * to five seconds.
 */
package com.pellenex.eld.synchronization.offline;

import com.pellenex.eld.events.EventInteractorImpl;
import com.pellenex.eld.webservice.status.ServerStatus;
import com.pellenex.eld.webservice.user.UserAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SyncOfflineInteractorImpl extends EventInteractorImpl implements SyncOfflineInteractor {

    @Override
    public void serverStatus(final SyncOfflineListener listener) {
        Timber.d("serverStatus()");
        UserAPI api = (UserAPI) createEmptyResponseAPI("https://api.sync-host.example", UserAPI.class);
        Call<Object> call = api.serverStatus(getStringAuth());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Timber.d("serverStatus(): " + "response" + response.code());
                // Other success codes such as 204 are still reported as offline.
                if (response.code() == 200) {
                    listener.onServerStatus(true);
                    ServerStatus.setIsOnline(true);
                } else {
                    ServerStatus.setIsOnline(false);
                    listener.onServerStatus(false);
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Timber.d("serverStatus(): onFailure");
                ServerStatus.setIsOnline(false);
                listener.onServerStatus(false);
            }
        });
    }


    @Override
    protected int getConnectTimeout() {
        return 5 * 1000;
    }

}
