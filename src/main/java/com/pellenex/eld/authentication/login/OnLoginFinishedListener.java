/*
 * These are the results the login interactor reports back: login success and whether it was
 * online, login error text, server reachability, and the latest firmware version or its failure.
 */
package com.pellenex.eld.authentication.login;

import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.webservice.dongle.FirmwareVersion;
import com.pellenex.eld.webservice.user.User;

public interface OnLoginFinishedListener extends  OnCreateUserTokenListener{

    void onLoginSuccess(User user, boolean online);

    void onLoginError(String message);

    void onServerStatus(boolean online);

    void onFirmwareVersionLoaded(FirmwareVersion firmwareVersion);

    void onFirmwareVersionError();
}
