/*
 * Drives the DVIR screens of a signed-in driver against StubServer: ListDvirActivity fetches the
 * defect catalogue and lists inspections, and RegisterDvirActivity creates, reviews, finishes or
 * shows one. setUp stores trip details with tractor 101 and trailer T1, which the register screen
 * prefills. The helpers measure the screen's RecyclerView 20000 px tall so every form row exists,
 * then find fields by hint, check boxes by label and buttons by id; inspection and items read what
 * the server stored. The longest test takes one inspection through server states 2, 4 and 6, which
 * the list shows as NEW_WITH_HARD_DEFECTS, UNKNOWN_MECHANIC_FIXED and FINISHED_OK.
 */
package com.pellenex.eld.dvir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.dvir.list.ListDvirActivity;
import com.pellenex.eld.dvir.register.RegisterDvirActivity;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.status.ServerStatus;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DVIR screens as a signed-in driver reaches them from the drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class DvirTest extends SignedInDriver {

    @Before
    public void setUp() {
        // trip details as TripDetailsActivity leaves them: the power unit and a trailer
        EventDataFields trip = new EventDataFields(user.getDriverId(), "101", "", "T1");
        trip.setVehicleId(Vehicle.getCurrentVehicle().getId());
        trip.save();
        // Made current so screens opened later read this trip.
        EventDataFields.setCurrentEventDataFields(trip);
    }

    /** The list back from another screen, once its only row shows this state. */
    static View resumed(ActivityController<ListDvirActivity> list, String state) throws Exception {
        // Pausing and resuming makes the list load again; the wait ends on a single row with the
        // expected status text.
        list.pause().resume();
        until(TICK, () -> rows(list.get()).size() == 1 && text(rows(list.get()).get(0), R.id.status).equals(state));
        return rows(list.get()).get(0);
    }

    /** The screen the activity started, built and shown, once the server-status check has answered. */
    static RegisterDvirActivity register(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RegisterDvirActivity.class.getName(), next.getComponent().getClassName());
        // Reset to offline so the wait below needs the new screen's own status check, not a value
        // left over from before.
        ServerStatus.setIsOnline(false);
        RegisterDvirActivity reg = Robolectric.buildActivity(RegisterDvirActivity.class, next).setup().visible().get();
        until(TICK, ServerStatus::isOnline);
        return reg;
    }

    /** The rows of a screen's list, all laid out (the screen is tall). */
    static List<View> rows(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // findViewByPosition only returns rows that are laid out, so a 480 × 20000 px layout makes
        // sure every position has a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.add(rv.getLayoutManager().findViewByPosition(i));
        return rows;
    }

    /** The text field of the form with this hint. */
    static EditText input(Activity a, String hint) {
        for (View row : rows(a)) {
            TextInputLayout input = row.findViewById(R.id.input);
            // String.valueOf turns a missing hint into "null", which matches no real hint.
            if (input != null && hint.equals(String.valueOf(input.getHint()))) return row.findViewById(R.id.edittext);
        }
        throw new AssertionError("no field " + hint);
    }

    /** The nth check box of the form with this text. */
    static CheckBox box(Activity a, String text, int nth) {
        for (View row : rows(a)) {
            // A row may hold any of three kinds of check box.
            for (int id : new int[]{R.id.checkbox, R.id.checkbox_condition_vehicle, R.id.checkbox_defects_corrected}) {
                CheckBox box = row.findViewById(id);
                // Hidden boxes and boxes in hidden parents are skipped. nth is counted down only
                // when the label matches, so box(a, "Tires", 1) skips the first visible Tires box
                // and returns the second.
                if (box != null && box.getVisibility() == View.VISIBLE && ((View) box.getParent()).getVisibility() == View.VISIBLE
                        && text.equals(label(box)) && nth-- == 0) return box;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    /**
     * Returns true when a visible check box with this label exists, found by catching the
     * AssertionError that box throws otherwise.
     */
    static boolean has(Activity a, String text) {
        try {
            box(a, text, 0);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static String label(CheckBox box) {
        // A box without its own text takes the label of the second child of its parent.
        if (box.getText().length() > 0) return box.getText().toString();
        return ((TextView) ((ViewGroup) box.getParent()).getChildAt(1)).getText().toString();
    }

    static View button(Activity a, int id) {
        // The first row that contains the id gives the view.
        for (View row : rows(a)) if (row.findViewById(id) != null) return row.findViewById(id);
        throw new AssertionError("no button");
    }

    static JsonObject inspection() {
        List<JsonObject> rows = StubServer.get().rows("inspections");
        // Exactly one inspection must be on the server.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** The items of the server's inspection in one state, as "field asset value" lines. */
    static List<String> items(long state) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : inspection().getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            // Items of other states are skipped.
            if (i.getAsJsonObject("inspectionState").get("id").getAsLong() != state) continue;
            // The value is textValue when present, else boolValue, else empty.
            out.add(i.getAsJsonObject("field").get("id").getAsLong() + " " + i.get("assetId").getAsString() + " "
                    + (i.has("textValue") ? i.get("textValue").getAsString() : i.has("boolValue") ? i.get("boolValue").getAsString() : ""));
        }
        return out;
    }

    /** A post-trip inspection of the tractor and three trailers, defects on the tractor and trailer 2, sent. */
    static RegisterDvirActivity registerWithDefects(ListDvirActivity list) throws Exception {
        list.findViewById(R.id.fab).performClick();
        RegisterDvirActivity reg = register(list);
        // The first row holds the trip type, and post-trip is chosen.
        rows(reg).get(0).findViewById(R.id.radio_post).performClick();
        // Index 0 is the first visible Brakes box.
        box(reg, "Brakes", 0).performClick();
        button(reg, R.id.button_add_trailer).performClick();
        // Typed in lower case; the list later shows it as T2, and the items carry T2.
        input(reg, reg.getString(R.string.dvir_trailer_2)).setText("t2");
        button(reg, R.id.button_add_trailer).performClick();
        input(reg, reg.getString(R.string.dvir_trailer_3)).setText("T-3");
        // Index 1 is the second visible Tires box on the form.
        box(reg, "Tires", 1).performClick();
        // Neither the asterisk nor the case survives: the stored text is LEFT MIRROR LOOSE.
        input(reg, reg.getString(R.string.dvir_remarks)).setText("Left mirror loose*");
        button(reg, R.id.submit).performClick();
        until(TICK, reg::isFinishing);
        assertEquals(reg.getString(R.string.dvir_create_success), ShadowToast.getTextOfLatestToast());
        return reg;
    }

    @Test
    public void listDownloadsDefectCatalogueAndShowsInspections() throws Exception {
        ActivityController<ListDvirActivity> controller = fromDrawer(R.id.nav_dvir, ListDvirActivity.class);
        ListDvirActivity list = controller.get();
        // Waits for the three defects of the catalogue before anything is checked.
        until(TICK, () -> Defect.getList().size() == 3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
        // The empty screen is shown, with no rows.
        assertTrue(rows(list).isEmpty());

        registerWithDefects(list);
        View row = resumed(controller, "NEW_WITH_HARD_DEFECTS");
        assertEquals(1, Inspection.getList().size());
        assertEquals(list.getString(R.string.post), text(row, R.id.trip_state));
        // The truck line shows the current vehicle's VIN.
        assertEquals(list.getString(R.string.dvir_truck_number, Vehicle.getCurrentVehicle().getVin()), text(row, R.id.truck));
        assertEquals(list.getString(R.string.dvir_trailer_, "T1"), text(row, R.id.trailer1));
        // The trailer typed as "t2" is shown upper-cased.
        assertEquals(list.getString(R.string.dvir_trailer_, "T2"), text(row, R.id.trailer2));
        assertEquals(list.getString(R.string.dvir_trailer_, "T-3"), text(row, R.id.trailer3));
        assertEquals(View.GONE, list.findViewById(R.id.empty_layout).getVisibility());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void newInspectionWithTrailersDefectsAndRemarksIsSignedAndUploaded() throws Exception {
        ListDvirActivity list = fromDrawer(R.id.nav_dvir, ListDvirActivity.class).get();
        list.findViewById(R.id.fab).performClick();
        RegisterDvirActivity reg = register(list);
        // prefilled from the trip: tractor and trailer 1; the driver's signature is shown
        assertEquals("101", input(reg, reg.getString(R.string.dvir_tractor)).getText().toString());
        assertEquals("T1", input(reg, reg.getString(R.string.dvir_trailer_1)).getText().toString());
        // The button offers to change the signature because the driver already has one.
        assertEquals(reg.getString(R.string.change_signature), ((TextView) button(reg, R.id.button_signature)).getText().toString());
        button(reg, R.id.button_signature).performClick();
        Intent sign = shadowOf(reg).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        // The signature screen is opened to replace the existing signature.
        assertTrue(sign.getBooleanExtra("extra_update_signature", false));
        // the driver signs anew; the phone keeps its sign-in, so the next DVIR still goes up
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        SignIn.draw(signature);
        until(TICK, signature::isFinishing);
        // The OK result is delivered to the register screen as the signature screen's answer.
        shadowOf(reg).receiveResult(sign, Activity.RESULT_OK, null);
        // "no defects" on the tractor takes its defect list away, and back
        String none = reg.getString(R.string.dvir_no_defects_tractor);
        // Ticking "no defects" for the tractor hides its defect boxes, and unticking it brings
        // them back.
        box(reg, none, 0).performClick();
        assertTrue(!has(reg, "Brakes"));
        box(reg, none, 0).performClick();
        assertTrue(has(reg, "Brakes"));
        // nothing marked: the screen asks for defects or a satisfactory condition
        button(reg, R.id.submit).performClick();
        assertEquals(reg.getString(R.string.message_dvir_not_marked_satisfatory_conditions), message());
        // This screen is dropped; registerWithDefects opens a new one from the list.
        reg.finish();

        registerWithDefects(list);
        JsonObject sent = inspection();
        assertEquals(false, sent.get("isPreTrip").getAsBoolean());
        // State 2 matches the NEW_WITH_HARD_DEFECTS status the list shows for this inspection.
        assertEquals(2, sent.getAsJsonObject("inspectionState").get("id").getAsLong());
        List<String> items = items(2);
        // Each expected item is "field asset value"; the tractor's items use asset 101, and each
        // trailer's items use its own upper-cased name.
        for (String item : new String[]{"105 101 true", "201 T1 T1", "201 T2 T2", "201 T-3 T-3", "312 T2 true", "401 101 LEFT MIRROR LOOSE", "11 101 101"})
            assertTrue(item + " in " + items, items.contains(item));
        // Exactly one item with field 312 is sent.
        assertEquals(1, items.stream().filter(i -> i.startsWith("312 ")).count());
    }

    static String message() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void mechanicReviewThenDriverFinishThenReadOnlyView() throws Exception {
        ActivityController<ListDvirActivity> controller = fromDrawer(R.id.nav_dvir, ListDvirActivity.class);
        ListDvirActivity list = controller.get();
        until(TICK, () -> Defect.getList().size() == 3);
        registerWithDefects(list);
        resumed(controller, "NEW_WITH_HARD_DEFECTS");

        // review: the defects read-only, corrected, by a named mechanic who signs
        rows(list).get(0).performClick();
        RegisterDvirActivity reg = register(list);
        // In review, the driver's defects show ticked and cannot be changed.
        CheckBox brakes = box(reg, "Brakes", 0);
        assertTrue(brakes.isChecked());
        assertTrue(!brakes.isEnabled());
        button(reg, R.id.submit).performClick();
        // Submitting before the correction, the name and the signature are given asks for the
        // mandatory fields.
        assertEquals(reg.getString(R.string.message_fill_all_mandatory_fields), message());
        box(reg, "Above defects corrected", 0).performClick();
        input(reg, reg.getString(R.string.dvir_mechanic_name)).setText("Bob Wrench");
        // An 80 × 40 image is written to the app's files folder as the mechanic's signature.
        File file = new File(reg.getFilesDir(), "mechanic.png");
        Files.write(file.toPath(), png(80, 40, 0));
        View sign = button(reg, R.id.button_signature);
        sign.performClick();
        Intent mechanic = shadowOf(reg).getNextStartedActivity();
        assertTrue(mechanic.getBooleanExtra("extra_unknown_mechanic", false));
        // The file path is stored under the key the register screen reads, before the OK result is
        // delivered.
        GeneralPrefManager.getInstance().getString("key_unknown_mechanic_signature_file").put(file.getAbsolutePath()).commit();
        shadowOf(reg).receiveResult(mechanic, Activity.RESULT_OK, null);
        // The button text changes once a mechanic signature is set.
        assertEquals(reg.getString(R.string.change_mechanic_signature), ((TextView) button(reg, R.id.button_signature)).getText().toString());
        // mNewInspection is read through reflection so the test can wait until the signature is
        // attached.
        Field review = RegisterDvirActivity.class.getDeclaredField("mNewInspection");
        review.setAccessible(true);
        until(TICK, () -> !rows(reg).isEmpty() && ((ReviewInspection) review.get(reg)).getFieldUnknowMechanicSignature() != null);  // laid out while Picasso loads and encodes
        button(reg, R.id.submit).performClick();
        until(TICK, reg::isFinishing);
        assertEquals(reg.getString(R.string.dvir_review_success), ShadowToast.getTextOfLatestToast());
        // The review moves the inspection to state 4.
        assertEquals(4, inspection().getAsJsonObject("inspectionState").get("id").getAsLong());
        // The mechanic name comes back upper-cased, like the remarks.
        assertTrue(items(4).contains("608 101 BOB WRENCH"));
        assertTrue(items(4).contains("502 101 true"));
        // The signature file is gone after the review has been sent.
        assertTrue(!file.exists());

        // finish by the driver: condition satisfactory
        resumed(controller, "UNKNOWN_MECHANIC_FIXED");
        rows(list).get(0).performClick();
        RegisterDvirActivity finish = register(list);
        // The driver finishes by marking the vehicle's condition satisfactory.
        box(finish, "Condition of the above vehicle is satisfactory", 0).performClick();
        button(finish, R.id.submit).performClick();
        until(TICK, finish::isFinishing);
        assertEquals(finish.getString(R.string.dvir_finish_success), ShadowToast.getTextOfLatestToast());
        // Finishing moves the inspection to state 6.
        assertEquals(6, inspection().getAsJsonObject("inspectionState").get("id").getAsLong());

        // the finished inspection opens read-only and closes without asking
        resumed(controller, "FINISHED_OK");
        rows(list).get(0).performClick();
        RegisterDvirActivity view = register(list);
        // In the finished inspection the box shows ticked and disabled.
        CheckBox ok = box(view, "Condition of the above vehicle is satisfactory", 0);
        assertTrue(ok.isChecked() && !ok.isEnabled());
        // No row has a submit button.
        for (View row : rows(view)) assertTrue(row.findViewById(R.id.submit) == null);
        // Back finishes the read-only screen directly.
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }
}
