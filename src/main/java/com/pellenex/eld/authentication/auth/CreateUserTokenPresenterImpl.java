/*
 * Sits between CreateUserTokenView and CreateUserTokenInteractorImpl. It checks connectivity and
 * form input, shows progress, and starts the request with itself as the listener. Every callback
 * hides progress and forwards to the view through runOnUiThread, so the context passed in must be
 * an Activity, or the cast throws. The user-token callbacks also clear the stored login and
 * password.
 */
package com.pellenex.eld.authentication.auth;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.util.Utilities;

public class CreateUserTokenPresenterImpl implements CreateUserTokenPresenter, OnCreateUserTokenListener {

    /**
     * Hold the credentials only between validation and the callback. Both callbacks clear them to
     * "".
     */
    String mLogin, mPass;
    private CreateUserTokenView view;
    private CreateUserTokenInteractor interactor;
    private Context context;

    public CreateUserTokenPresenterImpl(Context context, CreateUserTokenView view) {
        this.view = view;
        this.interactor = new CreateUserTokenInteractorImpl();
        this.context = context;
    }

    @Override
    public void createUserToken(String login, String pass, String confPass) {

        if (!Utilities.isOnline(this.context)) {
            view.onConnectionFailed();

        } else {

            boolean isValid = true;

            // The checks do not stop at the first failure. For example, pass "a", confPass "b" and
            // login "" call invalidPass and then invalidLogin, and no request is sent.
            if (pass == null || pass.isEmpty() || confPass == null || confPass.isEmpty()) {
                isValid = false;
                view.invalidPass();

            } else if (!pass.equals(confPass)) {
                isValid = false;
                view.invalidPass();//Passwords not match
            }

            if (login == null || login.isEmpty()) {
                isValid = false;
                view.invalidLogin();
            }

            // Stored even when validation fails, and then overwritten by the next call.
            mLogin = login;
            mPass = pass;

            if (!isValid) return;

            view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);

            createToken();
        }
    }

    private void createToken() {
        interactor.createUserToken(context, mLogin, mPass, this);
    }

    @Override
    public void createMobileToken() {
        if (!Utilities.isOnline(this.context)) {
            view.onConnectionFailed();

        } else {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
                }
            });

            createTokenMobile();
        }
    }

    private void createTokenMobile() {
        String deviceToken = Device.getDeviceToken(context);
        GeneralPrefManager prefManager = GeneralPrefManager.getDefault(context);
        // Reads the key saved at first launch by ELDApplication.handleInstall. If the key is
        // absent, an empty string is sent.
        String deviceKey = prefManager.getString("key_device_key").getOr("");
        interactor.createMobileToken(context, deviceToken, deviceKey, this);
    }

    @Override
    public void onCreateUserTokenSuccess(final String token) {
        // Cleared before switching threads, so the credentials are gone even if the UI update is
        // delayed.
        mLogin = "";
        mPass = "";
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onCreateUserTokenSuccess(token);
            }
        });
    }

    @Override
    public void onCreateUserTokenError(final String errorMessage) {
        mLogin = "";
        mPass = "";
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onCreateUserTokenError(errorMessage);
            }
        });
    }

    @Override
    public void onCreateMobileTokenSuccess(final String token) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onCreateMobileTokenSuccess(token);
            }
        });
    }

    @Override
    public void onCreateMobileTokenError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onCreateMobileTokenError(errorMessage);
            }
        });
    }
}
