/*
 * Callbacks the transfer presenter uses to report note validation, transfer outcome and the
 * follow-up patch fetch.
 */
package com.pellenex.eld.logs.previous.events.list.transfer;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;

import java.util.List;

public interface TransferDriverView extends BaseView {

    void invalidNotes();

    void onTransferSuccess();

    void onTransferError(String message);

    void onFetchPatchEldRecordSuccess(List<Patch> patches);

    void onFetchPatchEldRecordError();

}
