/*
 * Contract the invite screen calls with the key, device id, device key and install date.
 */
package com.pellenex.eld.authentication.invite;

public interface InvitePresenter {

    void invitation(String inviteCode, String id, String deviceKey, String dateInstallUTC);

}
