/*
 * Connects the screen to the interactor. A submit shows progress and hands the order to the
 * interactor with this presenter as the listener. Each outcome hides progress and calls the
 * matching view method on the UI thread.
 */
package com.pellenex.eld.inspection;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.inspection.ReportOrder;

public class DotInspectionPresenterImpl implements DotInspectionPresenter, OnDotInspectionListener {

    private DotInspectionView view;
    private DotInspectionInteractor interactor;
    /**
     * Must be an Activity, because every callback casts it to post onto the UI thread.
     */
    private Context context;

    public DotInspectionPresenterImpl(Context context, DotInspectionView view) {
        this.view = view;
        this.interactor = new DotInspectionInteractorImpl();
        this.context = context;
    }


    @Override
    public void reportOrder(ReportOrder reportOrder, final String userToken) {
        // Every listener callback hides this progress again, so each submit ends with one hide.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.submitReportOrder(context, reportOrder, userToken, this);
    }

    /**
     * Interactor callbacks may arrive off the main thread, so view updates are posted to the UI
     * thread.
     */
    @Override
    public void onReportOrderSuccess() {
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            view.onReportOrderSuccess();
        });
    }

    @Override
    public void onReportOrderError(String message) {
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            view.onReportOrderError(message);
        });
    }

    @Override
    public void onReportOrderErrorConnection() {
        ((Activity) context).runOnUiThread(() -> {
            view.hideProgress();
            view.showConnectionAlert();
        });
    }
}
