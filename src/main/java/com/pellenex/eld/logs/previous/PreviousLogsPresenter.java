/*
 * Event presenter that can also load per-day worked totals for the list.
 */
package com.pellenex.eld.logs.previous;

import com.pellenex.eld.events.EventPresenter;

public interface PreviousLogsPresenter extends EventPresenter {

    void loadMapDays();

}
