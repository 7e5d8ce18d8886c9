/*
 * Runs AccessDongleActivity end to end with a StubDongle already saved as an EldBluetoothDevice.
 * With an install token, the screen starts SyncService, which the test then runs by hand; it waits
 * until vehicles and dongles are stored. Choosing the saved entry and pressing connect must open
 * LoginActivity with the current dongle, current vehicle and connected device all set.
 * ConnectedDongle's teardown closes the link and stops both stubs.
 */
package com.pellenex.eld.authentication.dongle.access;

import static com.pellenex.eld.bluetooth.dongle.DongleLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.orm.SugarRecord;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.dongle.ConnectedDongle;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.bluetooth.dongle.DongleLinkTest;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dongle screen connecting to a stored dongle, with the server and dongle stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDongleScreenTest extends ConnectedDongle {

    @Test
    public void storedDongleWithKnownPinAndVinOpensLogin() throws Exception {
        // The cached preferences are dropped before SignIn.phone so that getDefault builds them on
        // the new application.
        GeneralPrefManager.mGeneralPrefManager = null;
        Application app = SignIn.phone();
        GeneralPrefManager prefs = GeneralPrefManager.getDefault(app);
        SignIn.installToken();
        ((GeneralPrefManager) prefs.getBoolean("key_accept_eula").put(true)).commit();
        // Fine location permission is granted up front so the screen's Bluetooth work is not
        // stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DongleLinkTest.oneTruckData().reset();
        dongle = StubDongle.install();
        // The saved record copies the stub's BluetoothDevice and carries the stub's name as its
        // label, so it shows up in the spinner.
        EldBluetoothDevice stored = new EldBluetoothDevice(dongle.getDevice());
        stored.setLabel(StubDongle.NAME);
        SugarRecord.save(stored);

        AccessDongleActivity screen = Robolectric.buildActivity(AccessDongleActivity.class).setup().get();
        // with an install token the screen gets a mobile token and syncs the carrier's dongles and vehicles
        Intent[] sync = new Intent[1];
        // Started services are only recorded, so the test polls the recorded intents until it
        // finds the one for SyncService.
        await(() -> (sync[0] = shadowOf(app).getNextStartedService()) != null
                && sync[0].getComponent().getClassName().equals(SyncService.class.getName()));
        // Robolectric does not run a started service by itself, so the captured intent is passed
        // to a built SyncService with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, sync[0]).create().startCommand(0, 1);
        await(() -> SugarRecord.count(Vehicle.class) > 0 && SugarRecord.count(Dongle.class) > 0);

        // Position 0 is the choose-device prompt, so position 1 is the saved dongle.
        screen.mSpinnerDongle.setSelection(1);
        screen.mButtonConnect.performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The test never sets a pin, so this value must come from the synced Dongle record for the
        // connected device.
        assertEquals(1234, Dongle.getCurrentDongle().getPin());
        assertEquals(dongle.vin, Vehicle.getCurrentVehicle().getVin());
        assertEquals(StubDongle.ADDRESS, EldBluetoothDevice.getConnectedDevice().getAddress());
    }
}
