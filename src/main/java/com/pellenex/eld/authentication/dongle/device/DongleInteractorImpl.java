/*
 * Implements DongleInteractor on BaseInteractorImpl; DonglePresenterImpl creates one and passes
 * itself as the listener.
 */
package com.pellenex.eld.authentication.dongle.device;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;

public class DongleInteractorImpl extends BaseInteractorImpl implements DongleInteractor {

    public static final String TAG = "PairInteractorImpl";

    @Override
    public void connectDongle(Context context, String mac, String pin, OnDongleListener listener) {

    }
}
