/*
 * Contract for moving a logged event to a new co-driver with a user note.
 */
package com.pellenex.eld.logs.previous.events.list.transfer;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.events.Event;

public interface TransferDriverPresenter extends EventPresenter {

    void transferEvent(Event event, String newCoDriver, String userNote);

}
