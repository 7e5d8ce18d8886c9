/*
 * These are the screen callbacks for the login flow: one for each validation failure, plus the
 * login result, the server status and a prompt to update the device firmware.
 */
package com.pellenex.eld.authentication.login;

import com.pellenex.eld.authentication.auth.CreateUserTokenView;
import com.pellenex.eld.webservice.user.User;

public interface LoginView extends CreateUserTokenView{
    void invalidForm();
    void invalidLoginName();
    void invalidLoginFirst4Chars();
    void invalidLoginLength();
    @Override
    void invalidPass();
    void onLoginSuccess(User user, boolean online);
    void onLoginError(String message);
    void onServerStatus(boolean isOnline);
    void alertFirmwareUpdate();
}
