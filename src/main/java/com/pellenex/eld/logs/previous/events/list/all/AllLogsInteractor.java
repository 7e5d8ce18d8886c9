/*
 * Contract for requesting the list, with the result sent back through the given listener.
 */
package com.pellenex.eld.logs.previous.events.list.all;

public interface AllLogsInteractor {
    void getList(OnAllLogsListener listener);
}
