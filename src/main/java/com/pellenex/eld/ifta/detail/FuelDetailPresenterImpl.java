/*
 * Sits between the fuel detail screen and the interactor. It validates a new fuel entry, shows a
 * progress dialog, hands the work to the interactor, and receives the outcome as the interactor's
 * listener. Each outcome callback switches to the UI thread, hides the progress and forwards to
 * the matching view method, so a progress dialog shown here is hidden once the interactor answers.
 * The context passed in must be an Activity, because every callback casts it to one to reach
 * runOnUiThread.
 */
package com.pellenex.eld.ifta.detail;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;

import java.util.Calendar;

import timber.log.Timber;

public class FuelDetailPresenterImpl implements FuelDetailPresenter, FuelDetailListener {

    private FuelDetailView view;
    private FuelDetailInteractor interactor;
    private Context context;

    public FuelDetailPresenterImpl(Context context, FuelDetailView view) {
        this.view = view;
        // The interactor is created here rather than passed in, so this presenter always uses the
        // web-service implementation.
        this.interactor = new FuelDetailInteractorImpl();
        this.context = context;
    }

    @Override
    public void uploadFuel(String driverId, final NewFuel newFuel) {
        // Current time in UTC milliseconds, used as the upper bound for the supply time.
        long utcNow = DateUtils.getUtcCalendar().getTimeInMillis();
        // Every check runs even after one has failed, so the view can flag all invalid fields
        // before invalidForm is called once.
        boolean isValid = true;
        //datetime supply
        if (!StringUtils.isStringValid(newFuel.getDatetimeSupply())) {
            view.invalidDateTimeSupply();
            isValid = false;
        } else {
            // Parses the supply time with the pattern yyyy-MM-dd'T'HH:mm:ss. The Calendar
            // round-trip below gives back the same millisecond value, which is then compared with
            // now. For example, if now is 1,000,000 ms and the parsed value is 1,000,500 ms, the
            // supply time lies in the future and is rejected.
            long datetimeSupply = DateUtils.stringDate2Millis(newFuel.getDatetimeSupply(), "yyyy-MM-dd'T'HH:mm:ss");
            Calendar utcCalDateTimeSupply = Calendar.getInstance();
            utcCalDateTimeSupply.setTimeInMillis(datetimeSupply);
            long utcDateTimeSupply = utcCalDateTimeSupply.getTimeInMillis();
            Timber.w("dts " + utcDateTimeSupply + " - " + DateUtils.millisToDateString(utcDateTimeSupply, "yyyy-MM-dd'T'HH:mm:ss") + " / now " + utcNow + " - " + DateUtils.millisToDateString(utcNow, "yyyy-MM-dd'T'HH:mm:ss"));
            if (utcDateTimeSupply > utcNow) {
                view.invalidDateTimeSupply();
                isValid = false;
            }
        }
        //fuel type
        if (!StringUtils.isStringValid(newFuel.getFuelType())) {
            view.invalidFuelType();
            isValid = false;
        }
        //qty or qty in liters
        if (newFuel.getQty() == null && newFuel.getQtyInLiter() == null){
            view.invalidQty();
            isValid = false;
        }
        //volume unit
        if (!StringUtils.isStringValid(newFuel.getVolumeUnit())) {
            view.invalidUnit();
            isValid = false;
        }
        //jurisdiction
        if (newFuel.getJurisdiction() == null) {
            view.invalidJurisdiction();
            isValid = false;
        }
        //image
        if (!StringUtils.isStringValid(newFuel.getReceiptImg())) {
            view.invalidImage();
            isValid = false;
        }
        Timber.w("isValid " + isValid + " / " + new Gson().toJson(newFuel));
        if (!isValid) {
            view.invalidForm();
            return;
        }
        // Progress is shown only after validation passes; an invalid form returns earlier without
        // opening the dialog.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.uploadFuel(context, driverId, newFuel, this);
    }

    @Override
    public void archiveFuel(String driverId, final Fuel fuel) {
        // Archiving runs no validation; the fuel is sent as given.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.archiveFuel(context, driverId, fuel, this);
    }

    @Override
    public void onDownloadSuccess(final String fileUrl) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onDownloadSuccess(fileUrl);
            }
        });
    }

    @Override
    public void onDownloadError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onDownloadError();
            }
        });
    }

    @Override
    public void onUploadSuccess(final Fuel fuel) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUploadSuccess(fuel);
            }
        });
    }

    @Override
    public void onUploadError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUploadError();
            }
        });
    }

    @Override
    public void onArchiveSuccess(final Fuel fuel) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onArchiveSuccess(fuel);
            }
        });
    }

    @Override
    public void onArchiveError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onArchiveError();
            }
        });
    }

}
