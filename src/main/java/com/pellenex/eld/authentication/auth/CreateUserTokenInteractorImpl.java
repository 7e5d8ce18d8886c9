/*
 * Sends the two token requests to the UserAPI endpoint at DOMAIN_URL and turns each result into a
 * listener callback. Both calls are asynchronous, through Retrofit enqueue. The error branch
 * passes the server's error message to the listener. A network failure passes an empty string. The
 * device-token path also saves a non-empty token in preferences before it reports success.
 */
package com.pellenex.eld.authentication.auth;

import android.content.Context;

import com.google.gson.JsonElement;
import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.install.CreateTokenRequest;
import com.pellenex.eld.webservice.user.login.LoginRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CreateUserTokenInteractorImpl extends BaseInteractorImpl implements CreateUserTokenInteractor {

    public static final String TAG = "EditProfileInteractorImpl";
    /**
     * Passed to createAPI as the timeout, in seconds, for this interactor's requests.
     */
    private static final long TIMEOUT_IN_SECONDS = 5;

    UserAPI api;

    public CreateUserTokenInteractorImpl() {
        // Built once per instance, so every call on this interactor shares the same UserAPI
        // client.
        api = createAPI(BuildConfig.DOMAIN_URL, UserAPI.class, TIMEOUT_IN_SECONDS);
    }

    @Override
    public void createUserToken(Context context, String login, String pass, final OnCreateUserTokenListener listener) {

        // The login is upper-cased before sending, so "abc" and "ABC" give the same request. A
        // null login would throw here, before any request is made.
        LoginRequest request = new LoginRequest(login.toUpperCase(), pass);

        Call<JsonElement> call = api.createUserToken(
                getStringAuth(),
                request
        );
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The error branch runs only when the response is unsuccessful and its code is not
                // 200. Otherwise the body is read as a plain string token.
                if (!response.isSuccessful() && response.code() != 200) {
                    String errorMsg = handleErrorMessage(response);
                    listener.onCreateUserTokenError(errorMsg);
                    return;
                }
                String token = response.body().getAsString();
                listener.onCreateUserTokenSuccess(token);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                t.printStackTrace();
                // The empty message tells the listener that no server error text came back.
                listener.onCreateUserTokenError("");
            }
        });

    }

    @Override
    public void createMobileToken(Context context, String deviceToken, String deviceKey, final OnCreateUserTokenListener listener) {
        CreateTokenRequest request = new CreateTokenRequest(deviceToken, deviceKey);
        Call<JsonElement> call = api.createMobileToken(
                getStringAuth(),
                request
        );
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Timber.d("createMobileToken() onResponse() response.isSuccessful() " + response.isSuccessful() + " / response.code() " + response.code());
                if (!response.isSuccessful() && response.code() != 200) {
                    String errorMsg = handleErrorMessage(response);
                    listener.onCreateMobileTokenError(errorMsg);
                    return;
                }
                String token = response.body().getAsString();
                GeneralPrefManager prefManager = GeneralPrefManager.getDefault(context);
                // An empty token is not saved, so any token stored earlier under
                // "key_install_token" is kept, while the listener still gets the empty token as a
                // success.
                if (!token.isEmpty()) prefManager.getString("key_install_token")
                                                    .put(token)
                                                    .commit();
                listener.onCreateMobileTokenSuccess(token);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Timber.w("createMobileToken() onFailure() " + t.getMessage());
                Timber.e(t);
                listener.onCreateMobileTokenError("");
            }
        });
    }
}
