/*
 * Presenter contract: getList starts loading the settings list for the view.
 */
package com.pellenex.eld.settings;

public interface SettingsListPresenter {

    void getList();
}
