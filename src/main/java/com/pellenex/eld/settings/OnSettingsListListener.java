/*
 * Callback for a list of strings that has loaded, or for a failed load.
 */
package com.pellenex.eld.settings;

import java.util.List;

public interface OnSettingsListListener {
    void onListLoaded(List<String> contentList);
    void onListError();
}
