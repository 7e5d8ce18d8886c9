/*
 * Declares the asynchronous call that submits a report order for an account.
 */
package com.pellenex.eld.malfunction;

import com.pellenex.eld.webservice.inspection.ReportOrder;

public interface MalfunctionInteractor {

    void reportOrder(ReportOrder reportOrder, String accountId,
                     OnMalfunctionListener onMalfunctionListener);
}
