/*
 * Checks the entered passwords and reports each problem to the ChangePassView. Only when all
 * checks pass does it show progress and hand the request to ChangePassInteractorImpl. It is also
 * the interactor's listener, and it moves each result onto the UI thread before updating the view.
 */
package com.pellenex.eld.authentication.changepass;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;

public class ChangePassPresenterImpl implements ChangePassPresenter, OnChangePassListener {

    /**
     * Minimum length applied to the repeated password in the else branch below. For example,
     * matching "abc" and "abc" are rejected as too short.
     */
    private static final int MIN_PASS_LENGHT = 4;

    private ChangePassView view;
    private ChangePassInteractor interactor;
    private Context context;

    public ChangePassPresenterImpl(Context context, ChangePassView view) {
        this.view = view;
        this.interactor = new ChangePassInteractorImpl();
        this.context = context;
    }

    @Override
    public void updateUserPassword(Context context, String userToken, ChangePassRequest request, String newPassword2) {

        // Connectivity is checked first and ends the call at once, so no field errors are shown
        // while offline.
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }

        // Every check below runs even after one fails, so all failing fields get their errors in a
        // single pass.
        boolean verify = true;

        if (request.getCurrentPassword() == null || request.getCurrentPassword().isEmpty()) {
            view.invalidCurrentPass();
            verify = false;
        }

        if (request.getNewPassword() == null || request.getNewPassword().isEmpty()) {
            view.invalidPassLength();
            verify = false;
        }

        if (newPassword2 == null || newPassword2.isEmpty()) {
            view.invalidPassLength();
            verify = false;
        }

        // A mismatch wins over the length check. "abcd" against "abce" reports only a combination
        // error, while equal "abcd" passes with length 4.
        if (newPassword2 != null && request.getNewPassword() != null && !newPassword2.equals(request.getNewPassword())) {
            view.invalidPassCombination();
            verify = false;
        } else if (newPassword2.length() < MIN_PASS_LENGHT) {
            view.invalidPassLength();
            verify = false;
        }

        if (!verify) return;

        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.updateUserPassword(context, userToken, request, this);
    }

    @Override
    public void onUpdatePasswordSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUpdatePasswordSuccess();
            }
        });
    }

    @Override
    public void onUpdatePasswordError(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUpdatePasswordError(message);
            }
        });
    }
}
