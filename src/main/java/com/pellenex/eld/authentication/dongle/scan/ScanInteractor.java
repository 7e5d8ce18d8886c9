/*
 * Contract for fetching a list and reporting back through an OnScanListener.
 */
package com.pellenex.eld.authentication.dongle.scan;

public interface ScanInteractor {
    void getList(
            OnScanListener onSearchListener);
}
