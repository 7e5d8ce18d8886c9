/*
 * Callbacks the unidentified-event presenter calls on the UI thread to deliver listed events,
 * assume or reject outcomes and certification invalidation.
 */
package com.pellenex.eld.logs.unidentified;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

import java.util.List;

public interface ListUnidentifiedEventView extends BaseView {
    void onFetchUnidentifiedEventsToAccept(List<PatchTransaction> transactionList, List<UnidentifiedEvent> unidentifiedEvents);
    void onCertificationInvalidated(String date);
    /**
     * Receives the created transaction's state mnemonic; the error variant gets the failed
     * transaction's mnemonic.
     */
    void onAssumeOrRejectUnidentifiedSuccess(String history);
    void onAssumeOrRejectUnidentifiedError(String history);
    void onAssumeOrRejectSuccess(RequestConfirmedOrRejected requestConfirmedOrRejected);
    void onAssumeOrRejectError(RequestConfirmedOrRejected requestConfirmedOrRejected);
}
