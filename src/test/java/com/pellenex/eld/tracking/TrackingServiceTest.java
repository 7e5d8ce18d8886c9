/*
 * Runs TrackingService against a stub Bluetooth dongle and the stub server. After the link
 * connects and a driver logs in, the service is created and started, and the test waits for its
 * dongle listener. It then sends an ignition-on event and releases the dongle events. The uploaded
 * tracking row must carry the dongle's VIN and driver 11, and the local pending list must drain.
 */
package com.pellenex.eld.tracking;

import android.app.Application;
import android.content.Intent;

import br.com.jalnotor.pnd.commlib.CommController.CommType;
import br.com.jalnotor.protocol.open.app.Event;

import com.google.gson.JsonObject;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.dongle.ConnectedDongle;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.HosDriver;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.SessionTimoutServiceTest;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.tracking.Tracking;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


import static com.pellenex.eld.session.SessionTimoutServiceTest.until;
import static org.junit.Assert.assertEquals;

/** Tracking as the trip screen starts it for a driver on a dongle: dongle events become uploaded positions. */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest extends ConnectedDongle {

    ServiceController<TrackingService> service;

    @After
    public void stopService() {
        // The null check covers a failure before the service was built.
        if (service != null) service.destroy();
    }


    @Test
    public void dongleEventsAreRecordedAndUploaded() throws Exception {
        GeneralPrefManager.mGeneralPrefManager = null;
        Application app = SignIn.phone();
        SessionTimoutServiceTest.freshHelpers(app);
        // The dongle field comes from ConnectedDongle. The device installed here is the one the
        // link connects to.
        dongle = StubDongle.install();
        CommService link = CommService.getInstance();
        link.setBluetoothDevice(dongle.getDevice());
        link.startConnection(CommType.BLUETOOTH);
        // The wait ensures the Bluetooth link is up before the driver logs in and tracking starts.
        until(link::isBtConnected);
        HosDriver.login("C70H8DAYS");

        SignIn.installToken();
        service = Robolectric.buildService(TrackingService.class, new Intent(app, TrackingService.class)).create();
        service.startCommand(0, 1);
        // the new install token answers on the main thread, where tracking makes its dongle listener
        until(() -> service.get().mMsgListener != null);
        dongle.sendEvent(Event.EVENT_INDEX_IGNITION_ON);
        // The event is sent first and the helper's events are released after, so the listener
        // created above receives it.
        DongleHelper.getInstance().releaseEvents();
        until(() -> !StubServer.get().rows("tracking").isEmpty());

        JsonObject row = StubServer.get().rows("tracking").get(0);
        assertEquals(dongle.vin, row.get("vehicleVin").getAsString());
        assertEquals(11, row.get("driverId").getAsLong());
        // The upload row can appear before the local copy is cleared, so the test waits again for
        // the pending list to empty.
        until(() -> Tracking.getListPendingTracking().isEmpty());
    }
}
