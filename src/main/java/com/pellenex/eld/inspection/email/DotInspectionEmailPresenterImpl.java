/*
 * Checks connectivity and the credentials, reports each failure to the view, then shows progress
 * and hands the login to the interactor with itself as listener. The listener callbacks hop back
 * to the UI thread via runOnUiThread, so the context given to the constructor must be an Activity
 * or the cast throws.
 */
package com.pellenex.eld.inspection.email;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.User;

public class DotInspectionEmailPresenterImpl implements DotInspectionEmailPresenter, OnDotInspectionEmailListener {

    private DotInspectionEmailView view;
    private DotInspectionEmailInteractor interactor;
    private Context context;

    public DotInspectionEmailPresenterImpl(Context context, DotInspectionEmailView view) {
        this.view = view;
        this.interactor = new DotInspectionEmailInteractorImpl();
        this.context = context;
    }

    @Override
    public void loginEmail(String username, String password) {
        boolean error = false;

        // Offline returns at once, so no field errors are reported without a connection.
        if(!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }

        if(!StringUtils.isEmailValid(username)) {
            view.invalidEmail();
            error = true;
        }

        if(password == null || password.isEmpty()) {
            view.invalidPass();
            error = true;
        }

        // Both checks run before this, so a bad email with an empty password calls invalidEmail,
        // invalidPass, then invalidForm, and no request starts.
        if(error) {
            view.invalidForm();
            return;
        }

        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.loginEmail(context, username, password, this);
    }

    @Override
    public void onLoginSuccess(final User user) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onLoginSuccess(user);
            }
        });
    }

    @Override
    public void onLoginError(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onLoginError(message);
            }
        });
    }
}
