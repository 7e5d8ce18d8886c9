/*
 * Screen callbacks for the three outcomes of submitting a report order.
 */
package com.pellenex.eld.inspection;

import com.pellenex.eld.base.BaseView;

public interface DotInspectionView extends BaseView {

    void onReportOrderSuccess();

    void onReportOrderError(String message);

    void showConnectionAlert();
}
