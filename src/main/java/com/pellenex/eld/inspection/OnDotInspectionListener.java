/*
 * Outcomes the interactor reports after trying to submit a report order.
 */
package com.pellenex.eld.inspection;

public interface OnDotInspectionListener {


    void onReportOrderSuccess();

    void onReportOrderError(String message);

    void onReportOrderErrorConnection();
}
