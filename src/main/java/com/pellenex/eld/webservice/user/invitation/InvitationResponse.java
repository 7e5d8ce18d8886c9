package com.pellenex.eld.webservice.user.invitation;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.user.User;

/**
 * Answer to an invitation key: the person type to sign up as, and the user when one exists.
 */
public class InvitationResponse {

    @SerializedName("type")
    private String type;

    @SerializedName("user")
    private User user;

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }
}
