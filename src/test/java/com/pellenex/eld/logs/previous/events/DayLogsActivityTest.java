/*
 * Exercises DayLogsActivity and the screens it starts: the event list and chart, the violations
 * page, certification, adding and editing statuses, a team transfer and the all-logs menu. setUp
 * records an on-duty event for the LogsDriver user, so today's log is never empty. open builds the
 * day screen from a date extra, follow starts whatever activity that screen asked for, and rowWith
 * finds a row offering a given action. Edits are pushed with LogsDriver.upload and then read back
 * as the newest StubServer transaction, whose type, state and items each test checks.
 */
package com.pellenex.eld.logs.previous.events;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pellenex.eld.R;
import com.pellenex.eld.events.EventHelper;
import com.google.gson.Gson;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.logs.LogsDriver;
import com.pellenex.eld.logs.previous.events.list.all.AllLogsActivity;
import com.pellenex.eld.logs.previous.events.list.transfer.TransferEventActivity;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.logs.previous.events.list.addNewStatus.AddNewStatusActivity;
import com.pellenex.eld.logs.previous.events.list.editEvent.EditEventActivity;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.User;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A day of the log: its events and chart, violations, certification, and the edits made from it. */
@RunWith(RobolectricTestRunner.class)
public class DayLogsActivityTest extends LogsDriver {

    /**
     * Today's log-day string, computed in setUp after the on-duty event exists.
     */
    String today;

