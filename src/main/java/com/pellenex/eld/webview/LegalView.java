/*
 * Extends BaseView without adding members; WebViewActivity implements it for its presenter.
 */
package com.pellenex.eld.webview;

import com.pellenex.eld.base.BaseView;

public interface LegalView extends BaseView {
}
