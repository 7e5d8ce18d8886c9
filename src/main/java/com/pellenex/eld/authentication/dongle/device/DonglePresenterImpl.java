/*
 * Links the dongle screen to DongleInteractorImpl. connectDongle checks connectivity, shows a
 * progress dialog and delegates, passing the presenter itself as the listener. Each listener
 * callback posts to the UI thread, hides the progress indicator and forwards the same event to the
 * view.
 */
package com.pellenex.eld.authentication.dongle.device;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.Utilities;

public class DonglePresenterImpl implements DonglePresenter, OnDongleListener {

    private DongleView view;
    private DongleInteractor interactor;
    private Context context;


    public DonglePresenterImpl(Context context, DongleView view) {
        this.view = view;
        this.interactor = new DongleInteractorImpl();
        this.context = context;
    }

    @Override
    public void connectDongle(String mac, String pin) {
        // When offline, the view gets onConnectionFailed, and no progress is shown and no request
        // is made.
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return;
        }
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.connectDongle(context, mac, pin, this);
    }


    @Override
    public void invalidDongle() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.invalidDongle();
            }
        });
    }

    @Override
    public void onDongleConnectSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onDongleConnectSuccess();
            }
        });
    }

    @Override
    public void onDongleConnectError(String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onDongleConnectError(errorMessage);
            }
        });
    }
}
