package com.pellenex.eld.base;

/**
 * Base of the interactor-to-presenter callbacks that talk to the server.
 */
public interface OnServerResponseListener {
    void onAuthError();
}
