/*
 * Declares the event-edit operation a presenter offers beyond the base event presenter.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.events.Event;

public interface EditEventPresenter extends EventPresenter {

    void editEvent(Event event, String time, int eventCode, String notes, String sequenceId, String location);

}
