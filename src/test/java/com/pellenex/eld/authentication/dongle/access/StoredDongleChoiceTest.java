/*
 * Tests AccessDongleActivity on a phone that setUp has already installed with StubServer and whose
 * EULA is accepted. One test checks that starting the screen replaces the install token and starts
 * SyncService, and that the last spinner entry turns the button into Continue and leads to login
 * in no-dongle mode. The other saves a device record, then checks that it is listed by its label
 * and can be deleted from its drop-down row. tearDown stops the server after each test.
 */
package com.pellenex.eld.authentication.dongle.access;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A returning phone (EULA accepted, installed with the server): stored dongles, no dongle, token renewal. */
@RunWith(RobolectricTestRunner.class)
public class StoredDongleChoiceTest {

    /**
     * The token from installation is kept so the renewal test can see the stored value change.
     */
    String installToken;

    @Before
    public void setUp() throws Exception {
        SignIn.phone();
        installToken = SignIn.installToken();
        GeneralPrefManager.getInstance().getBoolean(GeneralPrefManager.KEY_ACCEPT_EULA).put(true).commit();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private String token() {
        // getOr supplies the fallback when the key is unset; the test only needs the stored value
        // to differ from installToken.
        return GeneralPrefManager.getInstance().getString("key_install_token").getOr("");
    }

    @Test
    public void startRenewsTheMobileTokenAndSyncsThenNoDongleContinuesToLogin() throws Exception {
        AccessDongleActivity access = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        // Blocks until the screen has replaced the stored install token with the renewed one.
        until(() -> !token().equals(installToken));
        // The loop drains recorded services until it reaches SyncService. If it runs out, sync is
        // null and the assertion below fails with a NullPointerException.
        Intent sync;
        while ((sync = shadowOf(access).getNextStartedService()) != null && !sync.getComponent().getClassName().equals(SyncService.class.getName())) ;
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        Spinner dongles = access.findViewById(R.id.spinner_dongle);
        // The last entry is the no-device choice, which comes after the prompt and any stored
        // devices.
        dongles.setSelection(dongles.getCount() - 1);
        assertEquals(access.getString(R.string.button_continue), ((TextView) access.findViewById(R.id.connect)).getText().toString());
        access.findViewById(R.id.connect).performClick();
        assertEquals(LoginActivity.class.getName(), next(access).getComponent().getClassName());
        // Continuing with no device must record no-dongle mode before login.
        assertTrue(EldBluetoothDevice.isNoDongle());
    }

    @Test
    public void storedDongleIsListedByLabelAndCanBeDeleted() throws Exception {
        EldBluetoothDevice device = new EldBluetoothDevice();
        device.setLabel("Truck 12");
        device.setAddress("00:11:22:33:44:55");
        device.setName("EZ-ELD-100001");
        SugarRecord.save(device); // as pairing stores it
        AccessDongleActivity access = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        Spinner dongles = access.findViewById(R.id.spinner_dongle);
        // One stored device gives three entries: the prompt at 0, "Truck 12" at 1 and no-device at
        // 2.
        assertEquals(3, dongles.getCount());
        // A null convertView makes the adapter build a fresh row for position 1, so its label view
        // and action button can be used directly.
        View row = dongles.getAdapter().getDropDownView(1, null, dongles);
        assertEquals("Truck 12", ((TextView) row.findViewById(R.id.textview)).getText().toString());

        // The row's action button asks for confirmation, and the positive button of the newest
        // dialog confirms the delete.
        row.findViewById(R.id.spinner_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the success toast before counting, because the delete can finish after the
        // click returns.
        until(() -> access.getString(R.string.message_device_deleted_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, dongles.getCount());
        assertTrue(EldBluetoothDevice.getListDevice().isEmpty());
    }
}
