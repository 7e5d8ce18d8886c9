/*
 * Starts a report order request for the status screen.
 */
package com.pellenex.eld.settings.status;

public interface SystemStatusPresenter {
    void reportOrder();
}
