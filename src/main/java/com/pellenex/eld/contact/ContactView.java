/*
 * Callbacks the contact presenter drives: the login outcome plus per-field and whole-form
 * validation errors, alongside the progress and connection callbacks inherited from BaseView.
 */
package com.pellenex.eld.contact;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.user.User;

public interface ContactView extends BaseView {

    //if the process of login was a success
    void onLoginSuccess(User user);

    //if the process of login was a error
    void onLoginError(String errorMessage);

    //shows the invalid mail message
    void invalidEmail();

    //shows the password invalid message
    void invalidPass();

    //if any input is invalid
    void invalidForm();
}
