/*
 * Keeps the LegalView it was built with and its own WebViewInteractorImpl. It is itself the
 * listener type the interactor reports to.
 */
package com.pellenex.eld.webview;

public class WebViewPresenterImpl implements WebViewPresenter, OnLegalFinishedListener  {
    private LegalView view;
    private WebViewInteractor interactor;

    public WebViewPresenterImpl(LegalView view) {
        this.view = view;
        interactor = new WebViewInteractorImpl();
    }

    @Override
    public void getAnythingFromServer() {

    }

    @Override
    public void onAuthError() {

    }
}
