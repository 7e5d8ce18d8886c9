/*
 * Callbacks to the previous-logs screen for loaded day totals and refreshed logs.
 */
package com.pellenex.eld.logs.previous;

import com.pellenex.eld.base.BaseView;

import java.util.Map;

public interface PreviousLogsView extends BaseView {
    void onLogDaysLoaded(Map<String, String> map);
    void onLogsUpdated();
}
