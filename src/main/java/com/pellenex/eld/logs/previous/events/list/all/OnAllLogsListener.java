package com.pellenex.eld.logs.previous.events.list.all;

import java.util.List;

/**
 * Callback pair for loading all logs: exactly one of the two methods is expected per load, the
 * list on success and no detail on failure.
 */
public interface OnAllLogsListener {

    /**
     * Trigger when the list was loaded
     *
     * @param list all logs
     */
    void onListLoaded(List<String> list);

    /**
     * Trigger when error occurs
     */
    void onListError();
}
