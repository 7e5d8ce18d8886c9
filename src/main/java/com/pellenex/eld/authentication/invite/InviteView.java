/*
 * View contract for the invitation screen: a successful invitation response, an error string, or
 * an invalid key.
 */
package com.pellenex.eld.authentication.invite;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;

public interface InviteView extends BaseView {

  void onInvitationSuccess(InvitationResponse invitationResponse);

  void onInvitationError(String authorizationKey);

  void invalidKey();

}
