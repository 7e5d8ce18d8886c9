/*
 * Sends the password change as an asynchronous Retrofit call through a UserAPI built by the base
 * class helper. The call passes the shared auth string, the user's token and the request. Each
 * outcome reaches the listener once, through either onResponse or onFailure.
 */
package com.pellenex.eld.authentication.changepass;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassInteractorImpl extends BaseInteractorImpl implements ChangePassInteractor {

    public static final String TAG = ChangePassInteractorImpl.class.getSimpleName();

    @Override
    public void updateUserPassword(Context context, String userToken, ChangePassRequest request, final OnChangePassListener listener) {
        String prefEldProviderUrl = "https://ws.service.example";
        UserAPI userAPI = createAPI(prefEldProviderUrl, UserAPI.class);

        Call<Void> call = userAPI.updateUserPassword(getStringAuth(), userToken, request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any non-success HTTP status, and any transport error in onFailure, both end as
                // onUpdatePasswordError with an empty message, so callers cannot tell them apart.
                if (response.isSuccessful() || response.code() == 200) {
                    listener.onUpdatePasswordSuccess();
                } else {
                    listener.onUpdatePasswordError("");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onUpdatePasswordError("");
            }
        });
    }

}
