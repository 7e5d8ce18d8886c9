/*
 * Connects the fuel screen to the interactor. Requests first show progress, a swipe spinner for
 * loading and a dialog for archiving, then call the interactor with this presenter as listener.
 * Each outcome is posted to the UI thread, calls the matching view method and then hideProgress.
 * The view updates its data before finishLoading recomputes the empty view.
 */
package com.pellenex.eld.ifta.list;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.fuel.Fuel;

import java.util.List;

public class FuelListPresenterImpl implements FuelListPresenter, FuelListListener {

    private FuelListView view;
    private FuelListInteractor interactor;

    private Context mContext;

    /**
     * The context must be an Activity, because every callback casts it to post to the UI thread.
     */
    public FuelListPresenterImpl(Context context, FuelListView view) {
        this.view = view;
        this.interactor = new FuelListInteractorImpl();
        mContext = context;
    }

    @Override
    public void getFuel(String eld_gateway, String vehicleVin) {
        view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        interactor.getFuels(mContext, eld_gateway, vehicleVin, this);
    }

    @Override
    public void archiveFuel(String eld_gateway, Fuel fuel) {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.archiveFuel(mContext, eld_gateway, fuel, this);
    }

    @Override
    public void onFuelLoaded(final List<Fuel> fuelList) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onFuelLoad runs before hideProgress, so the empty view is computed from the
                // refreshed list.
                view.onFuelLoad(fuelList);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onFuelError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onFuelError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onArchiveError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onArchiveError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onArchiveSuccess(final Fuel fuel) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onArchiveSuccess(fuel);
                view.hideProgress();
            }
        });
    }
}
