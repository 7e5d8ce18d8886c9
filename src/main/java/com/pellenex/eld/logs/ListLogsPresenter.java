/*
 * Presenter contract for the logs screen; it adds nothing to EventPresenter.
 */
package com.pellenex.eld.logs;

import com.pellenex.eld.events.EventPresenter;

public interface ListLogsPresenter extends EventPresenter {

}
