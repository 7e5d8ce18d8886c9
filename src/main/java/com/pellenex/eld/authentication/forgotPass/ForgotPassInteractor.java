/*
 * Contract for sending a reset request and reporting its outcome to a listener.
 */
package com.pellenex.eld.authentication.forgotPass;

public interface ForgotPassInteractor {

    void retrievePass(String email, OnForgotPassFinishedListener listener);

}
