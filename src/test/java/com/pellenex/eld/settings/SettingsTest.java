/*
 * Checks the settings list, the system status screen and the about screen as a signed-in driver
 * sees them. The first test clicks each of the five rows and checks the screen or dialog it opens.
 * The second waits for the server link row to report connected with the last sync time, then
 * checks the Bluetooth, GPS and vehicle rows. The third marks a dongle as present with a set pin
 * and checks the about subtitles. tearDown puts the static no-dongle flag back.
 */
package com.pellenex.eld.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.settings.about.AboutActivity;
import com.pellenex.eld.settings.status.SystemStatusActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings list, system status and about, as a signed-in driver opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class SettingsTest extends SignedInDriver {

    @After
    public void tearDown() {
        // The about test turns the static no-dongle flag off, so it is turned back on to keep
        // other tests on the no-dongle path.
        EldBluetoothDevice.setIsNoDongle(true);
    }

    /**
     * Reads the subtitle of the i-th laid-out row; it fails if fewer rows were laid out.
     */
    static String subtitle(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void eachRowOpensItsScreenOrDialog() {
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).setup().visible().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerview);
        assertEquals(5, rows.getChildCount());

        rows.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile editor is opened with a type extra, which the test expects to be 119.
        assertEquals(119, profile.getIntExtra("type", 0));

        // Rows 1 and 2 open a dialog whose web view loads a bundled HTML page; the positive button
        // closes it, and idling the looper lets the close finish before the next click.
        for (int row = 1; row <= 2; row++) {
            rows.getChildAt(row).findViewById(R.id.layout).performClick();
            AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(terms.isShowing());
            android.webkit.WebView page = terms.findViewById(R.id.webview);
            assertEquals(row == 1 ? "file:///android_asset/eula/mobile_application_eula.html"
                    : "file:///android_asset/eula/mobile_application_privacy_policy.html", shadowOf(page).getLastLoadedUrl());
            terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        rows.getChildAt(3).findViewById(R.id.layout).performClick();
        assertEquals(SystemStatusActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(4).findViewById(R.id.layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemStatusShowsBluetoothGpsServerLinkAndVehicle() throws Exception {
        SystemStatusActivity status = Robolectric.buildActivity(SystemStatusActivity.class).setup().visible().get();
        RecyclerView rows = status.findViewById(R.id.recyclerview);
        String connected = app.getString(R.string.connected), notConnected = app.getString(R.string.not_connected);
        // the server stand-in takes the simulated report order: server and link are up
        String sync = DateUtils.millisToDateString(GeneralPrefManager.getDefault(app).getLong("key_last_sync").getOr(0L), "dd/MM/yyyy hh:mm a");
        // The link row is filled in asynchronously, so the test waits until it reads connected,
        // the sync time and connected.
        until(() -> subtitle(rows, 2).equals(app.getString(R.string.system_status_link_, connected, sync, connected)));
        assertTrue(StubServer.get().rows("reportOrders").get(0).get("simulate").getAsBoolean());
        // With no dongle, the Bluetooth row shows "-" for both values and not connected.
        assertEquals(app.getString(R.string.system_status_bt_status_, "-", "-", notConnected), subtitle(rows, 0));
        assertTrue(subtitle(rows, 1).startsWith(app.getString(R.string.system_status_gps_, "-", "-", "-", "-")));
        // The vehicle row must contain the VIN of the stub server's first vehicle row and end with
        // not connected.
        String vin = StubServer.get().rows("vehicles").get(0).get("vin").getAsString();
        assertTrue(subtitle(rows, 3), subtitle(rows, 3).contains(vin));
        assertTrue(subtitle(rows, 3).endsWith(notConnected));
    }

    @Test
    public void aboutShowsVersionAndWithADongleItsFirmwareAndPin() {
        // Dongle present and pin 4321, so the about list shows firmware and pin rows.
        EldBluetoothDevice.setIsNoDongle(false);
        TruckData.getInstance().setPin(4321);
        RecyclerView rows = Robolectric.buildActivity(AboutActivity.class).setup().visible().get().findViewById(R.id.recyclerview);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) all.append(subtitle(rows, i)).append(';');
        // The version, the dongle firmware and the pin must appear as three consecutive subtitles,
        // in this order.
        assertTrue(all.toString(), all.toString().contains("1.2.2 (218);" + TruckData.getInstance().getDongleFirmwareVersion() + ";4321;"));
    }
}
