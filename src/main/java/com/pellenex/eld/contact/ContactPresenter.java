/*
 * Contract the contact screen calls to start a login with a user name and password.
 */
package com.pellenex.eld.contact;

public interface ContactPresenter {

    //the login depends on the result, if it has access or not
    void loginEmail(String usr, String pwd);
}
