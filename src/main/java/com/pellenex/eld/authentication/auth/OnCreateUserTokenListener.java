/*
 * Callbacks from the interactor, with one success and one error method for each token request.
 */
package com.pellenex.eld.authentication.auth;

public interface OnCreateUserTokenListener {

    void onCreateUserTokenSuccess(String token);
    void onCreateUserTokenError(String msg);

    void onCreateMobileTokenSuccess(String msg);
    void onCreateMobileTokenError(String msg);
}
