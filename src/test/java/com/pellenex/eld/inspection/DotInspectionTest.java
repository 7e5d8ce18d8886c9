/*
 * Runs the DOT inspection screen under Robolectric with a signed-in driver and the stub server.
 * Before each test the screen is built and the main looper idled. send taps a send button, fills
 * the comment dialog and confirms it, without waiting for the network. The tests check the order
 * rows the server receives, the dialog reopening for bad input, the error toast for a rejected
 * token, an order left pending while offline, and the inspection mode pager with the rows of its
 * last page.
 */
package com.pellenex.eld.inspection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.inspection.inspectionMode.InspectionModeActivity;
import com.pellenex.eld.inspection.inspectionMode.InspectionModeAdapter;
import com.pellenex.eld.inspection.inspectionMode.InspectionModeFragment;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DOT inspection screen: the officer's report order, by web service or e-mail, reaches the server stand-in or waits offline. */
@RunWith(RobolectricTestRunner.class)
public class DotInspectionTest extends SignedInDriver {

    /**
     * A new screen is built before each test, so dialogs and toasts from one test do not carry
     * over.
     */
    DotInspectionActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(DotInspectionActivity.class).setup().visible().get();
        // Runs work the screen posted during setup before a test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button, types into the officer's comment dialog and sends it. */
    void send(int button, String comment, String email) {
        // Reads the latest dialog right after the click, so the button must open the comment
        // dialog synchronously.
        screen.findViewById(button).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment)).setText(comment);
        ((EditText) d.findViewById(R.id.email)).setText(email);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the validation and any reopened dialog, but a network send may still be
        // pending, so callers wait on server rows or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportOrderByWebServiceAndEmailReachesServer() throws Exception {
        send(R.id.send_webservice, "Roadside check", "");
        // The send runs in the background; the row appears once the request reaches the stub
        // server.
        until(() -> StubServer.get().rows("reportOrders").size() == 1);
        JsonObject order = StubServer.get().rows("reportOrders").get(0);
        assertEquals("WEB_SERVICE", order.get("transferMethod").getAsString());
        assertEquals("Roadside check", order.get("outputFileComment").getAsString());
        // The login comes from the signed-in driver "DRIVER1".
        assertEquals("DRIVER1", order.get("login").getAsString());
        until(() -> app.getString(R.string.dot_inspection_sucess).equals(ShadowToast.getTextOfLatestToast()));

        // a short comment or a bad cc address reopens the dialog; nothing is sent
        send(R.id.send_email, "abc", "officer@example.com");
        // A reopened dialog keeps the typed comment; it is dismissed so the next send reads its
        // own dialog.
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("abc", ((EditText) again.findViewById(R.id.comment)).getText().toString());
        again.dismiss();
        send(R.id.send_email, "Inspection done", "not-an-email");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();

        send(R.id.send_email, "Inspection done", "officer@example.com");
        until(() -> StubServer.get().rows("reportOrders").size() == 2);
        order = StubServer.get().rows("reportOrders").get(1);
        assertEquals("EMAIL", order.get("transferMethod").getAsString());
        assertEquals("officer@example.com", order.get("ccNotEncrypted").getAsString());
        // A sent order leaves no ReportOrder stored locally; only an unsent order is kept.
        assertEquals(0, SugarRecord.count(ReportOrder.class));
    }

    @Test
    public void unsentOrderWaitsOfflineOrFails() throws Exception {
        // a token the server no longer knows: error toast, nothing queued
        User.getPrimaryUser().setUserToken("expired");
        // The token was replaced with one the server rejects, so the send fails.
        send(R.id.send_webservice, "Roadside check", "");
        until(() -> app.getString(R.string.dot_inspection_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed send is not queued for a retry.
        assertEquals(0, SugarRecord.count(ReportOrder.class));

        network(false);
        // Offline, the order is kept as pending with its transfer method, and no request reaches
        // the server.
        send(R.id.send_webservice, "Roadside check", "");
        ReportOrder pending = ReportOrder.fetchOlderPendingReportOrder();
        assertEquals("WEB_SERVICE", pending.getTransferMethod());
        assertTrue(StubServer.get().rows("reportOrders").isEmpty());
    }

    @Test
    public void inspectionModeShowsEachDayReadOnly() throws Exception {
        // the trip details sign-in asked for
        EventDataFields trip = new EventDataFields(User.getPrimaryUser().getDriverId(), "101", "SH-7", "T1");
        // The trip fields are tied to the driver and the current vehicle before being made
        // current, so the driver log row can show the shipping id "SH-7".
        trip.setVehicleId(Vehicle.getCurrentVehicle().getId());
        trip.save();
        EventDataFields.setCurrentEventDataFields(trip);
        // Opening inspection mode asks for confirmation before the activity starts.
        screen.findViewById(R.id.inspection_screen).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<InspectionModeActivity> mode = Robolectric.buildActivity(InspectionModeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible();
        // Idling for one second also runs work posted with a delay while the pager fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = mode.get().findViewById(R.id.viewpager);
        int days = GeneralPrefManager.getInstance().getDotInspectionDays();
        // The pager has one page more than the configured number of inspection days, and the
        // current page is the last one: with days equal to 7 there are 8 pages and item 7 is
        // shown.
        assertEquals(days + 1, pager.getAdapter().getCount());
        assertEquals(days, pager.getCurrentItem());

        // back from another app: the kept view loads again
        mode.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = ((InspectionModeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(days)).getView().findViewById(R.id.recyclerview);
        // A RecyclerView binds rows only after layout; the 20000-pixel height leaves room for
        // every row, so getChildAt reaches the driver log, HOS and status rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        RecyclerView.Adapter<?> items = list.getAdapter();
        assertEquals(InspectionModeAdapter.TYPE_DRIVER_LOG, items.getItemViewType(0));
        assertEquals(InspectionModeAdapter.TYPE_HOS, items.getItemViewType(1));
        assertEquals(InspectionModeAdapter.TYPE_STATUS, items.getItemViewType(2));
        // The last row is always the button row, whatever the number of status rows.
        assertEquals(InspectionModeAdapter.TYPE_BUTTON, items.getItemViewType(items.getItemCount() - 1));
        TextView driver = list.getChildAt(0).findViewById(R.id.driver);
        assertTrue(driver.getText().toString().contains(User.getPrimaryUser().getPerson().getFirstName()));
        assertEquals("SH-7", ((TextView) list.getChildAt(0).findViewById(R.id.shipping_id)).getText().toString());
        assertTrue(list.getChildAt(1).findViewById(R.id.hos_chart) != null);
        assertTrue(list.getChildAt(2).findViewById(R.id.status).isShown());
    }
}
