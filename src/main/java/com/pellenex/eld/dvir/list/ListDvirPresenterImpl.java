/*
 * Connects ListDvirActivity to ListDvirInteractorImpl. Each request first shows the swipe
 * progress, then hands this presenter to the interactor as its OnListDvirListener. Every callback
 * is re-posted to the UI thread through runOnUiThread, so the Context passed in must be an
 * Activity or the cast fails. Loaded and error results each end with hideProgress.
 */
package com.pellenex.eld.dvir.list;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;

import java.util.List;

public class ListDvirPresenterImpl implements ListDvirPresenter, OnListDvirListener {

    private Context mContext;
    private ListDvirView view;
    private ListDvirInteractor interactor;

    public ListDvirPresenterImpl(Context context, ListDvirView v) {
        view = v;
        interactor = new ListDvirInteractorImpl();
        mContext = context;
    }

    @Override
    public void getListInspection(String userToken, String vin) {
        view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        interactor.getListInspection(mContext, userToken, vin, this);
    }

    @Override
    public void getListDefect(String userToken) {
        view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        // Defects start with the version lookup, and the interactor then chains into
        // getListDefects.
        interactor.getDvirVersion(userToken, this);
    }

    @Override
    public void onInspectionsLoaded(ResponseInspect responseInspect) {
        final ResponseInspect inspect = responseInspect;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onInspectionsLoaded(inspect);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onInspectionsError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onInspectionsError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onDefectsLoaded(List<Defect> defectList) {
        final List<Defect> defects = defectList;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onDefectsLoaded(defects);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onDefectsError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onDefectsError();
                view.hideProgress();
            }
        });
    }

    /**
     * hideProgress runs first, then onConnectionFailed switches the empty view to the
     * no-connection type and shows a toast. The interactor calls this after the matching error
     * callback, so the no-connection view replaces the one updateAdapter set.
     */
    @Override
    public void onConnectionError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onConnectionFailed();
            }
        });
    }
}
