package com.pellenex.eld.authentication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.orm.SugarRecord;
import com.pellenex.eld.MainActivity;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.carrier.SelectCarrierActivity;
import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.authentication.invite.InviteActivity;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.authentication.vehicle.SelectVehicleActivity;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.pellenex.eld.authentication.SignIn.next;
import static com.pellenex.eld.authentication.SignIn.open;
import static com.pellenex.eld.authentication.SignIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A first install walked from the launcher to the home screen: invitation, sign-up, carrier, vehicle, trip. */
@RunWith(RobolectricTestRunner.class)
public class SignInChainTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Taps the positive button of the newest alert dialog only while it is showing; with no dialog
     * up the step does nothing.
     */
    private static void ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void firstInstallReachesHomeThroughInvitationAndSignUp() throws Exception {
        shadowOf(SignIn.phone()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AccessDongleActivity access = open(AccessDongleActivity.class, next(main));
        ok(); // EULA
        // The dongle list is used only after the pref manager's isOldListCity flag has cleared.
        until(() -> !GeneralPrefManager.getInstance().isOldListCity());
        Spinner dongles = access.findViewById(R.id.spinner_dongle);
        dongles.setSelection(dongles.getCount() - 1); // no device
        access.findViewById(R.id.connect).performClick();
        ok(); // you need an invitation

        InviteActivity invite = open(InviteActivity.class, next(access));
        SignIn.type(invite, R.id.invite_key, "NEWDRIVE");
        invite.findViewById(R.id.join).performClick();

        EditProfileActivity profile = open(EditProfileActivity.class, next(invite));
        SignIn.fillSignUp(profile);
        SignIn.addSignature(profile);
        profile.findViewById(R.id.ok).performClick();
        // The carrier screen's intent is taken before the sync; SignIn.sync blocks until the
        // syncing flag in the prefs is false, and only then is the carrier list opened.
        Intent intent = next(profile);
        SignIn.sync();

        SelectCarrierActivity carrier = open(SelectCarrierActivity.class, intent);
        SignIn.tap(carrier.findViewById(R.id.recyclerview), "Demo Carrier");
        ok(); // personal use / yard moves allowed
        SelectVehicleActivity vehicle = open(SelectVehicleActivity.class, next(carrier));
        SignIn.tap(vehicle.findViewById(R.id.recyclerview), "101");
        TripDetailsActivity trip = open(TripDetailsActivity.class, next(vehicle));
        SignIn.type(trip, R.id.shipping, "SHIP-7");
        trip.findViewById(R.id.ok).performClick();

        assertEquals(HomeActivity.class.getName(), next(trip).getComponent().getClassName());
        User user = User.getPrimaryUser();
        // The login was typed as "newdrv", but the primary user stores it upper-cased.
        assertEquals("NEWDRV", user.getLogin());
        // Exactly one event of type 5 is stored for the new driver once the trip screen's OK has
        // been tapped.
        assertEquals(1, SugarRecord.count(Event.class, "driver_id = ? and event_type = ?",
                new String[]{String.valueOf(user.getDriverId()), "5"}));
    }
}
