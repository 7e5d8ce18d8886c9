/*
 * Receives a reset request's outcome: success, or an error message that may be empty.
 */
package com.pellenex.eld.authentication.forgotPass;

public interface OnForgotPassFinishedListener {

    void onRetrieveSuccess();

    void onRetrieveError(String message);

}
