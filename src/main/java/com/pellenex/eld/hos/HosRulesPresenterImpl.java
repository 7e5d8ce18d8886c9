/*
 * Connects HosRulesView and HosRulesInteractor. getList shows the progress dialog and hands this
 * presenter to the interactor as its listener. Both callbacks post to the activity's UI thread, so
 * the view is touched only there, whichever thread the interactor calls back from. The view
 * receives the result before progress is hidden, and the context must be an Activity for the
 * casts.
 */
package com.pellenex.eld.hos;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

/**
 * Implementation of HosRulesPresenter.
 */

public class HosRulesPresenterImpl implements HosRulesPresenter, OnHosRulesListener {

    private HosRulesView view;
    private HosRulesInteractor interactor;
    private Context mContext;

    public HosRulesPresenterImpl(Context context, HosRulesView view) {
        this.view = view;
        interactor = new HosRulesInteractorImpl();
        this.mContext = context;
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