    @Before
    public void setUp() throws Exception {
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, null, "Austin, TX", "loading");
        LogsDriver.idle();
        today = day(0);
    }

    /** The log day (MMddyy) this many days back, as the list of logs names it. */
    public static String day(int back) {
        // Starts from now in UTC, shifts by the event timezone offset to the log's local time,
        // then moves to midnight before stepping back whole days; back 1 gives yesterday's log
        // day.
        Calendar c = DateUtils.getUtcCalendar();
        c.setTimeInMillis(c.getTimeInMillis() - Event.getTimezoneOffset(c));
        DateUtils.setToMidnight(c);
        c.add(Calendar.DATE, -back);
        return Event.calendarToEventDate(c);
    }

    static DayLogsActivity open(String date) {
        // The date reaches the screen only through EXTRA_DATE; setup() runs create, start and
        // resume, and the idle lets the day's loads finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayLogsActivity.class).putExtra(DayLogsActivity.EXTRA_DATE, date);
        DayLogsActivity activity = Robolectric.buildActivity(DayLogsActivity.class, intent).setup().visible().get();
        LogsDriver.idle();
        return activity;
    }

    /** Starts the screen the activity asked for, as the system would, and returns it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the activity start the screen queued; the class check fails the test here if a
        // different screen was started, instead of failing later on a wrong cast.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        LogsDriver.idle();
        return activity;
    }

    static JsonObject lastTransaction() {
        List<JsonObject> rows = StubServer.get().rows("transactions");
        // Returns null when the server has no transactions yet.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first row of the day's events that offers this action. */
    static View rowWith(RecyclerView list, int action) throws Exception {
        // Waits for the first row to be laid out before scanning. Rows not laid out come back null
        // and are skipped, and every row layout must contain the action view.
        LogsDriver.until(() -> list.getAdapter().getItemCount() > 0 && LogsDriver.row(list, 0) != null);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = LogsDriver.row(list, i);
            if (r != null && r.findViewById(action).getVisibility() == View.VISIBLE) return r;
        }
        throw new AssertionError("no row offers the action");
    }

    @Test
    public void dayLogsShowEventsChartViolationsAndCertify() throws Exception {
        DayLogsActivity activity = open(today);
        ViewPager pager = activity.getViewPager();
        // Three pages: events, violations (page 1) and certification (page 2).
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        LogsDriver.until(() -> list.getAdapter().getItemCount() > 0);
        assertNotNull(LogsDriver.row(list, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hos_chart).getVisibility());
        pager.setCurrentItem(2);
        LogsDriver.idle();
        // Page 2 shows the agree button used to certify.
        assertNotNull(activity.findViewById(R.id.agree));
    }

    @Test
    public void addNewStatusInThePastBecomesAPatch() throws Exception {
        // Yesterday is used so the new status lies in the past.
        DayLogsActivity day = open(day(1));
        day.findViewById(R.id.fab).performClick();
        AddNewStatusActivity add = follow(day, AddNewStatusActivity.class);
        add.findViewById(R.id.layout_off).performClick();
        add.findViewById(R.id.start).performClick();
        LogsDriver.idle();
        // The start field opens the library's time picker, which is found by its tag; the time is
        // set on its radial layout and confirmed with its OK button.
        TimePickerDialog picker = (TimePickerDialog) add.getFragmentManager().findFragmentByTag("TimePickerDialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(8, 30));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        LogsDriver.draw(add.findViewById(R.id.hos_chart));
        LogsDriver.idle();
        assertEquals("08:30", ((EditText) add.findViewById(R.id.start)).getText().toString());
        type(add, R.id.location, "Austin, TX");
        type(add, R.id.notes, "forgot to log");
        add.findViewById(R.id.save).performClick();
        LogsDriver.until(add::isFinishing);
        // The add screen finishes with RESULT_OK after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        LogsDriver.upload();
        JsonObject t = lastTransaction();
        assertEquals("COMMON_USER_EDIT", t.get("type").getAsString());
        JsonObject item = t.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("IDENTIFIED_LOG_PATCH_NEW", item.getAsJsonObject("type").get("mnemonic").getAsString());
        // The off-duty status is sent as event code "1".
        assertEquals("1", item.get("eventCode").getAsString());
    }

    @Test
    public void editEventBecomesAPatch() throws Exception {
        DayLogsActivity day = open(today);
        // Picks the first row whose edit button is visible, since not every row offers editing.
        rowWith(day.findViewById(R.id.recyclerview), R.id.edit_status).findViewById(R.id.edit_status).performClick();
        EditEventActivity edit = follow(day, EditEventActivity.class);
        edit.findViewById(R.id.layout_sb).performClick();
        type(edit, R.id.location, "Round Rock, TX");
        type(edit, R.id.notes, "was resting");
        edit.findViewById(R.id.save).performClick();
        LogsDriver.until(edit::isFinishing);
        LogsDriver.upload();
        JsonObject t = lastTransaction();
        assertEquals("COMMON_USER_EDIT", t.get("type").getAsString());
        // The edit sends two items, and the first carries the sleeper-berth code "2".
        assertEquals(2, t.getAsJsonArray("items").size());
        assertEquals("2", t.getAsJsonArray("items").get(0).getAsJsonObject().get("eventCode").getAsString());
    }
    @Test
    public void certifyADaySavesAndUploadsTheCertification() throws Exception {
        DayLogsActivity day = open(today);
        day.getViewPager().setCurrentItem(2);
        LogsDriver.idle();
        // Agreeing finishes the day screen, and the certification reaches the server at once.
        day.findViewById(R.id.agree).performClick();
        LogsDriver.until(day::isFinishing);
        assertEquals(1, StubServer.get().rows("certifications").size());
        // The local certificate is written asynchronously, so the test waits for it instead of
        // asserting right away.
        LogsDriver.until(() -> Certification.hasActiveCertificateForDate(today, user.getDriverId()));
    }

    @Test
    public void transferAnEventToTheCoDriver() throws Exception {
        // Row 1 of the server's users becomes the second signed-in driver, kept in the background
        // while the primary user stays in the foreground.
        User co = new Gson().fromJson(StubServer.get().rows("users").get(1), User.class);
        co.setLogged(true);
        co.setForeground(false);
        co.save(false);
        User.setSecondaryUser(co);
        User.getPrimaryUser().setForeground(true);
        // A driving event gives today a row that offers the transfer action.
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_D, null, "Austin, TX", "driving");
        LogsDriver.idle();
        DayLogsActivity day = open(today);
        rowWith(day.findViewById(R.id.recyclerview), R.id.transfer_driver).findViewById(R.id.transfer_driver).performClick();
        TransferEventActivity transfer = follow(day, TransferEventActivity.class);
        ((EditText) transfer.findViewById(R.id.etnotes)).setText("he was driving");
        transfer.findViewById(R.id.save).performClick();
        LogsDriver.until(transfer::isFinishing);
        LogsDriver.upload();
        JsonObject t = lastTransaction();
        assertEquals("TEAM_USER_EDIT", t.get("type").getAsString());
        assertEquals("PENDING", t.get("state").getAsString());
        // The transfer waits PENDING for the teammate, and its first item is under DRIVER2.
        assertEquals("DRIVER2", t.getAsJsonArray("items").get(0).getAsJsonObject().get("eldUsername").getAsString());
    }

    @Test
    public void violationsOfTheDayFromTheEngine() throws Exception {
        // Driving that started 14 hours back (14 * 3600000 ms) gives the rules engine something to
        // flag.
        EventHelper.getInstance().automaticallyChangeDutyStatus(user, DutyStatus.DUTY_STATUS_D, null,
                DateUtils.millisToDateString(System.currentTimeMillis() - 14 * 3600000L, "yyyy-MM-dd'T'HH:mm:ss", "UTC"));
        // The flag is cleared before evaluation runs, with the app marked as being in the
        // foreground.
        ELDApplication.mAppInBackground = false;
        ViolationHelper.getInstance().processEventsEvaluation();
        LogsDriver.until(() -> !ViolationHelper.getInstance().getViolations().isEmpty());
        // Violations are grouped by log day, and the first day's key opens that day's screen.
        Map.Entry<String, List<ViolationData>> first = Event.getListViolationMappedByDate(ViolationHelper.getInstance().getViolations()).entrySet().iterator().next();
        DayLogsActivity day = open(first.getKey());
        day.getViewPager().setCurrentItem(1);
        LogsDriver.idle();
        RecyclerView list = ((BaseTabbedActivity.TabAdapter) day.getViewPager().getAdapter()).getFragment(1).getView().findViewById(R.id.recyclerview);
        // The violations page shows one row for each violation of that day.
        assertEquals(first.getValue().size(), list.getAdapter().getItemCount());
        assertNotNull(LogsDriver.row(list, 0).findViewById(R.id.warning));
    }

    @Test
    public void allLogsOfTheDayFromTheMenu() throws Exception {
        DayLogsActivity day = open(today);
        // The menu item starts AllLogsActivity, which follow then builds.
        shadowOf(day).clickMenuItem(R.id.menuitem_all_logs);
        AllLogsActivity all = follow(day, AllLogsActivity.class);
        RecyclerView list = all.findViewById(R.id.recyclerview);
        LogsDriver.until(() -> list.getAdapter().getItemCount() > 0);
        assertNotNull(LogsDriver.row(list, 0));
    }
}
