/*
 * Receives a login reply from the JSON keys user, error and messages; with no setters, its fields
 * are filled only by deserialization, and an absent key leaves its getter returning null.
 */
package com.pellenex.eld.webservice.user.login;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.user.User;

import java.io.Serializable;

/**
 * App login response
 */
public class LoginResponse implements Serializable {

    @SerializedName("user")
    private User user;

    @SerializedName("error")
    private String error;

    @SerializedName("messages")
    private String[] messages;

    public User getUser() {
        return user;
    }

    public String getError() {
        return error;
    }

    public String[] getMessages() {
        return messages;
    }
}
