/*
 * Callbacks the presenter uses to show validation failures and reset outcomes on screen.
 */
package com.pellenex.eld.authentication.forgotPass;

import com.pellenex.eld.base.BaseView;

public interface ForgotPassView extends BaseView {

    void invalidEmail();

    void invalidForm();

    void onRetrieveSuccess();

    void onRetrieveError(String message);

}
