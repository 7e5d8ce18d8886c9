package com.pellenex.eld.authentication.dongle.device;

import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.dongle.ConnectedDongle;
import com.pellenex.eld.authentication.dongle.scan.ScanActivity;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleLinkTest;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pairing a new dongle: scan, pick it, label it, the phone bonds with it, and the app connects and signs it in. */
@RunWith(RobolectricTestRunner.class)
public class PairDongleTest extends ConnectedDongle {

    /**
     * The test itself hands each started intent to the next screen it builds; it runs the scanner
     * while the pair screen is stopped and sends the scanner's result back with receiveResult.
     * After the label is confirmed it simulates the bond and the bond-state broadcast, and expects
     * a Bluetooth connection and the login screen.
     */
    @Test
    public void scannedDongleIsPairedStoredAndConnected() throws Exception {
        Application app = SignIn.phone();
        SignIn.installToken();
        // Location permission and the stub dongle are set up before any screen starts.
        SignIn.sync(); // the carrier's dongles and vehicles, as the dongle screen syncs them
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DongleLinkTest.oneTruckData().reset();
        dongle = StubDongle.install();
        BluetoothDevice device = dongle.getDevice();
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE); // in range, never paired

        // the pair screen opens the scanner, which lists the dongle it hears
        ActivityController<DongleActivity> controller = Robolectric.buildActivity(DongleActivity.class).setup();
        DongleActivity pair = controller.get();
        // The pair screen must start the scanner at once; next returns the intent it started.
        Intent scan = next(pair);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The pair screen is paused and stopped while the scanner is in front; restart().resume()
        // brings it back after the result arrives.
        controller.pause().stop();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        RecyclerView list = scanner.findViewById(R.id.recyclerview);
        // The scanner must list exactly one device, the stub dongle, before it is tapped.
        until(() -> list.getAdapter().getItemCount() == 1);
        SignIn.tap(list, StubDongle.NAME);
        assertTrue(scanner.isFinishing());
        // Passing the original scan intent lets Robolectric match the result to the request the
        // pair screen made.
        shadowOf(pair).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        controller.restart().resume();
        // The pair screen shows the name and address of the device picked from the scanner's
        // result.
        assertEquals(StubDongle.NAME, SignIn.text(pair, R.id.deviceName));
        assertEquals(StubDongle.ADDRESS, SignIn.text(pair, R.id.deviceNumber));

        // labelled and confirmed, it is stored and the phone asks to bond
        shadowOf(device).setCreatedBond(true); // the user accepts the system's pairing request
        // setCreatedBond(true) above makes the bond request succeed, and it must be set before the
        // confirmation below triggers that request.
        SignIn.type(pair, R.id.labelDevice, "Truck 7");
        pair.findViewById(R.id.ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed device is read back from the stored list, and its label, name and address
        // must all match.
        EldBluetoothDevice stored = EldBluetoothDevice.getListDevice().get(0);
        assertEquals("Truck 7", stored.getLabel());
        assertEquals(StubDongle.NAME, stored.getName());
        assertEquals(StubDongle.ADDRESS, stored.getAddress());
        // Polled, because the bond request can happen after the dialog click returns.
        until(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);

        // the system reports the bond (Robolectric's createBond sends nothing)
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        // After the bond broadcast, the pair screen must have connected and started the login
        // screen.
        assertEquals(LoginActivity.class.getName(), next(pair).getComponent().getClassName());
        assertTrue(CommService.getInstance().isBtConnected());
        assertEquals(StubDongle.ADDRESS, EldBluetoothDevice.getConnectedDevice().getAddress());
    }
}
