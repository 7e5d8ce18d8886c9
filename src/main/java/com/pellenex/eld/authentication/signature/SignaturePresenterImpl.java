/*
 * Mediates between the signature screen and its interactor. View requests show a blocking progress
 * dialog and go to a SignatureInteractorImpl, which reports back through the OnSignatureListener
 * methods this same object implements. Every callback moves to the UI thread through the Activity
 * held as the context, so the context passed in must be an Activity.
 */
package com.pellenex.eld.authentication.signature;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;

import java.util.List;

public class SignaturePresenterImpl implements SignaturePresenter, OnSignatureListener {

    private SignatureView view;
    private SignatureInteractor interactor;
    private Context mContext;

    public SignaturePresenterImpl(Context mContext, SignatureView view) {
        this.view = view;
        // The interactor is created here rather than passed in, so each presenter has its own
        // instance.
        interactor = new SignatureInteractorImpl();
        this.mContext = mContext;
    }

    @Override
    public void updateUserFromMobile(String sign, EditUserRequest request) {
        // Offline requests never reach the interactor and never show progress, so this path needs
        // no hideProgress.
        if (!Utilities.isOnline(mContext)) {
            view.onConnectionFailed();
            return;
        }
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.updateUserFromMobile(mContext, sign, request, this);
    }

    @Override
    public void getList() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    @Override
    public void onListLoaded(List<String> list) {
        ((Activity) mContext).runOnUiThread(() -> {
            // Listener calls may arrive off the main thread, so view updates are posted to the UI
            // thread first.
            view.onListLoaded(list);
            view.hideProgress();
        });
    }

    @Override
    public void onListError() {
        ((Activity) mContext).runOnUiThread(() -> {
            view.onListError();
            view.hideProgress();
        });
    }

    @Override
    public void onUpdateUserSuccess(User user) {
        ((Activity) mContext).runOnUiThread(() -> {
            view.hideProgress();
            view.onUpdateUserSuccess(user);
        });
    }

    @Override
    public void onUpdateUserError(String message) {
        ((Activity) mContext).runOnUiThread(() -> {
            view.hideProgress();
            view.onUpdateUserError(message);
        });
    }
}
