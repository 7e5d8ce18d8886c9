/*
 * Validates the login form, chooses online or offline login, and turns interactor results into
 * view calls on the UI thread. The presenter is the interactor's listener, so every asynchronous
 * result comes back through the on* methods here. A server status check that finds the server
 * online goes on to the firmware check, which alerts the view when the device's major version is
 * older than the server's latest. The progress dialog shown before a request is hidden by
 * whichever callback ends that chain.
 */
package com.pellenex.eld.authentication.login;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.authentication.auth.CreateUserTokenPresenterImpl;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.dongle.FirmwareVersion;
import com.pellenex.eld.webservice.user.User;

public class LoginPresenterImpl extends CreateUserTokenPresenterImpl implements LoginPresenter,
        OnLoginFinishedListener {

    /**
     * This is the minimum length of a login name, and also the number of leading characters that
     * must not contain a dot.
     */
    private static final int MIN_LOGIN_LENGHT = 4;

    // Callbacks
    private LoginView view;
    private LoginInteractor interactor;
    private Context context;

    private TruckData truckData;

    public LoginPresenterImpl(Context context, LoginView view) {
        super(context, view);
        this.view = view;
        this.context = context;
        // Passing this makes the presenter the interactor's only listener.
        interactor = new LoginInteractorImpl(context, this);
        truckData = TruckData.getInstance();
    }

    @Override
    public void login(String username, String pass) {
        // Every check runs even after one fails, so the view can flag each bad field before
        // invalidForm is shown once.
        boolean valid = true;

        // Check that login name isn't null or empty
        if (username == null || username.isEmpty()) {
            view.invalidLoginName();
            valid = false;
        } else {
            if (username.length() < MIN_LOGIN_LENGHT) {
                view.invalidLoginLength();
                valid = false;
            } else {
                // For example, "ab.cdef" gives "ab.c", which contains a dot and is rejected, while
                // "abcd.ef" passes because its dot is at index 4.
                String firstChars = username.substring(0, MIN_LOGIN_LENGHT);
                boolean hasDot = firstChars.contains(".");
                if (hasDot) {
                    valid = false;
                    view.invalidLoginFirst4Chars();
                }
            }
        }

        // Check that password isn't null or empty
        if (pass == null || pass.isEmpty()) {
            view.invalidPass();
            valid = false;
        }

        // If are not valid inputs, return
        if (!valid) {
            view.invalidForm();
            return;
        }

        // With no connectivity, the offline check runs directly and no progress dialog is shown.
        if (!Utilities.isOnline(context)) {
            // Offline login
            interactor.offlineLogin(username, pass);
        } else {
            // Request user login to the server
            view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
            interactor.login(username, pass);
        }
    }

    @Override
    public void checkFirmwareVersion() {
        // Check if the bluetooth is connected
        CommService commService = CommService.getInstance();
        // Without a Bluetooth connection there is no device version to compare. The dialog left
        // open by serverStatus is hidden and nothing is requested.
        if (!commService.isBtConnected()) {
            view.hideProgress();
            return;
        }

        // Request the latest firmware version
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.checkFirmwareVersion();
    }

    @Override
    public void serverStatus() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.serverStatus();
    }

    /**
     * Both login outcomes hide the dialog and forward to the view on the UI thread. The cast
     * requires context to be an Activity.
     */
    @Override
    public void onLoginSuccess(User user, boolean online) {
        // Return to UI Thread
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            view.onLoginSuccess(user, online);
        });
    }

    @Override
    public void onLoginError(String message) {
        // Return to UI Thread
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            view.onLoginError(message);
        });
    }

    @Override
    public void onServerStatus(boolean online) {
        // Return to UI Thread
        ((Activity) context).runOnUiThread(() -> {
            view.onServerStatus(online);
            // When online, the dialog stays open through the firmware request, and that request's
            // callback hides it. When offline, the chain ends here.
            if(online) checkFirmwareVersion();
            else view.hideProgress();
        });
    }

    @Override
    public void onFirmwareVersionLoaded(FirmwareVersion firmwareVersion) {
        // Return to UI Thread
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            // For example, if the device's major version is 3 and the server reports 4, the alert
            // is shown. If they are equal, or the device is newer, nothing happens.
            int majorSoftwareIn = truckData.getFwVersionMajorNumber();
            int majorSoftwareOut = firmwareVersion.getVersion();
            if(majorSoftwareIn < majorSoftwareOut){
                view.alertFirmwareUpdate();
            }
        });
    }

    /**
     * A firmware error is silent apart from closing the dialog.
     */
    @Override
    public void onFirmwareVersionError() {
        // Return to UI Thread
        ((Activity) context).runOnUiThread(() -> view.hideProgress());
    }
}
