/*
 * Presents the carrier list: getList raises a progress dialog on the view and asks the interactor,
 * which answers through this object's listener methods. Both answers are posted to the UI thread,
 * passed to the view, and then the progress is hidden, so the context given must be an Activity.
 */
package com.pellenex.eld.authentication.carrier;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class SelectCarrierPresenterImpl  implements SelectCarrierPresenter, OnSelectCarrierListener {

    private SelectCarrierView view;
    private SelectCarrierInteractor interactor;

    private Context mContext;

    public SelectCarrierPresenterImpl(Context context, SelectCarrierView view) {
        this.view = view;
        this.interactor = new SelectCarrierInteractorImpl();
        mContext = context;
    }

    @Override
    public void getList() {
        // Progress is shown before the request, so the progress is hidden even if the answer comes
        // back at once.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getList(this);
    }

    @Override
    public void onListLoaded(final List<String> list) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI code goes here
                SelectCarrierPresenterImpl.this.view.onListLoaded(list);
                SelectCarrierPresenterImpl.this.view.hideProgress();
            }
        });
    }

    @Override
    public void onListError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI code goes here
                SelectCarrierPresenterImpl.this.view.onListError();
                SelectCarrierPresenterImpl.this.view.hideProgress();
            }
        });
    }
}
