/*
 * WebViewInteractor used by WebViewPresenterImpl; its request method returns without calling the
 * listener.
 */
package com.pellenex.eld.webview;

public class WebViewInteractorImpl implements WebViewInteractor {
    public static final String TAG = "LegalInteractorImpl";

    @Override
    public void getAnythingFromServer(OnLegalFinishedListener onLegalFinishedListener) {

    }
}
