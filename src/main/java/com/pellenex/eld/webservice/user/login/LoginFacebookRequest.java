/*
 * Carries a Facebook access token for login; Gson serializes its single field under the JSON key
 * access_token, and the token is fixed at construction.
 */
package com.pellenex.eld.webservice.user.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Facebook Account login request
 */

public class LoginFacebookRequest implements Serializable{

    @SerializedName("access_token")
    String accessToken;

    public LoginFacebookRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
