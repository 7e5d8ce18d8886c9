/*
 * Sends user edit requests to the server and reports the result to the OnSignatureListener passed
 * in with each call. Because no listener is stored, one instance can serve many callers.
 */
package com.pellenex.eld.authentication.signature;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignatureInteractorImpl extends BaseInteractorImpl implements SignatureInteractor {

    public static final String TAG = "SignatureInteractorImpl";
    public static final int BYTES_BUFFER_SIZE = 32768;


    @Override
    public void getList(OnSignatureListener listener) {

    }

    /**
     * Replaces the base class's connect timeout with 5000 for the clients this interactor creates.
     */
    @Override
    protected int getConnectTimeout() {
        // Connection timeout for this request
        return 5000;
    }

    @Override
    public void updateUserFromMobile(Context context, String userToken, EditUserRequest request, OnSignatureListener listener) {
        // A new API client is created on every call, unlike the login interactor, which builds its
        // clients once.
        UserAPI userApi = createAPI("https://ws.fleetlog.example", UserAPI.class);
        Call<User> call = userApi.updateUserFromMobile(getStringAuth(), userToken, request);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                // Any status outside the 2xx range reports the server's error text. For example, a
                // 400 goes through getErrorMessage.
                if ((!response.isSuccessful()) && (response.code() != 200)) {
                    String message = getErrorMessage(context, response);
                    listener.onUpdateUserError(message);
                    return;
                }

                // Clear the accounts list
                if ((response.body() != null) && (response.body().getAccountsUser() != null))
                    response.body().getAccountsUser().clear();

                listener.onUpdateUserSuccess(response.body());
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // A transport failure reports an empty message, and the listener has to handle
                // that case.
                listener.onUpdateUserError("");
            }
        });
    }
}
