/*
 * Extends OnServerResponseListener without adding members; WebViewPresenterImpl implements it as a
 * callback.
 */
package com.pellenex.eld.webview;

import com.pellenex.eld.base.OnServerResponseListener;

public interface OnLegalFinishedListener extends OnServerResponseListener {
}
