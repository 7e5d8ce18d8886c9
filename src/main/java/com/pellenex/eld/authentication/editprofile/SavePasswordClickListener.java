/*
 * On click, dismisses the activity's dialog, stores the typed password locally, then advances to
 * the next screen, in that order.
 */
package com.pellenex.eld.authentication.editprofile;

import android.view.View;

class SavePasswordClickListener implements View.OnClickListener {

    final EditProfileActivity activity;

    SavePasswordClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissDialog();
        activity.savePassword();
        activity.goToNextScreen();
    }

}
