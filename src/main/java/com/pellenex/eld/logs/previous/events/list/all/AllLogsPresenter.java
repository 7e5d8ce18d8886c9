/*
 * Extends the event-list presenter, which provides editEvent, with a getList request.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import com.pellenex.eld.logs.previous.events.list.ListEventPresenter;

public interface AllLogsPresenter extends ListEventPresenter {
    void getList();
}
