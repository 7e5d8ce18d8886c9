package com.pellenex.eld.hos;

import java.util.List;

/**
 * Listener to be used by the activity calling the presenter and interactor.
 */

public interface OnHosRulesListener {
    /**
     * May be called from any thread; the receiver must switch to the UI thread itself.
     */
    void onListLoaded(List<String> list);

    void onListError();
}
