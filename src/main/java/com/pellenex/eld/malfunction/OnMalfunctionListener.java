/*
 * Callbacks the interactor uses to tell its caller how a report order ended.
 */
package com.pellenex.eld.malfunction;

public interface OnMalfunctionListener {
    void onReportOrderSuccess();
    void onReportOrderError();
}
