/*
 * Entry point the screen uses to submit a report order.
 */
package com.pellenex.eld.inspection;

import com.pellenex.eld.webservice.inspection.ReportOrder;

public interface DotInspectionPresenter {

    void reportOrder(ReportOrder reportOrder, final String userToken);

}
