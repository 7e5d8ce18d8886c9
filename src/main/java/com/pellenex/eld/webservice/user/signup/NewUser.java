/*
 * Groups the login, the password and the nested person of a sign-up body. The person is created
 * once in the constructor from the type mnemonic and then filled through getPerson.
 */
package com.pellenex.eld.webservice.user.signup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user part of a sign-up request: login, password and person.
 */
public class NewUser implements Serializable {

    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    @SerializedName("person")
    private NewPerson person;

    /**
     * The mnemonic only passes through to NewPerson, which uses it to set the type and to decide
     * whether to add driver data.
     */
    public NewUser(String typeMnemonic) {
        person = new NewPerson(typeMnemonic);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public NewPerson getPerson() {
        return person;
    }
}
