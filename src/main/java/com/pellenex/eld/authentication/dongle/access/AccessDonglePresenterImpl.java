/*
 * Presenter that stores the context, the view and a new AccessDongleInteractorImpl, and takes the
 * listener role. It defines no methods, and the activity here drives connections through
 * ConnectDonglePresenter instead.
 */
package com.pellenex.eld.authentication.dongle.access;

import android.content.Context;

public class AccessDonglePresenterImpl implements AccessDonglePresenter, OnAccessDongleListener {

    private AccessDongleView view;
    private AccessDongleInteractor interactor;
    private Context context;

    public AccessDonglePresenterImpl(Context context, AccessDongleView view) {
        this.view = view;
        this.interactor = new AccessDongleInteractorImpl();
        this.context = context;
    }

}
