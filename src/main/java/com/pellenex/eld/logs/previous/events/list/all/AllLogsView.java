package com.pellenex.eld.logs.previous.events.list.all;

import com.pellenex.eld.logs.previous.events.list.ListEventView;

import java.util.List;

/**
 * View for the list of all logs; it repeats the callbacks of OnAllLogsListener so the screen can
 * receive them directly.
 */
public interface AllLogsView extends ListEventView {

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
