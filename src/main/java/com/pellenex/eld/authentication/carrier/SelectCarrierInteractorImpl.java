/*
 * Carrier-list interactor built on BaseInteractorImpl, with a 32 KiB buffer size constant and a
 * 5000 ms connect timeout.
 */
package com.pellenex.eld.authentication.carrier;

import com.pellenex.eld.base.BaseInteractorImpl;

public class SelectCarrierInteractorImpl extends BaseInteractorImpl implements SelectCarrierInteractor {

    /**
     * Constants
     */
    public static final String TAG = "SelectCarrierInteractorImpl";
    public static final int BYTES_BUFFER_SIZE = 32768; // 32 * 1024

    protected int getConnectTimeout() {
        return 5000; // 5000 ms
    }

    @Override
    public void getList(OnSelectCarrierListener listener) {

    }


}
