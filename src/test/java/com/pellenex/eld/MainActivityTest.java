/*
 * Checks where MainActivity sends the user at launch: it must finish itself and start dongle
 * access unless both a primary user and a current account are set, in which case it opens
 * HomeActivity. Each test starts from a rebuilt preferences singleton and no user, account or
 * partner.
 */
package com.pellenex.eld;

import android.content.Intent;

import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearSession() {
        // Clearing the static instance before getDefault makes getInstance return a manager built
        // afresh for this test's application.
        GeneralPrefManager.mGeneralPrefManager = null;
        GeneralPrefManager.getDefault(RuntimeEnvironment.getApplication());
        User.setPrimaryUser(null);
        Account.setCurrentAccount(null);
        Account.setCurrentPartner(null);
    }

    /**
     * Launches MainActivity through setup, requires it to finish, and returns the class name of
     * the activity it started.
     */
    private String route() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutPrimaryUserOpensDongleAccess() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ELDApplication);
        GeneralPrefManager pref = GeneralPrefManager.getInstance();
        assertEquals(AccessDongleActivity.class.getName(), route());
        assertFalse(pref.getString(GeneralPrefManager.KEY_LAST_ACCESS).getOr("").isEmpty());
    }

    @Test
    public void homeNeedsPrimaryUserAndCurrentAccount() {
        User user = new User();
        user.setId(7);
        user.setLogged(true);
        user.setForeground(true);
        User.setPrimaryUser(user);
        // A logged-in foreground user alone is not enough; without a current account launch still
        // goes to dongle access.
        assertEquals(AccessDongleActivity.class.getName(), route());

        Account account = new Account();
        account.setId(3);
        Account.setCurrentAccount(account);
        assertEquals(HomeActivity.class.getName(), route());
    }
}
