/*
 * Declares the login call taking a context, credentials and an outcome listener.
 */
package com.pellenex.eld.inspection.email;

import android.content.Context;

public interface DotInspectionEmailInteractor {
    void loginEmail(Context context, String username, String password, OnDotInspectionEmailListener listener);
}
