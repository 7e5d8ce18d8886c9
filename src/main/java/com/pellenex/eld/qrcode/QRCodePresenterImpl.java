/*
 * Sits between QRCodeView and QRCodeInteractor. connectDongle checks connectivity, shows a
 * progress dialog and passes this presenter as the listener. Each listener callback switches to
 * the UI thread, hides the progress and then forwards to the view.
 */
package com.pellenex.eld.qrcode;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.Utilities;

public class QRCodePresenterImpl implements QRCodePresenter, OnQRCodeListener {
  private QRCodeInteractor interactor;
  private QRCodeView view;
  private Context context;

  /**
   * The context must be an Activity, because every listener callback casts it to Activity to reach
   * runOnUiThread.
   */
  public QRCodePresenterImpl(Context context, QRCodeView view) {
    this.view = view;
    interactor = new QRCodeInteractorImpl();
    this.context = context;
  }

  @Override
  public void connectDongle(String deviceId, String deviceKey) {
    // When offline, the code reports the failure without ever showing progress, so no hideProgress
    // call is needed there.
    if (!Utilities.isOnline(context)) {
      view.onConnectionFailed();
    } else {
      view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
      interactor.connectDongle(context, deviceId, deviceKey, this);
    }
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
  public void onDongleConnectError(String message) {
    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        view.hideProgress();
        view.onDongleConnectError(message);
      }
    });
  }
}
