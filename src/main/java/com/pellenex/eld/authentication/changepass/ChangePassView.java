/*
 * Callbacks the presenter uses to mark invalid fields and to report the outcome of the password
 * change.
 */
package com.pellenex.eld.authentication.changepass;

import com.pellenex.eld.base.BaseView;

public interface ChangePassView extends BaseView {

    void invalidCurrentPass();

    void invalidPassLength();

    void invalidPassCombination();

    void onUpdatePasswordSuccess();

    void onUpdatePasswordError(String message);

}
