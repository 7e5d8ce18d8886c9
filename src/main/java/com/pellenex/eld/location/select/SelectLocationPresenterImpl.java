/*
 * Presenter for location selection that, when built, keeps the given view and context and creates
 * its own interactor; it has no other methods, and both interfaces it implements are empty.
 */
package com.pellenex.eld.location.select;

import android.content.Context;

public class SelectLocationPresenterImpl implements SelectLocationPresenter, OnSelectLocationFinishedListener {

    private SelectLocationView view;
    private SelectLocationInteractor interactor;
    private Context mContext;

    public SelectLocationPresenterImpl(Context context, SelectLocationView view) {
        this.view = view;
        interactor = new SelectLocationInteractorImpl();

        this.mContext = context;
    }

}
