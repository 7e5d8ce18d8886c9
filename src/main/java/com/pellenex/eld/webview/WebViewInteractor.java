/*
 * Declares one request that reports its outcome through an OnLegalFinishedListener.
 */
package com.pellenex.eld.webview;

public interface WebViewInteractor {
    void getAnythingFromServer(OnLegalFinishedListener onLegalFinishedListener);
}
