/*
 * Created by AllLogsPresenterImpl, which passes itself to getList as the listener.
 * getConnectTimeout returns 5000, and BYTES_BUFFER_SIZE is 32 × 1024 bytes.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import com.pellenex.eld.base.BaseInteractorImpl;

public class AllLogsInteractorImpl extends BaseInteractorImpl implements AllLogsInteractor {

    public static final String TAG = AllLogsInteractorImpl.class.getSimpleName();
    public static final int BYTES_BUFFER_SIZE = 32 * 1024; // 32K

    protected int getConnectTimeout() {
        return 5000;
    }

    @Override
    public void getList(final OnAllLogsListener listener) {
    }
}
