/*
 * Interactor for the malfunction list, built on BaseInteractorImpl with its own connect timeout.
 */
package com.pellenex.eld.malfunction.list;

import com.pellenex.eld.base.BaseInteractorImpl;

public class ListMalfunctionInteractorImpl extends BaseInteractorImpl implements ListMalfunctionInteractor{

    public static final String TAG = "ListMalfunctionInteractorImpl";
    /**
     * Buffer size of 32 × 1024 = 32768 bytes.
     */
    public static final int BYTES_BUFFER_SIZE = 32 * 1024;

    protected int getConnectTimeout(){
        return 5000;
    }

    @Override
    public void getList(final OnListMalfunctionListener listener) {

    }

}
