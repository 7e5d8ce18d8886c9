package com.pellenex.eld.webservice.user.edit;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.user.signup.NewUser;

/**
 * The user part of an edit request: a sign-up user that also names the user's id.
 */
public class EditUser extends NewUser {

    @SerializedName("id")
    private long id;

    public EditUser(String typeMnemonic) {
        super(typeMnemonic);
    }

    public void setId(long id) {
        this.id = id;
    }
}
