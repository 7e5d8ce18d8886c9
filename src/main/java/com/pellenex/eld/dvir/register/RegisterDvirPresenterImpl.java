/*
 * Connects a RegisterDvirView to RegisterDvirInteractorImpl and acts as that interactor's
 * listener. Each request clears field errors where it applies, shows a progress dialog and hands
 * itself to the interactor. Each result callback moves onto the Activity's UI thread, forwards the
 * outcome to the view and hides the progress dialog. So every request shows the dialog, and its
 * single callback hides it again.
 */
package com.pellenex.eld.dvir.register;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;

/**
 * Class implementing interactions between interactor and view
 */
public class RegisterDvirPresenterImpl implements RegisterDvirPresenter,
        OnRegisterDvirListener {

    /**
     * All four result callbacks send their work back to this view.
     */
    private RegisterDvirView    view;
    private RegisterDvirInteractor interactor;
    /**
     * Must be an Activity: every callback casts it to run on the UI thread, and any other Context
     * throws ClassCastException.
     */
    private Context             mContext;

    /**
     * Constructor initializing view and interactor
     */
    public RegisterDvirPresenterImpl(Context context, RegisterDvirView view) {
        this.view = view;
        // The interactor is built directly here, so this presenter always uses the real
        // web-service calls.
        this.interactor = new RegisterDvirInteractorImpl();
        this.mContext = context;
    }


    @Override
    public void createInspection(String vinNumber, NewInspection inspection) {
        // Clears field errors left from an earlier attempt on each item before resending, so a
        // retry starts without old error marks.
        for(NewItem newItem: inspection.getListItems()) {
            newItem.setFieldError(null);
        }
        // Shown before the asynchronous call, and hidden only by one of the result callbacks.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);

        interactor.createInspection(vinNumber, inspection, this);
    }

    @Override
    public void reviewInspection(String vinNumber, ReviewInspection inspection) {
        for(NewItem newItem: inspection.getListItems()) {
            newItem.setFieldError(null);
        }
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);

        interactor.reviewInspection(vinNumber, inspection, this);
    }

    @Override
    public void finishInspection(String vinNumber, FinishInspection inspection) {
        for(NewItem newItem: inspection.getListItems()) {
            newItem.setFieldError(null);
        }
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);

        interactor.finishInspection(vinNumber, inspection, this);
    }

    @Override
    public void serverStatus() {
        // No items to reset here; only the progress dialog is shown before the check.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.serverStatus(this);
    }

    @Override
    public void onCreateInspectionSuccess(final Inspection inspection) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCreateInspectionSuccess(inspection);
                view.hideProgress();
            }
        });

    }

    @Override
    public void onCreateInspectionError() {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCreateInspectionError();
                view.hideProgress();
            }
        });

    }

    @Override
    public void onReviewInspectionSuccess(final Inspection inspection) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onReviewInspectionSuccess(inspection);
                view.hideProgress();
            }
        });

    }

    @Override
    public void onReviewInspectionError() {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onReviewInspectionError();
                view.hideProgress();
            }
        });

    }

    @Override
    public void onFinishInspectionSuccess(final Inspection inspection) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onFinishInspectionSuccess(inspection);
                view.hideProgress();
            }
        });

    }

    @Override
    public void onFinishInspectionError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onFinishInspectionError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onServerStatus(final boolean status) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the inspection callbacks, the dialog is hidden before the view is told,
                // so onServerStatus runs with the dialog already dismissed.
                view.hideProgress();
                view.onServerStatus(status);
            }
        });
    }
}
