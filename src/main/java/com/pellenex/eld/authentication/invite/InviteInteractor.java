/*
 * Contract for submitting an invite code with device details and reporting the result.
 */
package com.pellenex.eld.authentication.invite;

public interface InviteInteractor {

    void invitation(String inviteCode, String id, String deviceKey, String deviceName, String dateInstallUTC, OnInviteListener listener);

}
