/*
 * Checks that an existing driver, after logging in without a dongle and syncing, can pick a
 * carrier, a vehicle and trip details and reach home, and that each choice is stored. The install
 * token is created before the login, and the login's next intent is taken before the sync runs.
 * Each later screen is opened from the intent its predecessor started.
 */
package com.pellenex.eld.authentication.carrier;

import android.content.Intent;
import android.widget.EditText;

import com.orm.SugarRecord;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.authentication.vehicle.SelectVehicleActivity;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import java.util.List;

import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectCarrierActivityTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void carrierThenVehicleThenTripDetailsReachHomeWithLoginEvent() throws Exception {
        SignIn.phone();
        // installToken waits for the mobile-token call to answer, success or error, and leaves the
        // install token in the prefs before the login runs.
        SignIn.installToken();
        Intent intent = next(SignIn.login("driver1", "driver1"));
        SignIn.sync();

        SelectCarrierActivity carrier = open(SelectCarrierActivity.class, intent);
        SignIn.tap(carrier.findViewById(R.id.recyclerview), "Demo Carrier");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();   // personal use / yard moves now allowed
        if (notice != null && notice.isShowing()) notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, Account.getCurrentAccountId());

        SelectVehicleActivity vehicle = open(SelectVehicleActivity.class, next(carrier));
        SignIn.tap(vehicle.findViewById(R.id.recyclerview), "101");
        assertEquals("1FUJGLDR5CLBP8834", Vehicle.getCurrentVehicle().getVin());

        TripDetailsActivity trip = open(TripDetailsActivity.class, next(vehicle));
        // The trip screen fills the CMV field with the chosen vehicle's number.
        assertEquals("101", ((EditText) trip.findViewById(R.id.cmv)).getText().toString());
        ((EditText) trip.findViewById(R.id.shipping)).setText("SHIP-42");
        ((EditText) trip.findViewById(R.id.trailer1)).setText("TR1");
        trip.findViewById(R.id.ok).performClick();
        assertEquals(HomeActivity.class.getName(), next(trip).getComponent().getClassName());

        long driverId = User.getPrimaryUser().getDriverId();
        // Shipping and trailer numbers are stored per driver and vehicle, so both ids are needed
        // to read them back.
        EventDataFields fields = EventDataFields.getByDriverAndVehicleId(driverId, Vehicle.getCurrentVehicle().getId());
        assertEquals("SHIP-42", fields.getShippingNumber());
        assertEquals("TR1", fields.getTrailerNumber());
        // The trip screen's OK leaves exactly one event of type 5 for this driver, with code "1".
        List<Event> login = SugarRecord.find(Event.class, "driver_id = ? and event_type = ?", String.valueOf(driverId), "5");
        assertEquals(1, login.size());
        assertEquals("1", login.get(0).getEventCode());
    }
}
