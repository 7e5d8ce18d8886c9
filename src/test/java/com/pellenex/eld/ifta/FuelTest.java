/*
 * Runs the IFTA fuel screens under Robolectric against the stub server as a signed-in driver.
 * Before each test the local database gets the current vehicle and the jurisdiction rows.
 * recordedEarlier uploads a fueling through the detail interactor and then clears local Fuel rows,
 * so the record exists only on the server. The tests then open the list from the drawer,
 * inactivate a record, save a new fueling offline and upload it later through SyncOfflineService,
 * reject an incomplete form, and show a stored record. listFromDrawer keeps the list controller in
 * listScreen so a later step can pause and resume that screen.
 */
package com.pellenex.eld.ifta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.ifta.detail.FuelDetailActivity;
import com.pellenex.eld.ifta.detail.FuelDetailInteractorImpl;
import com.pellenex.eld.ifta.detail.FuelDetailListener;
import com.pellenex.eld.ifta.list.FuelListActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.synchronization.offline.SyncOfflineService;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.fuel.NewFuelObjectId;
import com.pellenex.eld.webservice.fuel.NewFuelObjectMnemonic;
import com.pellenex.eld.webservice.fuel.PendingFuel;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IFTA fuel records as a signed-in driver reaches them from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuelTest extends SignedInDriver {

    /**
     * Null until listFromDrawer runs; the offline test pauses and resumes it so the list picks up
     * a record saved while the detail screen was on top.
     */
    ActivityController<FuelListActivity> listScreen;

    @Before
    public void setUp() {
        // Robolectric reports a permission as denied unless it is granted on the shadow
        // application, so both storage permissions are granted before any screen opens.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // the vehicle and jurisdictions as the carrier's synchronization stores them
        SugarRecord.save(Vehicle.getCurrentVehicle());
        // Gson maps each JSON row's fields onto a LicenseIssuingState, which is then saved
        // locally; this runs before every test.
        for (JsonObject row : StubServer.get().rows("licenseIssuingStates"))
            SugarRecord.save(new Gson().fromJson(row, LicenseIssuingState.class));
    }

    /** A fueling recorded earlier on another device: on the server only. */
    void recordedEarlier() throws Exception {
        // The values set here are read back by the tests: 120.5 with unit Gallon is shown as
        // "120.5 gal", and the station address appears in the row's province text.
        NewFuel fuel = new NewFuel();
        fuel.setDatetimeSupply("2026-12-10T14:00:00");
        fuel.setVehicle(new NewFuelObjectId(1));
        fuel.setDriver(new NewFuelObjectId(11));
        fuel.setJurisdiction(new NewFuelObjectMnemonic("TX"));
        fuel.setFuelType("Diesel");
        fuel.setVolumeUnit("Gallon");
        fuel.setQty(120.5);
        fuel.setFuelStationName("LONE STAR FUEL");
        fuel.setFuelStationAddress("1 MAIN ST, AUSTIN, TX");
        // The receipt is a 7-pixel-wide PNG, Base64-encoded without line breaks; its width lets
        // the detail test tell this image apart from the 6-pixel photo used in the offline test.
        fuel.setReceiptImg(Base64.encodeToString(png(7, 5, Color.BLUE), Base64.NO_WRAP));
        // A one-element array serves as a flag the lambda can set, because a lambda may only
        // capture effectively final locals.
        boolean[] done = new boolean[1];
        // The install token falls back to an empty string when it is not stored. The listener is a
        // dynamic proxy whose handler sets the flag on any FuelDetailListener call, so the wait
        // ends whether the upload reports success or failure.
        new FuelDetailInteractorImpl().uploadFuel(app, GeneralPrefManager.getDefault(app).getString("key_install_token").getOr(""), fuel,
                (FuelDetailListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FuelDetailListener.class}, (p, m, a) -> done[0] = true));
        // Polls in TICK steps until a listener method has been called.
        until(TICK, () -> done[0]);
        // Removes any local copy the upload left behind, so the list can only show this record by
        // fetching it from the server.
        SugarRecord.deleteAll(Fuel.class);
    }

    /**
     * Opens the list through the drawer's fuel item and keeps the controller for later lifecycle
     * calls.
     */
    FuelListActivity listFromDrawer() throws Exception {
        listScreen = fromDrawer(R.id.nav_fuel, FuelListActivity.class);
        return listScreen.get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Returns -1 while the image view holds no BitmapDrawable, so a wait on a width such as 7
     * cannot pass before the receipt bitmap arrives.
     */
    static int receiptWidth(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.image)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /**
     * Compares each item's String.valueOf text; with no match the selection stays as it was, and
     * the loop does not stop at a match, so a duplicate entry leaves the last one selected.
     */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) spinner.setSelection(i);
    }

    @Test
    public void listSyncsAndInactivatesARecord() throws Exception {
        recordedEarlier();
        FuelListActivity list = listFromDrawer();
        View row = row(list, 0);
        // The address shows in the view with id province.
        assertEquals("1 MAIN ST, AUSTIN, TX", text(row, R.id.province));
        assertEquals("120.5 gal", text(row, R.id.qty));

        row.findViewById(R.id.menu).performClick();
        // A popup's menu items cannot be clicked through Robolectric here, so the handler is
        // called directly with item 0 and the record read from the local database.
        list.onMenuItemClick(0, Fuel.getList(1).get(0)); // the popup's inactivate item
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The inactivation finishes asynchronously; once the local record is inactive, the toast
        // and the server row's active flag are checked.
        until(TICK, () -> !Fuel.getList(1).get(0).isActive());
        assertEquals(list.getString(R.string.fuel_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.get().rows("fuels").get(0).get("active").getAsBoolean());
        // After a refresh, a row for an inactive record keeps its menu button invisible, so the
        // record cannot be inactivated twice.
        synced(list);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void newFuelingIsQueuedOfflineAndSentWhenTheServerIsReachable() throws Exception {
        FuelListActivity list = listFromDrawer();
        list.findViewById(R.id.fab).performClick();
        // Robolectric only records an intent that was started, so the detail activity is built
        // from the intent the add button issued.
        FuelDetailActivity detail = Robolectric.buildActivity(FuelDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();

        detail.findViewById(R.id.date).performClick();
        // Confirming each picker unchanged keeps its preset date or time.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.time).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) detail.findViewById(R.id.qty)).setText("2550"); // typed from the right: 25.50
        select(detail.findViewById(R.id.spinner_unit), detail.getString(R.string.gallon));
        select(detail.findViewById(R.id.spinner_type), "Diesel");
        select(detail.findViewById(R.id.spinner_province), "Texas");
        ((EditText) detail.findViewById(R.id.station_name)).setText("Red River Stop");
        ((EditText) detail.findViewById(R.id.station_address)).setText("200 Red River Rd, Dallas, TX");
        // Runs work queued on the main looper, such as spinner selection callbacks, before the
        // photo and save steps.
        shadowOf(Looper.getMainLooper()).idle();

        // the receipt photo, as the gallery hands it back
        detail.findViewById(R.id.image).performClick();
        // Item 1 of the image source chooser is the one whose activity result is then delivered.
        shadowOf(dialog()).clickOnItem(1);
        Uri photo = Uri.parse("content://media/external/images/media/9");
        byte[] bytes = png(6, 4, Color.BLUE);
        // The shadow content resolver serves these PNG bytes for the photo Uri, so the screen can
        // decode the 6x4 image.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // Delivers RESULT_OK with the photo Uri to the request the screen started; a receipt width
        // of 6 shows the image was decoded from this Uri.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(6, receiptWidth(detail));

        // no network: kept on the phone, queued for upload
        network(false);
        // With the network off, saving finishes the screen, shows the saved toast, leaves one
        // PendingFuel and sends nothing to the server.
        detail.findViewById(R.id.save).performClick();
        until(TICK, detail::isFinishing);
        assertEquals(detail.getString(R.string.fuel_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PendingFuel.count());
        assertTrue(StubServer.get().rows("fuels").isEmpty());
        Fuel queued = Fuel.getList(1).get(0);
        // The station name typed as "Red River Stop" is stored upper-cased, and "2550" is stored
        // as 25.5.
        assertEquals("RED RIVER STOP", queued.getFuelStationName());
        assertEquals(25.5, queued.getQty(), 0);

        // its detail shows the receipt kept on the phone
        listScreen.pause().resume();
        // The local record is listed; opening it must show the 6-pixel receipt from the copy on
        // the phone.
        synced(list);
        row(list, 0).findViewById(R.id.layout).performClick();
        FuelDetailActivity shown = Robolectric.buildActivity(FuelDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(6, receiptWidth(shown));

        // the network returns: the offline upload sends it
        network(true);
        // The offline upload is started by hand with flags 0 and start id 1, as the system would
        // start it.
        SyncOfflineService service = Robolectric.buildService(SyncOfflineService.class).create().startCommand(0, 1).get();
        // The queue is empty once the pending record is sent.
        until(TICK, () -> PendingFuel.count() == 0);
        List<JsonObject> sent = StubServer.get().rows("fuels");
        assertEquals(1, sent.size());
        assertEquals("RED RIVER STOP", sent.get(0).get("fuelStationName").getAsString());
        // The jurisdiction is sent as a numeric id, and the unit as "Gallon".
        assertEquals(44, sent.get(0).get("jurisdictionId").getAsLong());
        assertEquals("Gallon", sent.get(0).get("volumeUnit").getAsString());
        // The receipt is sent as a receiptPath field.
        assertTrue(sent.get(0).has("receiptPath"));
        // The service stops itself after draining the queue.
        until(TICK, () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anIncompleteFuelingIsMarkedFieldByFieldAndNotSaved() throws Exception {
        // Built without an intent, the screen is a new, empty fueling; only the quantity is filled
        // in before saving.
        FuelDetailActivity detail = Robolectric.buildActivity(FuelDetailActivity.class).setup().visible().get();
        ((EditText) detail.findViewById(R.id.qty)).setText("1000");
        detail.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date error appears on its TextInputLayout, while the unit, fuel type and
        // jurisdiction errors are separate text views made visible.
        assertEquals(detail.getString(R.string.invalid_date), String.valueOf(((android.support.design.widget.TextInputLayout) detail.findViewById(R.id.input_date)).getError()));
        for (int id : new int[]{R.id.text_invalid_unit, R.id.text_invalid_fuel_type, R.id.text_invalid_jurisdiction})
            assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
        // A missing receipt is reported only by a toast.
        assertEquals(detail.getString(R.string.invalid_receipt), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // Adding both counts checks that nothing was queued and nothing was stored locally.
        assertEquals(0, PendingFuel.count() + SugarRecord.count(Fuel.class));
    }

    @Test
    public void detailShowsTheRecordAndItsReceipt() throws Exception {
        // A record known only from the server reaches the list through synchronization and opens
        // from its row.
        recordedEarlier();
        FuelListActivity list = listFromDrawer();
        row(list, 0).findViewById(R.id.layout).performClick();
        FuelDetailActivity detail = Robolectric.buildActivity(FuelDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();

        assertEquals("120.5", text(detail, R.id.qty));
        assertEquals("LONE STAR FUEL", text(detail, R.id.station_name));
        assertEquals("Texas", String.valueOf(((Spinner) detail.findViewById(R.id.spinner_province)).getSelectedItem()));
        // A stored record is read-only: quantity is disabled and the save button reads
        // "inactivate".
        assertFalse(detail.findViewById(R.id.qty).isEnabled());
        assertEquals(detail.getString(R.string.inactivate), ((Button) detail.findViewById(R.id.save)).getText().toString());
        // The receipt bitmap loads asynchronously; width 7 identifies the uploaded image.
        until(TICK, () -> receiptWidth(detail) == 7);
    }

    /**
     * Overload of the View version for an activity; both throw ClassCastException if the id is not
     * a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
