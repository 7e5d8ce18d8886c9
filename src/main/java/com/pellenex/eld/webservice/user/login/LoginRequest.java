/*
 * Holds the credentials sent for an app login, which Gson serializes as login and password; the
 * constructor sets both, and setters can replace them.
 */
package com.pellenex.eld.webservice.user.login;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * App login request
 */
@Table
public class LoginRequest implements Serializable {

    @SerializedName("login")
    String login;

    /**
     * The Java name differs from the JSON key, so the payload key is password.
     */
    @SerializedName("password")
    String pass;

    public LoginRequest(String login, String pass) {
        this.login = login;
        this.pass = pass;
    }

    /**
     * Replaces the login value sent as "login".
     */
    public void setLogin(String login) {
        this.login = login;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
