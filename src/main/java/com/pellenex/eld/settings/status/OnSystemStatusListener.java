/*
 * Callbacks reporting the outcome of a report-order request to the server.
 */
package com.pellenex.eld.settings.status;

public interface OnSystemStatusListener {
    void onReportOrderSuccess();

    void onReportOrderError(String errorMessage);

    void onConnectionFailed();
}
