/*
 * Checks that the login screen offers a dongle update only when the dongle's firmware major
 * version is below the newest version in the StubServer "firmware" table. The single test first
 * connects CommService to a StubDongle over Bluetooth and keeps that link for both rounds. In each
 * round, firmware sets the dongle's major version, asks DongleHelper for the version and waits
 * until TruckData shows it. Then updatePrompts opens a fresh LoginActivity and waits for its two
 * progress dialogs to appear and close. It then returns the update prompts that are still showing.
 * Each round sets the firmware before opening the screen.
 */
package com.pellenex.eld.authentication.dongle;

import static com.pellenex.eld.authentication.SignIn.until;
import static com.pellenex.eld.bluetooth.dongle.DongleLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import br.com.jalnotor.pnd.commlib.CommController.CommType;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.bluetooth.dongle.DongleLinkTest;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's firmware check against the server's latest version, with a connected dongle. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest extends ConnectedDongle {

    /**
     * Telemetry record that firmware polls for the dongle's reply; the test must assign it before
     * the first firmware call, because the await lambda reads it.
     */
    TruckData truck;

    /** The dongle reports its firmware, as the connect step asks it. */
    private void firmware(int major) throws Exception {
        dongle.firmwareMajor = major;
        DongleHelper.getInstance().requestFirmwareVersion();
        // The expected text is built with the same format as the dongle reply, so major 4 and
        // minor 7 give "SW: 04.07". endsWith ignores whatever the version string holds before that
        // part.
        await(() -> truck.getDongleFirmwareVersion().endsWith(String.format("SW: %02d.%02d", major, dongle.firmwareMinor)));
    }

    /** Opens the login screen, waits for its server and firmware checks; returns the screen and the update prompts it showed. */
    private List<AlertDialog> updatePrompts(LoginActivity[] login) throws Exception {
        // ShadowDialog keeps every dialog shown during the test, so dialogs from an earlier
        // LoginActivity are skipped by starting at this count.
        int before = ShadowDialog.getShownDialogs().size();
        // The screen is handed back through the one-element array because the method's return
        // value is already the prompt list.
        login[0] = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<Dialog> shown = new ArrayList<>();
        until(() -> {
            // The shadow list is re-read on every poll, so the copy is cleared first; otherwise
            // earlier polls would leave duplicate entries.
            shown.clear();
            shown.addAll(ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()));
            // one progress for the server status, one for the firmware request, both closed
            return shown.stream().filter(d -> d instanceof MyProgressDialog).count() == 2
                    && shown.stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing());
        });
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog d : shown) {
            // Progress dialogs are excluded by type, and closed dialogs are ignored. Only dialogs
            // whose title equals the update-dongle string count as prompts.
            if (d instanceof AlertDialog && !(d instanceof MyProgressDialog) && d.isShowing()
                    && login[0].getString(R.string.title_update_dongle).equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                prompts.add((AlertDialog) d);
            }
        }
        return prompts;
    }

    @Test
    public void olderFirmwareThanTheServersLatestIsPromptedAndCurrentIsNot() throws Exception {
        SignIn.phone();
        // The version in the first row of the server's firmware table is taken as the latest one.
        int latest = StubServer.get().rows("firmware").get(0).get("version").getAsInt();
        truck = DongleLinkTest.oneTruckData();
        truck.reset();
        dongle = StubDongle.install();
        CommService link = CommService.getInstance();
        link.setBluetoothDevice(dongle.getDevice());
        link.startConnection(CommType.BLUETOOTH);
        // The firmware request below goes over this link, so the test blocks until the Bluetooth
        // connection reports connected.
        await(link::isBtConnected);
        LoginActivity[] login = new LoginActivity[1];

        // With a latest version of 5, the dongle reports 4, and exactly one prompt is expected.
        firmware(latest - 1);
        List<AlertDialog> prompts = updatePrompts(login);
        assertEquals(1, prompts.size());
        prompts.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] store = new Intent[1];
        // getNextStartedActivity consumes one intent per call, so the poll discards other started
        // activities until it finds an ACTION_VIEW intent; it then checks that intent's store
        // address.
        until(() -> (store[0] = shadowOf(login[0]).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(store[0].getAction()));
        assertEquals("https://play.google.com/store/apps/details?id=com.pellenex.eldupgrade", store[0].getDataString());

        // A dongle on the latest version gets no prompt; updatePrompts counts only the dialogs
        // shown after the second screen opens.
        firmware(latest);
        assertTrue(updatePrompts(login).isEmpty());
    }
}
