/*
 * Callbacks that the logs screens receive from a patch-transaction fetch: either the fetched list
 * together with the requested transaction type, or an error message.
 */
package com.pellenex.eld.logs;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;

import java.util.List;

public interface ListLogsView extends BaseView {
    void onFetchPatchTransactionSuccess(List<PatchTransaction> listPatchTransaction, String transactionType);
    void onFetchPatchTransactionError(String message);
}
