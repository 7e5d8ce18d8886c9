/*
 * Contract for loading the settings list; getList reports back through the listener it is given.
 */
package com.pellenex.eld.settings;

public interface SettingsListInteractor {

    void getList(OnSettingsListListener listener);
}
