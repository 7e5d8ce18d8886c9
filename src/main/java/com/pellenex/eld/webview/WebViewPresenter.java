/*
 * Declares the single request a web view presenter exposes to its view.
 */
package com.pellenex.eld.webview;

public interface WebViewPresenter {
    void getAnythingFromServer();
}
