/*
 * Vehicle list interactor that reports a 5000 ms connect timeout through getConnectTimeout and
 * exposes a 32768-byte buffer size constant.
 */
package com.pellenex.eld.authentication.vehicle;

import com.pellenex.eld.base.BaseInteractorImpl;

public class SelectVehicleInteractorImpl extends BaseInteractorImpl implements SelectVehicleInteractor {

    public static final String TAG = "SelectVehicleInteractorImpl";
    protected int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }
    /**
     * 5 * 1000 milliseconds is five seconds.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000; // 5s
    public static final int BYTES_BUFFER_SIZE = 32 * 1024; // 32kb

    @Override
    public void getList(final OnSelectVehicleListener listener) {

    }
}
