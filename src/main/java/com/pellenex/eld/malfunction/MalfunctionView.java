/*
 * Callbacks through which the presenter reports a report order's success or failure.
 */
package com.pellenex.eld.malfunction;

public interface MalfunctionView {
    void onReportOrderSuccess();
    void onReportOrderError();
}
