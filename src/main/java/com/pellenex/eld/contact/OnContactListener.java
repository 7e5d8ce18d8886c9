/*
 * Result channel from the interactor to the presenter: one call with the logged-in User on
 * success, or one with an error message on failure.
 */
package com.pellenex.eld.contact;

import com.pellenex.eld.webservice.user.User;

public interface OnContactListener {

    //shows the response to its login when it has been successful
    void onLoginSuccess(User user);

    //method to perfor when the login was not valid
    void onLoginError(String errorMessage);
}
