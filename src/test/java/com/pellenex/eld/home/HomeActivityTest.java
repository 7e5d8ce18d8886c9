/*
 * Drives HomeActivity under Robolectric as the signed-in driver inherited from SignedInDriver,
 * whose user, idle() and until() the tests use. Each test builds the activity with home(), which
 * keeps it in the field that title() and text() read. It then acts by clicking views or drawer
 * items and by answering dialogs through dialog(), message(), changeStatus() and answer(). Results
 * are checked on the primary user's saved events, the title and clock texts, the activities and
 * services the shadows record as started, and the shared user and account state.
 */
package com.pellenex.eld.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.protocol.open.app.CanVar;

import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.chat.list.MessageListActivity;
import com.pellenex.eld.contact.ContactActivity;
import com.pellenex.eld.documents.list.DocumentListActivity;
import com.pellenex.eld.dvir.list.ListDvirActivity;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.ifta.list.FuelListActivity;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.logs.ListLogsActivity;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.malfunction.list.ListMalfunctionActivity;
import com.pellenex.eld.session.SessionTimoutService;
import com.pellenex.eld.settings.SettingsListActivity;
import com.pellenex.eld.synchronization.offline.SyncOfflineService;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.offline.PendingEvent;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as a signed-in driver reaches it: duty status, clocks, drawer, rules, co-driver, logout and prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends SignedInDriver {

    /**
     * Set by home(intent); the helpers below read it, so they work only after a test has built the
     * activity.
     */
    HomeActivity home;

    HomeActivity home(Intent intent) {
        // setup() takes the activity through create, start and resume so its views and dialogs
        // exist, and idle() runs before the activity is returned.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        idle();
        return home;
    }

    String title() {
        return home.mTextViewTitle.getText().toString();
    }

    String text(int id) {
        // Fails with a cast error if the id is not a TextView, and with a null pointer error if
        // the view is absent.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The latest dialog, which must be showing. */
    static AlertDialog dialog() {
        // Only the most recent dialog is visible here, so a dialog shown again after a validation
        // error replaces the one that was just answered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The latest dialog's message, the dialog showing. */
    static String message() {
        // Goes through dialog(), so it also asserts that the dialog is showing.
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps a status in the picker and answers the location/comment dialog. */
    void changeStatus(int button, String location, String comment) throws InterruptedException {
        Thread.sleep(1000); // events are stamped to the second, and a driver's taps are further apart
        // The status buttons sit on the home screen; the click opens the location and comment
        // dialog that answer() fills.
        home.findViewById(button).performClick();
        answer(location, comment);
    }

    void answer(String location, String comment) {
        // Fields are looked up inside the dialog, so it must be the status dialog with location,
        // comment and miles inputs; miles is always 1200.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.location)).setText(location);
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        ((EditText) dialog.findViewById(R.id.miles)).setText("1200");
        // The positive button submits, and idle() lets the new status reach the title before the
        // caller checks it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    boolean started(Class<?> service) {
        Intent intent;
        // Each getNextStartedService call removes the intent it returns, so this scan drains
        // recorded starts up to the match; a later call will not see services found or skipped
        // here.
        while ((intent = shadowOf(home.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    @Test
    public void dutyStatusChangesAreSavedQueuedAndShown() throws Exception {
        home(new Intent());
        assertEquals(home.getString(R.string.status_off), title());
        // Baseline of queued uploads, so the later check counts only rows added by the change.
        long pending = PendingEvent.count();
        // the last upload was more than a minute ago
        GeneralPrefManager.getDefault(home).getLong("key_last_sync").put(0L).commit();

        changeStatus(R.id.ds_on, "Austin, TX", "Pre-trip inspection");
        // The location and comment typed in the dialog are stored on the new event, whose code
        // must be "4".
        Event last = user.getLastUserEvent();
        assertEquals("4", last.getEventCode());
        assertEquals("Austin, TX", last.getDriversLocationDescription());
        assertEquals("Pre-trip inspection", last.getCommentAnnotation());
        assertTrue(PendingEvent.count() > pending);
        // Ten seconds of looper time gives the upload service a chance to start, since the last
        // sync time was reset to 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(started(SyncOfflineService.class));
        assertEquals(home.getString(R.string.status_on), title());

        // a location under 5 characters brings the dialog back with an error
        changeStatus(R.id.ds_sb, "abc", "");
        // "abc" has 3 characters, fewer than the 5 the form needs, so the dialog stays open with
        // an error on the location input and answer() can fill it again.
        assertEquals(home.getString(R.string.invalid_location),
                ((android.support.design.widget.TextInputLayout) dialog().findViewById(R.id.inputLocation)).getError().toString());
        // A blank location is accepted where a short one is refused, so the status changes to
        // sleeper berth.
        answer("", "");
        assertEquals(home.getString(R.string.status_sb), title());
        changeStatus(R.id.ds_d, "", "");
        assertEquals(home.getString(R.string.status_d), title());
        // Switching to driving also marks the primary user as driving.
        assertTrue(User.getPrimaryUser().isDriving());
        changeStatus(R.id.ds_off, "", "");
        assertEquals(home.getString(R.string.status_off), title());

        // personal use needs a comment: a blank one brings the dialog back with an error
        changeStatus(R.id.ds_pu, "Austin, TX", "");
        // The refused dialog is answered again with a comment, and the saved event then carries
        // the personal use flag.
        answer("Austin, TX", "Going home");
        assertTrue(User.getPrimaryUser().getLastUserEvent().isPersonalUse());
        assertEquals(home.getString(R.string.status_pu), title());
        // Yard moves is saved with its comment and flagged on the latest event.
        changeStatus(R.id.ds_m, "Austin, TX", "Yard shuffle");
        assertTrue(User.getPrimaryUser().getLastUserEvent().isYardMoves());
        assertEquals(home.getString(R.string.status_m), title());
    }

    static int minutes(String hhmm) {
        // Drops minus signs and splits on the colon, so "-01:30" gives 1 × 60 + 30 = 90; text with
        // no colon fails with an index error.
        String[] p = hhmm.replace("-", "").split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    @Test
    public void clocksFollowTheDaysEventsForUsAndCanadaRulesAndShowViolations() throws Exception {
        EventHelper events = EventHelper.getInstance();
        // Timeline: off duty 24 h ago, on duty from 12 h ago, then driving from 11 h 30 min ago
        // until on duty 2 min ago, which makes 688 min driven.
        events.automaticallyChangeDutyStatus(user, DutyStatus.DUTY_STATUS_OFF, null, utc(-24 * 60));
        events.automaticallyChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, null, utc(-12 * 60));
        events.automaticallyChangeDutyStatus(user, DutyStatus.DUTY_STATUS_D, null, utc(-11 * 60 - 30));
        events.automaticallyChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, null, utc(-2));
        home(new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // US: 11 h driving, 14 h window, 8 h to a break, 70 h in 8 days
        assertEquals(0, minutes(text(R.id.available_driving)));
        // The 14 h window opened with on duty 12 h ago, leaving 120 min. The last argument lets
        // the value differ by 5 min, because these ints are compared as doubles with a delta.
        assertEquals(2 * 60, minutes(text(R.id.shift_hour_left)), 5);
        // 12 h on duty in the cycle leaves 70 × 60 − 720 = 3480 min.
        assertEquals(70 * 60 - 12 * 60, minutes(text(R.id.cycle_hour_left)), 5);
        // Driving past 11 h makes the violation marker visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageview_violation_indication).getVisibility());

        // the rule row in the drawer header opens the picker; Canada: 13 h driving, 14 h on duty, 70 h in 7 days
        home.findViewById(R.id.layout_hos_rule).performClick();
        AlertDialog picker = dialog();
        // Item 1 of the picker is the Canada rule, and the clocks are recomputed under it.
        shadowOf(picker).clickOnItem(1);
        idle();
        assertEquals(HosRule.HOS_CA, home.getHosRule());
        assertEquals(home.getString(HosRule.HOS_CA.getResName()), text(R.id.text_hos_rule_name));
        // Canada allows 13 h of driving, so 780 − 688 = 92 min remain.
        assertEquals(13 * 60 - 11 * 60 - 28, minutes(text(R.id.available_driving)), 5);
        // The cycle remainder is the same 3480 min under the 70 h rule.
        assertEquals(70 * 60 - 12 * 60, minutes(text(R.id.cycle_hour_left)), 5);
    }

    static String utc(long minutesFromNow) {
        // Negative minutes give past times: utc(-60) is an hour ago, in the format the event
        // timestamps use.
        return DateUtils.millisToDateString(System.currentTimeMillis() + minutesFromNow * 60000L, "yyyy-MM-dd'T'HH:mm:ss", "UTC");
    }

    @Test
    public void drawerOpensEachScreenAndRefusesWhileDriving() throws Exception {
        home(new Intent());
        NavigationView nav = home.findViewById(R.id.nav_view);
        Object[][] entries = {
                {R.id.nav_trip, TripDetailsActivity.class}, {R.id.nav_message, MessageListActivity.class},
                {R.id.nav_docs, DocumentListActivity.class}, {R.id.nav_dvir, ListDvirActivity.class},
                {R.id.nav_fuel, FuelListActivity.class}, {R.id.nav_dot_inspect, DotInspectionActivity.class},
                {R.id.nav_settings, SettingsListActivity.class}, {R.id.nav_contact, ContactActivity.class}};
        for (Object[] entry : entries) {
            // performIdentifierAction runs the same handling as a tap on the drawer item; the
            // flags argument is 0.
            nav.getMenu().performIdentifierAction((Integer) entry[0], 0);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the launch made by its own entry.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            idle();
        }
        nav.getMenu().performIdentifierAction(R.id.nav_backoffice, 0);
        // The back office entry opens a view intent rather than one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        // header: name, status, photo opens the profile, the empty co-driver slot opens login
        assertEquals("John Driver", text(R.id.nav_header_title));
        // The subtitle shows the same status text the primary user reports for this context.
        assertEquals(User.getPrimaryUser().getMostRecentStatus(home), text(R.id.nav_header_subtitle));
        home.findViewById(R.id.image_profile).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The second profile slot is empty, so tapping it starts login for a co-driver.
        home.findViewById(R.id.image_profile_2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the Logs tab: log bar, today's chart, diagnostics
        Object[][] taps = {{R.id.layout_log_bar, ListLogsActivity.class}, {R.id.hos_content, DayLogsActivity.class},
                {R.id.layout_diagnostic, ListMalfunctionActivity.class}};
        for (Object[] tap : taps) {
            home.findViewById((Integer) tap[0]).performClick();
            assertEquals(((Class<?>) tap[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Once the driver is driving, the drawer and the log bar start nothing, a toast explains
        // why, and the DOT inspection menu item is disabled.
        changeStatus(R.id.ds_d, "", "");
        nav.getMenu().performIdentifierAction(R.id.nav_message, 0);
        // A null intent confirms that no activity was launched.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.not_allowed_while_driving), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.layout_log_bar).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.menuitem_dot_inspection).isEnabled());
    }

    @Test
    public void coDriverLogsInAndDriversSwitch() throws Exception {
        home(new Intent());
        home.findViewById(R.id.image_profile_2).performClick();
        // Builds the login screen from the intent the slot tap started, so it opens the way the
        // home screen opens it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.etlogin)).setText("driver2");
        ((EditText) login.findViewById(R.id.password)).setText("driver2");
        login.findViewById(R.id.login).performClick();
        Intent[] started = new Intent[1];
        // Login finishes asynchronously, so until() polls for the next activity. The one-element
        // array carries the intent out of the lambda, which can only capture effectively final
        // locals.
        until(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The new login becomes primary and the driver who was already signed in moves to
        // secondary.
        assertEquals("DRIVER2", User.getPrimaryUser().getLogin());
        assertEquals("DRIVER1", User.getSecondaryUser().getLogin());

        // Rebuilds the activity from the intent login started, replacing the home field.
        home(next);
        assertEquals("Mary Codriver", text(R.id.nav_header_title));
        assertEquals("John Driver", text(R.id.nav_header_title_2));
        // Tapping the co-driver slot swaps primary and secondary, restarts HomeActivity and
        // finishes this instance.
        home.findViewById(R.id.image_profile_2).performClick();
        assertEquals("DRIVER1", User.getPrimaryUser().getLogin());
        assertEquals("DRIVER2", User.getSecondaryUser().getLogin());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutSendsUncertifiedDaysToCertificationFirst() throws Exception {
        home(new Intent());
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The first logout is answered with the message asking the driver to certify previous
        // days.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(home.getString(R.string.message_you_must_certify_previous), message());
        // The positive button leads to DayLogsActivity with extra_certify set.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DayLogsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_certify", false));

        // A second logout answered with the negative button skips certification and starts
        // SessionTimoutService.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(started(SessionTimoutService.class));
    }

    @Test
    public void noMotionPromptTurnsOnDutyWhenUnanswered() throws Exception {
        // Opening with the drive-no-motion alert id shows the prompt at once.
        home(new Intent().putExtra(HomeActivity.EXTRA_SHOW_ALERT_ID, HomeActivity.ALERT_ID_DRIVE_NO_MOTION));
        assertEquals(home.getString(R.string.message_drive_no_motion), message());
        // Looper time 1 s past CHANGE_TO_ON_DUTY lets the unanswered prompt time out and switch
        // the driver to on duty.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeActivity.CHANGE_TO_ON_DUTY + 1000));
        assertEquals("4", User.getPrimaryUser().getLastUserEvent().getEventCode());
        assertEquals(home.getString(R.string.status_on), title());
    }

    @Test
    public void personalUseFromBeforeLoginAsksToContinue() throws Exception {
        // The personal use event is saved now, and the last login is then set 1 min in the future,
        // so the event falls before the login.
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_PU, null, "Austin, TX", "Going home");
        com.pellenex.eld.preferences.GeneralPrefManager.getDefault(org.robolectric.RuntimeEnvironment.getApplication())
                .getString("key_last_login").put(utc(1)).commit();
        home(new Intent());
        assertEquals(home.getString(R.string.continue_pu_ym_message), message());
        // Declining to continue opens the off duty dialog with its comment input hidden;
        // confirming that dialog ends personal use.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog off = dialog();
        assertEquals(View.GONE, off.findViewById(R.id.inputComment).getVisibility());
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(User.getPrimaryUser().getLastUserEvent().isPersonalUse());
        assertEquals(home.getString(R.string.status_off), title());
    }

    @Test
    public void vinOtherThanSelectedLogsOutToLogin() throws Exception {
        home(new Intent());
        // Reports, through TruckData, a VIN different from the selected vehicle's.
        TruckData.getInstance().setVin(new CanVar(CanVar.CAN_VAR_INDEX_VEHICLE_ID, 17, "1HGCM82633A004352".getBytes()));
        // The mismatch dialog appears asynchronously, so until() waits for it to be showing.
        until(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.message_vin_does_not_match_selected), message());
        // Confirming clears the task back to login, drops the primary user and leaves the current
        // account id at -1.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(User.getPrimaryUser());
        assertEquals(-1, Account.getCurrentAccountId());
    }

    @Test
    public void telemetryTabShowsTheDongleData() throws Exception {
        EldBluetoothDevice.setIsNoDongle(false);
        // Installs a stub dongle whose fields set the values it reports.
        StubDongle dongle = StubDongle.install();
        try {
            dongle.speedKmh = 88.5;
            dongle.rpm = 1500;
            dongle.odometerMeters = 321868800L; // 200000 miles
            dongle.engineHours = 4321.5;
            dongle.fuelPercent = 62;
            CommService link = CommService.getInstance();
            link.setBluetoothDevice(dongle.getDevice());
            link.startConnection(CommController.CommType.BLUETOOTH);
            // Waits for the Bluetooth link to report connected before the home screen is built.
            until(link::isBtConnected);

            home(new Intent());
            // With a dongle connected the adapter has two tabs, and tab 1 is telemetry.
            assertEquals(2, home.mTabAdapter.getCount());
            home.getViewPager().setCurrentItem(1);
            // Data arrives asynchronously, so the wait lasts until the rpm text reads 1500.
            until(() -> home.findViewById(R.id.rpm) != null && "1500".equals(text(R.id.rpm)));
            assertEquals(View.GONE, home.findViewById(R.id.empty_layout).getVisibility());
            // 88.5 km/h ÷ 1.609344 ≈ 54.99, shown as 55.
            assertEquals("55", text(R.id.speed));
            // The check uses contains, so text around the grouped figure does not matter.
            assertTrue(text(R.id.odometer).contains("199,999"));
            // The VIN shown is the current vehicle's, not one taken from the stub.
            assertTrue(text(R.id.vin).contains("1FUJGLDR5CLBP8834"));
            assertEquals("62%", text(R.id.current_percent));
        } finally {
            // The finally block closes the link and stops the stub even when an assertion fails,
            // so neither stays connected for the next test.
            CommService.getInstance().endConnection();
            dongle.stop();
        }
    }
}
