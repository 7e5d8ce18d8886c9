/*
 * Links AllLogsView to AllLogsInteractorImpl. getList shows dialog-style progress and hands the
 * request to the interactor, with this presenter as the listener. Both callbacks post to the UI
 * thread before touching the view, so they can arrive on any thread. The context must be an
 * Activity, or the casts in the callbacks throw.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.logs.previous.events.list.ListEventPresenterImpl;

import java.util.List;

public class AllLogsPresenterImpl extends ListEventPresenterImpl
        implements AllLogsPresenter, OnAllLogsListener {

    private AllLogsView view;
    private AllLogsInteractor interactor;
    private Context mContext;

    public AllLogsPresenterImpl(Context context, AllLogsView view) {
        super(context, view);
        this.view = view;
        this.interactor = new AllLogsInteractorImpl();

        mContext = context;
    }

    @Override
    public void getList() {
        // Progress is shown before the request starts, and each callback path ends with
        // hideProgress to close it.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    @Override
    public void onListLoaded(final List<String> responseList) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result is passed to the view first, and the progress dialog is closed
                // afterwards.
                view.onListLoaded(responseList);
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
