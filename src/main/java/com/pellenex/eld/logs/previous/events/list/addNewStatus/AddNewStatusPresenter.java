/*
 * Add-status presenter: start and stop event listening, and submit a status with location and
 * notes.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import com.pellenex.eld.events.EventPresenter;

public interface AddNewStatusPresenter extends EventPresenter {

    void stopActivity();

    void startActivity();

    void addNewStatus(AddNewStatusRequest request, String location, String notes);

}
