/*
 * Tests the EULA step of AccessDongleActivity. On the first start the screen shows a dialog that
 * loads the bundled EULA page. Accepting it stores the flag, refreshes the city table and fills
 * the device spinner; rejecting it finishes the screen. setUp clears the primary user and the
 * cached GeneralPrefManager, then builds the preferences again for this test's application and
 * turns on automatic time in the global settings.
 */
package com.pellenex.eld.authentication.dongle.access;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.pellenex.eld.R;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.user.User;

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
public class AccessDongleActivityTest {

    @Before
    public void setUp() {
        User.setPrimaryUser(null);
        // Clearing the static instance before getDefault means the preferences in use are built
        // for this test's application, not kept from an earlier test.
        GeneralPrefManager.mGeneralPrefManager = null;
        GeneralPrefManager.getDefault(RuntimeEnvironment.getApplication());
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    private boolean eulaAccepted() {
        // getOr(false) treats an unset preference as not accepted, so fresh preferences read
        // false.
        return (Boolean) GeneralPrefManager.getInstance().getBoolean(GeneralPrefManager.KEY_ACCEPT_EULA).getOr(false);
    }

    private AlertDialog eula(AccessDongleActivity activity) throws Exception {
        // read() returns the first byte, so this fails if the asset is missing or empty, before
        // the dialog itself is checked.
        assertTrue(activity.getAssets().open("eula/accept_eula.html").read() > 0);
        AlertDialog dialog = activity.mAlertEula;
        assertTrue(dialog.isShowing());
        assertEquals("file:///android_asset/eula/accept_eula.html",
                shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
        return dialog;
    }

    @Test
    public void acceptingEulaStoresItAndLoadsCityTable() throws Exception {
        AccessDongleActivity activity = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        AlertDialog dialog = eula(activity);
        // The city table starts empty, so a count above zero after acceptance shows that accepting
        // loaded it.
        assertEquals(0, City.count());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls at most 100 times, 100 ms apart (about 10 s), while the old-city flag stays set.
        // Each pass idles the main looper so that posted work can run, and the loop ends as soon
        // as the flag clears.
        for (int i = 0; i < 100 && GeneralPrefManager.getInstance().isOldListCity(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(eulaAccepted());
        assertFalse(dialog.isShowing());
        assertFalse(GeneralPrefManager.getInstance().isOldListCity());
        assertTrue(City.count() > 0);
        // device list: prompt, "no device"
        assertEquals(2, activity.mSpinnerDongle.getCount());
        assertEquals(activity.getString(R.string.choose_device), activity.mSpinnerDongle.getItemAtPosition(0));

        // a later start does not ask again
        AccessDongleActivity again = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        // The second screen reads the acceptance stored above, so it never builds the EULA dialog
        // and the field stays null.
        assertEquals(null, again.mAlertEula);
    }

    @Test
    public void rejectingEulaClosesTheScreen() throws Exception {
        AccessDongleActivity activity = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        eula(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is idled so that the negative button's posted work runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(eulaAccepted());
    }
}
