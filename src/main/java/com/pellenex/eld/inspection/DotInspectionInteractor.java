/*
 * Contract for submitting a report order with a user token and reporting the outcome through a
 * listener.
 */
package com.pellenex.eld.inspection;

import android.content.Context;

import com.pellenex.eld.webservice.inspection.ReportOrder;

public interface DotInspectionInteractor {

     void submitReportOrder(Context context, ReportOrder reportOrder, String userToken, OnDotInspectionListener listener);
}
