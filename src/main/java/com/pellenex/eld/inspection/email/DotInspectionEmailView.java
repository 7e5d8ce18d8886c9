/*
 * Extends BaseView with the callbacks the presenter uses for validation failures and login
 * results.
 */
package com.pellenex.eld.inspection.email;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.user.User;

public interface DotInspectionEmailView extends BaseView {
    void invalidEmail();
    void invalidPass();
    void invalidForm();
    void onLoginSuccess(User user);
    void onLoginError(String message);
}
