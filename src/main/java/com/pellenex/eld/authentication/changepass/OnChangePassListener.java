/*
 * Result callbacks from the interactor, invoked once per change request.
 */
package com.pellenex.eld.authentication.changepass;

public interface OnChangePassListener {

    void onUpdatePasswordSuccess();

    void onUpdatePasswordError(String message);

}
