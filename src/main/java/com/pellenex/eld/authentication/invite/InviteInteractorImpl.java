/*
 * Posts the invite code, device identifiers, device name and install date to the user web service,
 * along with the value from getStringAuth. It reports the parsed InvitationResponse or an error to
 * OnInviteListener. Errors never carry a message: HTTP failures and network failures both pass an
 * empty string.
 */
package com.pellenex.eld.authentication.invite;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.invitation.InvitationRequest;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteInteractorImpl extends BaseInteractorImpl implements InviteInteractor {

    public static final String TAG = "InviteInteractorImpl";

    @Override
    public void invitation(String inviteCode, String id, String deviceKey, String deviceName, String dateInstallUTC, OnInviteListener listener) {
        // The request constructor takes its arguments in a different order from this method: id,
        // deviceKey, dateInstallUTC, inviteCode, deviceName.
        InvitationRequest request = new InvitationRequest(id, deviceKey, dateInstallUTC, inviteCode, deviceName);
        UserAPI api = createAPI("https://api.service.example", UserAPI.class);
        Call<InvitationResponse> call = api.invitation(getStringAuth(), request);
        call.enqueue(new Callback<InvitationResponse>() {
            @Override
            public void onResponse(Call<InvitationResponse> call, Response<InvitationResponse> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onInvitationError("");
                } else {
                    // When present, the user's account list is emptied before the response is
                    // passed on, so the sign-up screen receives the user with no accounts.
                    if (response.body().getUser() != null) {
                        if (response.body().getUser().getAccountsUser() != null) {
                            response.body().getUser().getAccountsUser().clear();
                        }
                    }
                    listener.onInvitationSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<InvitationResponse> call, Throwable t) {
                listener.onInvitationError("");
            }
        });
    }
}
