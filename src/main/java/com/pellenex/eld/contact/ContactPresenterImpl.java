/*
 * Sits between ContactView and ContactInteractor for login. loginEmail checks connectivity,
 * validates the input, shows progress and hands the credentials to the interactor with itself as
 * listener. The interactor's results come back through OnContactListener and are relayed to the
 * view on the UI thread, always hiding progress before the result callback.
 */
package com.pellenex.eld.contact;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.User;

public class ContactPresenterImpl implements ContactPresenter, OnContactListener {

    private ContactView view;
    private ContactInteractor interactor;

    /**
     * Must be an Activity, because both listener callbacks cast it to run work on the UI thread.
     */
    private Context context;

    public ContactPresenterImpl(Context context, ContactView view) {
        this.view = view;
        interactor = new ContactInteractorImpl();
        this.context = context;
    }

    @Override
    public void loginEmail(String username, String password) {

        // Connectivity is checked first, so offline input is never validated and no field errors
        // appear.
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }

        // Both checks run even after the first fails, so every bad field is flagged: a bad email
        // with an empty password calls invalidEmail, then invalidPass, then invalidForm, and no
        // request starts.
        boolean isValid = true;

        //validate email
        if (!StringUtils.isEmailValid(username)) {
            view.invalidEmail();
            isValid = false;
        }

        //validate password
        if (password == null || password.isEmpty()) {
            view.invalidPass();
            isValid = false;
        }

        //if any is invalid
        if (!isValid) {
            view.invalidForm();
            return;
        }

        //notifies to the interface that the process has started
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);

        //method in chage of doing the process to login
        interactor.loginEmail(context, username, password, this);
    }


    //on login success notifies to the view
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
    public void onLoginError(final String errorMessage) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onLoginError(errorMessage);
            }
        });
    }
}
