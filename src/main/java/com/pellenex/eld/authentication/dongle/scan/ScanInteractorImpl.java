/*
 * Interactor that ScanPresenterImpl creates for list fetches; it extends the shared base
 * interactor and defines a 5000-millisecond connect timeout.
 */
package com.pellenex.eld.authentication.dongle.scan;

import com.pellenex.eld.base.BaseInteractorImpl;

public class ScanInteractorImpl extends BaseInteractorImpl implements ScanInteractor {

    public static final String TAG = "PairListInteractorImpl";
    public static final int BYTES_BUFFER_SIZE = 32768;

    protected int getConnectTimeout() {
        return 5000;
    }

    @Override
    public void getList(final OnScanListener onSearchListener) {
    }
}
