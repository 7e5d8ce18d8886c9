/*
 * Callbacks a presenter uses to report note validation failures and the outcome of an event edit.
 */
package com.pellenex.eld.logs.previous.events.list;

import com.pellenex.eld.base.BaseView;

public interface ListEventView extends BaseView {
    void invalidNotes();

    void invalidForm();

    void onEditSuccess();

    void onEditError(String message);


}
