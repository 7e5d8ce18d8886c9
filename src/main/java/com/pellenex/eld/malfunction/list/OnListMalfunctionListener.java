/*
 * Callbacks an interactor uses to deliver a list of strings or an error.
 */
package com.pellenex.eld.malfunction.list;

import java.util.List;

public interface OnListMalfunctionListener {
    void onListLoaded(List<String> eventList);
    void onListError();
}
