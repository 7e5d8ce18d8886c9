/*
 * Login outcome callbacks the presenter implements: a user or an error message.
 */
package com.pellenex.eld.inspection.email;

import com.pellenex.eld.webservice.user.User;

public interface OnDotInspectionEmailListener {
    void onLoginSuccess(User user);
    void onLoginError(String message);
}
