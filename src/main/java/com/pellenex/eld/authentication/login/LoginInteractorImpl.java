/*
 * Runs the network side of driver login and reports every outcome to an OnLoginFinishedListener
 * instead of returning values. login sends the credentials asynchronously. A 200 marks the server
 * online and reports an online success, while statuses 404, 408 and 503 and transport exceptions
 * fall back to offlineLogin, which checks users stored on the device. serverStatus and
 * checkFirmwareVersion are separate asynchronous checks whose results come back through the same
 * listener. ServerStatus is global state that is updated here as a side effect of the server's
 * answers.
 */
package com.pellenex.eld.authentication.login;

import android.content.Context;

import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.dongle.DongleAPI;
import com.pellenex.eld.webservice.dongle.FirmwareVersion;
import com.pellenex.eld.webservice.status.ServerStatus;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.login.LoginRequest;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginInteractorImpl extends CreateUserTokenInteractorImpl implements LoginInteractor{
    public static final String TAG = "LoginInteractorImpl";

    // Callbacks
    OnLoginFinishedListener listener;
    /**
     * Needed only by getErrorMessage, which turns a failed response into text the listener can
     * show.
     */
    Context context;

    // APIs
    UserAPI userApi;
    DongleAPI dongleApi;

    public LoginInteractorImpl(Context context, OnLoginFinishedListener listener) {
        this.listener = listener;
        this.context = context;
        // Both API clients are built once here and reused by every later call on this instance.
        userApi = createAPI("https://ws.fleetlog.example", UserAPI.class);
        dongleApi = createAPI("https://ws.fleetlog.example", DongleAPI.class);
    }

    @Override
    public void login(String username, String pass) {
        // The username is upper-cased before it is sent, and the offline fallback uses the same
        // form, so input such as "jdoe" is matched as "JDOE" on both paths.
        final LoginRequest loginRequest = new LoginRequest(username.toUpperCase(), pass);

        // The install token is read from preferences and falls back to an empty string if none is
        // stored. It is sent alongside getStringAuth().
        String token = GeneralPrefManager.getInstance().getString("key_install_token").getOr("");
        Call<User> call = userApi.login(getStringAuth(), token, loginRequest);
        // enqueue returns at once, so the result reaches the caller only through the listener.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.code() == 200){
                    ServerStatus.setIsOnline(true);
                    User user = response.body();
                    // Clear the accounts list
                    if (user.getAccountsUser() != null) user.getAccountsUser().clear();

                    // true marks an online login, which distinguishes it from offlineLogin's
                    // false.
                    listener.onLoginSuccess(user, true);
                }else{
                    int code = response.code();
                    Timber.d("Response Code " + code);
                    // Only these three statuses count as the server being unreachable and trigger
                    // the offline fallback. For example, a 401 takes the else branch and reports
                    // the server's error text instead.
                    if (code == 404 || code == 408 || code == 503) {
                        ServerStatus.setIsOnline(false);
                        offlineLogin(username.toUpperCase(), pass);
                    } else {
                        String message = getErrorMessage(context, response);
                        listener.onLoginError(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
                // ConnectException, UnknownHostException and SocketTimeoutException all extend
                // IOException, so any I/O failure falls back to offline login. Any other throwable
                // reports an error with an empty message.
                if (t instanceof IOException
                        || t instanceof ConnectException
                        || t instanceof UnknownHostException
                        || t instanceof SocketTimeoutException) {
                    offlineLogin(username.toUpperCase(), pass);
                } else listener.onLoginError("");
            }
        });
    }

    @Override
    public void offlineLogin(String email, String password) {
        // User.loginOffline checks the credentials. A non-null user is saved and reported as a
        // non-online success, and null reports an error with an empty message.
        User user = User.loginOffline(email.toUpperCase(), password);
        if(user != null){
            user.save(true);
            listener.onLoginSuccess(user, false);
        }else listener.onLoginError("");
    }

    @Override
    public void serverStatus() {
        // This client is built with createEmptyResponseAPI, and only the status code is read,
        // never the body.
        UserAPI api = createEmptyResponseAPI("https://ws.fleetlog.example", UserAPI.class);
        Call<Object> call = api.serverStatus(getStringAuth());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only an exact 200 counts as online. Any other code, or a transport failure,
                // marks the server offline and reports false.
                if(response.code() == 200){
                    listener.onServerStatus(true);
                    ServerStatus.setIsOnline(true);
                }else{
                    ServerStatus.setIsOnline(false);
                    listener.onServerStatus(false);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ServerStatus.setIsOnline(false);
                listener.onServerStatus(false);
            }
        });
    }

    @Override
    public void checkFirmwareVersion() {
        // Uses the dongle client built in the constructor. The result goes to
        // onFirmwareVersionLoaded or onFirmwareVersionError.
        Call<FirmwareVersion> call = dongleApi.lastVersion(getStringAuth());
        call.enqueue(new Callback<FirmwareVersion>() {
            @Override
            public void onResponse(Call<FirmwareVersion> call, Response<FirmwareVersion> response) {
                // Any status other than 200 reports a plain error without reading the body.
                if(response.code() != 200){
                    listener.onFirmwareVersionError();
                }else{
                    listener.onFirmwareVersionLoaded(response.body());
                }
            }

            @Override
            public void onFailure(Call<FirmwareVersion> call, Throwable t) {
                listener.onFirmwareVersionError();
            }
        });
    }
}
