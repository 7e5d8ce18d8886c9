/*
 * Callbacks through which the presenter reports validation failures, progress and the final
 * result.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import com.pellenex.eld.base.BaseView;

public interface AddNewStatusView extends BaseView {

    void onAddNewStatusSuccess();

    void invalidLocation();

    void invalidNotes();

    void invalidForm();

    void onAddNewStatusError(String errorMessage);
}
