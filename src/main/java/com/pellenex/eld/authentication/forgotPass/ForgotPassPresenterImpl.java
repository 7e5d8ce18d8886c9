/*
 * Checks connectivity and the email format before a reset request, then relays the interactor's
 * result to ForgotPassView on the UI thread. One instance is both the presenter the activity calls
 * and the listener the interactor reports to, so it carries a request from start to result.
 */
package com.pellenex.eld.authentication.forgotPass;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;

public class ForgotPassPresenterImpl implements ForgotPassPresenter, OnForgotPassFinishedListener {

    private ForgotPassView view;
    private ForgotPassInteractor interactor;
    private Context context;

    public ForgotPassPresenterImpl(Context context, ForgotPassView view) {
        this.view = view;
        this.interactor = new ForgotPassInteractorImpl();
        this.context = context;
    }

    @Override
    public void retrievePass(String email) {
        // Connectivity is checked first, so an offline user gets the no-connection toast even when
        // the email is malformed.
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }
        boolean validForm = true;
        if (!StringUtils.isEmailValid(email)) {
            validForm = false;
            view.invalidEmail();
        }
        // A bad email triggers both calls: invalidEmail marks the field and invalidForm shows the
        // snackbar.
        if (!validForm) {
            view.invalidForm();
            return;
        }
        // Progress is shown only after validation passes; the two listener methods below hide it
        // again.
        view.showProgress(BaseView.ProgressType.PROGRESS_VIEW);
        interactor.retrievePass(email, this);
    }

    /**
     * Results are posted with runOnUiThread so the view is touched only on the UI thread, and
     * progress is hidden before the outcome is shown. The cast needs the constructor's context to
     * be an Activity, or it throws ClassCastException.
     */
    @Override
    public void onRetrieveSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onRetrieveSuccess();
            }
        });
    }

    @Override
    public void onRetrieveError(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onRetrieveError(message);
            }
        });
    }
}
