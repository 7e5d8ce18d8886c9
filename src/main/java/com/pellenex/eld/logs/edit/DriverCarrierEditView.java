/*
 * Callbacks DriverCarrierEditPresenterImpl invokes on the UI thread: fetched patch transactions or
 * an error, the outcome of a confirm or reject request, and a day whose certification was
 * invalidated.
 */
package com.pellenex.eld.logs.edit;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;

import java.util.List;

public interface DriverCarrierEditView extends BaseView {

    void onFetchPatchTransactionSuccess(List<PatchTransaction> list, String status);

    void onFetchPatchTransactionError(String error);

    void onAssumeOrRejectError(RequestConfirmedOrRejected request);

    void onAssumeOrRejectSuccess(RequestConfirmedOrRejected request);

    void onCertificationInvalidated(String date);
}
