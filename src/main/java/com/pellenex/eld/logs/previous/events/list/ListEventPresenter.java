/*
 * Extends EventPresenter with one call that saves a new comment for an event.
 */
package com.pellenex.eld.logs.previous.events.list;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.events.Event;

public interface ListEventPresenter extends EventPresenter {


    void editEvent(Event event, String comments);

}
