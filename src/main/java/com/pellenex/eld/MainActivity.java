/*
 * Acts as the launch screen. It records the last-access time in UTC and clears the syncing flag.
 * It then forwards to HomeActivity when a primary user and a current account exist, otherwise to
 * AccessDongleActivity, and closes itself.
 */
package com.pellenex.eld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Connectivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import timber.log.Timber;

/**
 * MainActivity is responsible to check if User & Account are associated to the primary user if so
 * go to the Home else go to the AccessDongle screen
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GeneralPrefManager pref = GeneralPrefManager.getDefault(this);

        final String format = "yyyy-MM-dd'T'HH:mm:ss";
        String currDate = DateUtils.getCurrentDateAsString(format, "UTC");
        pref.getString("key_last_access")
                .put(currDate).commit();

        Timber.d("ConnectionInfo: " + Connectivity.getConnectionInfo(this));
        // Resets the flag on every launch, so a value left over from an earlier run does not carry
        // over.
        pref.getBoolean("key_is_syncing").put(false).commit();

        goToAccessDongle();
    }

    private void goToAccessDongle() {
        Intent intent = null;

        // Both conditions must hold. An account id of -1 sends the user to AccessDongleActivity
        // even when a primary user exists.
        if (User.getPrimaryUser() != null && Account.getCurrentAccountId() != -1) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, AccessDongleActivity.class);
        }

        startActivity(intent);
        // Removes this activity from the back stack, so pressing back from the next screen does
        // not return here.
        finish();
    }
}
