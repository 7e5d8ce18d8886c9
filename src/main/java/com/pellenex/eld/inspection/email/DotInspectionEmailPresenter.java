/*
 * Declares the presenter call that takes a username and password to log in.
 */
package com.pellenex.eld.inspection.email;

public interface DotInspectionEmailPresenter {
    void loginEmail(String username, String password);
}
