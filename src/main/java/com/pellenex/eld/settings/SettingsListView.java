/*
 * View callbacks that the presenter calls on the UI thread with the loaded list or an error.
 */
package com.pellenex.eld.settings;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface SettingsListView extends BaseView {

    void onListLoaded(List<String> list);

    void onListError();
}
