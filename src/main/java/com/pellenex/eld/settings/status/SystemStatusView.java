/*
 * Screen callbacks for report-order results, on top of the base view.
 */
package com.pellenex.eld.settings.status;

import com.pellenex.eld.base.BaseView;

public interface SystemStatusView extends BaseView {
    void onReportOrderSuccess();

    void onReportOrderError(String errorMessage);
}
