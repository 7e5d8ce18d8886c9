/*
 * Callback pair through which an invitation request reports its response or an error message.
 */
package com.pellenex.eld.authentication.invite;

import com.pellenex.eld.webservice.user.invitation.InvitationResponse;

public interface OnInviteListener {

  void onInvitationSuccess(InvitationResponse invitationResponse);

  void onInvitationError(String error);

}
