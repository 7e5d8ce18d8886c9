/*
 * Presenter contract whose single call starts loading the list.
 */
package com.pellenex.eld.authentication.dongle.scan;

public interface ScanPresenter {
    void getList();
}
