/*
 * Declares login-side operations: credential login, offline login, server status and firmware
 * checks, plus inherited user-token creation.
 */
package com.pellenex.eld.authentication.login;

import com.pellenex.eld.authentication.auth.CreateUserTokenInteractor;

public interface LoginInteractor extends CreateUserTokenInteractor {

  void login(String payload, String pass);

  void serverStatus();

  void offlineLogin(String user, String pass);

  void checkFirmwareVersion();
}
