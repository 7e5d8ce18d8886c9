/*
 * Contract the screen calls to start a password reset for an email.
 */
package com.pellenex.eld.authentication.forgotPass;

public interface ForgotPassPresenter {

    void retrievePass(String email);

}
