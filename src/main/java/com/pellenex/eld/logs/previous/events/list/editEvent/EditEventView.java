/*
 * Callbacks a presenter uses to report edit results, patch-fetch outcomes and per-field validation
 * failures to the edit screen.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;

import java.util.List;

public interface EditEventView extends BaseView {

    // Events
    void onEditSuccess();
    /**
     * EditEventPresenterImpl passes an empty string here.
     */
    void onEditError(String date);

    void onFetchPatchEldRecordSuccess(List<Patch> patches);

    void onFetchPatchEldRecordError();

    // Errors
    void invalidForm();
    void invalidLocation();
    void invalidNotes();
    void invalidSequenceID();
}
