/*
 * Sends a report order to the server and reports the outcome to a listener.
 */
package com.pellenex.eld.settings.status;

import android.content.Context;

import com.pellenex.eld.webservice.inspection.ReportOrder;

public interface SystemStatusInteractor {
    void reportOrder(Context context, ReportOrder reportOrder, String userToken, OnSystemStatusListener listener);
}
