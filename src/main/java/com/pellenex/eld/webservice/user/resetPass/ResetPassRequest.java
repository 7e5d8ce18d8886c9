/*
 * Wraps the email address sent in a password reset request, serialized by Gson under the key
 * email.
 */
package com.pellenex.eld.webservice.user.resetPass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResetPassRequest implements Serializable{

    @SerializedName("email")
    String email;

    public ResetPassRequest(String email) {
        this.email = email;
    }
}
