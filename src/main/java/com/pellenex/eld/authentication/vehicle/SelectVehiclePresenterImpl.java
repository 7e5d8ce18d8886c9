/*
 * Starts the vehicle list load behind a progress dialog and passes the interactor's result or
 * error to the view. Both callbacks post to the UI thread through the context, so they may be
 * invoked from any thread. Each delivers its result to the view before hiding progress.
 */
package com.pellenex.eld.authentication.vehicle;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class SelectVehiclePresenterImpl implements SelectVehiclePresenter, OnSelectVehicleListener {

    private SelectVehicleView view;
    private SelectVehicleInteractor interactor;

    private Context mContext;

    public SelectVehiclePresenterImpl(Context context, SelectVehicleView view) {
        this.view = view;
        interactor = new SelectVehicleInteractorImpl();
        mContext = context;

    }

    @Override
    public void getList() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }


    /**
     * mContext must be an Activity, because it is cast to one to reach runOnUiThread.
     */
    @Override
    public void onListLoaded(final List<String> list) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListLoaded(list);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onListError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListError();
                view.hideProgress();
            }
        });
    }

}
