/*
 * Callbacks through which the DVIR screen learns whether the server is available and whether
 * creating, reviewing or finishing an inspection succeeded or failed.
 */
package com.pellenex.eld.dvir.register;

import com.pellenex.eld.webservice.dvir.inspections.Inspection;

public interface OnRegisterDvirListener {
    void onServerStatus(boolean isAvailable);

    void onCreateInspectionSuccess(Inspection inspection);

    void onCreateInspectionError();

    void onReviewInspectionSuccess(Inspection inspection);

    void onReviewInspectionError();

    void onFinishInspectionSuccess(Inspection inspection);

    void onFinishInspectionError();
}
