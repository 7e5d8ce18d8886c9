/*
 * Presenter that shows a progress dialog, asks the interactor for a list, and passes the result or
 * error back to the view on the UI thread, then hides progress. The context must be an Activity,
 * because both callbacks cast it to post to the main thread.
 */
package com.pellenex.eld.authentication.dongle.scan;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class ScanPresenterImpl implements ScanPresenter, OnScanListener {

    private ScanView view;
    private ScanInteractor interactor;
    private Context mContext;

    public ScanPresenterImpl(Context context, ScanView view) {
        this.view = view;
        interactor = new ScanInteractorImpl();
        mContext = context;
    }

    @Override
    public void getList() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    @Override
    public void onListLoaded(final List<String> list) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListLoaded(list);
                // In both outcomes, progress is hidden only after the view has handled the
                // callback.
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
