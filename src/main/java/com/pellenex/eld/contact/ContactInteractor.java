/*
 * Contract for checking a user's email and password and reporting to an OnContactListener.
 */
package com.pellenex.eld.contact;

import android.content.Context;

public interface ContactInteractor {

    //checks the correct login
    void loginEmail(Context context, String usr, String pwd, OnContactListener listener);
}
