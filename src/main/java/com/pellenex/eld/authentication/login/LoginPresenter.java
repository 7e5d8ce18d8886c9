/*
 * These are the actions the login screen can request: login, the server status check and the
 * firmware version check, plus the inherited token creation.
 */
package com.pellenex.eld.authentication.login;

import com.pellenex.eld.authentication.auth.CreateUserTokenPresenter;

public interface LoginPresenter extends CreateUserTokenPresenter {

    void login(String username, String pass);

    void checkFirmwareVersion();

    void serverStatus();
}
