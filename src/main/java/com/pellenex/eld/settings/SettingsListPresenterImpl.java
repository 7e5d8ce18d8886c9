/*
 * Links a SettingsListView to its interactor. getList shows a progress dialog and passes this
 * object to the interactor as its listener. The two callbacks then deliver either the list or an
 * error to the view and hide the progress.
 */
package com.pellenex.eld.settings;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class SettingsListPresenterImpl implements SettingsListPresenter, OnSettingsListListener {

    private SettingsListView view;
    private SettingsListInteractor interactor;

    private Context mContext;

    /**
     * context must be an Activity, because both callbacks cast it to post onto the UI thread; any
     * other Context fails with ClassCastException.
     */
    public SettingsListPresenterImpl(Context context, SettingsListView view) {
        this.view = view;
        this.interactor = new SettingsListInteractorImpl();
        this.mContext = context;
    }

    @Override
    public void getList() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    /**
     * Posted with runOnUiThread so the interactor may report from a worker thread. The view gets
     * the data before the progress is hidden.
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
