/*
 * Carries the email address for a new password request under the JSON key email; the constructor
 * sets it, and setEmail can replace it.
 */
package com.pellenex.eld.webservice.user.resetPass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * new password request
 */
public class ResetPassUserRequest implements Serializable{

    @SerializedName("email")
    String email;

    public ResetPassUserRequest(String email) {
        this.email = email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
