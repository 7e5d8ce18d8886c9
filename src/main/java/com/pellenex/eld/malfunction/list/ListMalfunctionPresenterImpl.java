/*
 * Starts a list load by showing a progress dialog and asking ListMalfunctionInteractorImpl for the
 * list. The result or error is then handed back to the view on the UI thread, and progress is
 * hidden.
 */
package com.pellenex.eld.malfunction.list;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class ListMalfunctionPresenterImpl implements ListMalfunctionPresenter, OnListMalfunctionListener {

    private ListMalfunctionView view;
    private ListMalfunctionInteractor interactor;
    private Context mContext;

    /**
     * context must be an Activity, since both callbacks cast it to post work to the UI thread.
     */
    public ListMalfunctionPresenterImpl(Context context, ListMalfunctionView view) {
        this.view = view;
        this.interactor = new ListMalfunctionInteractorImpl();
        mContext = context;
    }

    @Override
    public void getList() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    @Override
    public void onListLoaded(final List<String> list) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result reaches the view before progress is hidden.
                view.onListLoaded(list);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onListError() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListError();
                view.hideProgress();
            }
        });
    }
}
