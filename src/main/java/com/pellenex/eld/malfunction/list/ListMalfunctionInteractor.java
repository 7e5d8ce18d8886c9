/*
 * Contract for fetching the malfunction list and reporting back through a listener.
 */
package com.pellenex.eld.malfunction.list;

public interface ListMalfunctionInteractor {
    void getList(OnListMalfunctionListener listener);
}
