/*
 * Implements HosRulesInteractor on top of BaseInteractorImpl. getList receives the presenter as an
 * OnHosRulesListener, the callback through which a loaded list or an error reaches it.
 */
package com.pellenex.eld.hos;

import com.pellenex.eld.base.BaseInteractorImpl;

/**
 * Implementation of HosRulesInteractor.
 */


public class HosRulesInteractorImpl extends BaseInteractorImpl implements HosRulesInteractor {

    public static final String TAG = "HosRulesInteractorImpl";

    public static final int BYTES_BUFFER_SIZE = 32768; //(bytes)
    protected int getConnectTimeout() {
        return 5000;
    }

    @Override
    public void getList(final OnHosRulesListener listener) {
    }
}
