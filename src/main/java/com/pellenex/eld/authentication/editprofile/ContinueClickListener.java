/*
 * Closes the edit-profile activity's open dialog and then sends it on to the next screen when the
 * bound view is clicked.
 */
package com.pellenex.eld.authentication.editprofile;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {

    final EditProfileActivity activity;

    ContinueClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        activity.goToNextScreen();
    }

}
