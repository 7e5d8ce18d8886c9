/*
 * View callbacks for the send-logs screen, adding form-validation and login-result hooks to
 * BaseView.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.user.User;

public interface SendLogsView extends BaseView {
    void invalidEmail();

    void invalidForm();

    void invalidPass();

    void onLoginError(String message);

    void onLoginSuccess(User user);
}
