/*
 * Callbacks the DVIR register screen receives from its presenter: success with the returned
 * Inspection, or a bare error, for each of create, review and finish, plus the server status
 * result.
 */
package com.pellenex.eld.dvir.register;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;

/**
 * Interface that hold abstract methods names that will be used by Presenter and implemented by View
 */
public interface RegisterDvirView extends BaseView {

    void onCreateInspectionSuccess(final Inspection inspection);

    void onCreateInspectionError();

    void onReviewInspectionSuccess(final Inspection inspection);

    void onReviewInspectionError();

    void onFinishInspectionSuccess(final Inspection inspection);

    void onFinishInspectionError();


    /**
     * true only when the status request returned HTTP 200; false on any other code or a failure.
     */
    void onServerStatus(boolean status);

}
