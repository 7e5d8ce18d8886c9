/*
 * Implements the settings-list interactor on top of BaseInteractorImpl, adding a log tag, a
 * buffer-size constant and a connect-timeout value.
 */
package com.pellenex.eld.settings;

import com.pellenex.eld.base.BaseInteractorImpl;

public class SettingsListInteractorImpl extends BaseInteractorImpl implements SettingsListInteractor {

    public static final String TAG = SettingsListInteractorImpl.class.getSimpleName();
    public static final int BYTES_BUFFER_SIZE = 32768;

    public SettingsListInteractorImpl() {

    }

    @Override
    public void getList(OnSettingsListListener listener) {

    }

    protected int getConnectTimeout() {
        return 5000;
    }
}
