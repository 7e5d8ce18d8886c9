/*
 * Feeds simulated dongle event messages into EventHelper's message handler on the main looper,
 * then checks what the app records and schedules in response. Each test starts from reset helper
 * singletons and a UTC default zone, logs in a driver through HosDriver and sends motion or
 * ignition events with dongle(). It then inspects the saved Event rows through saved(), the upload
 * queues, the alarm manager and the activities that were launched. dongle() builds each message
 * with stamped() and ai() and then advances the looper clock, so assertions can follow each call
 * directly.
 */
package com.pellenex.eld.events;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.orm.SugarRecord;
import com.pellenex.eld.events.rules.motion.NoMotionTimeoutReceiver;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.offline.PendingEvent;
import com.pellenex.eld.webservice.offline.PendingUnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import br.com.jalnotor.protocol.open.OpenIamMessage;
import br.com.jalnotor.protocol.open.app.AdditionalInformation;
import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dongle messages through EventHelper's listener, as the Bluetooth link delivers them. */
@RunWith(RobolectricTestRunner.class)
public class EventHelperTest {

    Context context;

    @Before
    public void setUp() throws Exception {
        // Calendars and date strings built in these tests are then read as UTC, matching the UTC
        // zone of the fixture driver's terminal; without it the host machine's zone would shift
        // every stamp.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Runs before any event is sent, so EventHelper.getInstance() in dongle() refers to a
        // helper started on this test's application.
        HosDriver.freshHelpers();
        context = RuntimeEnvironment.getApplication();
    }

    /** A dongle message stamped at this (UTC) time. */
    public static EventWithAIMessage stamped(Calendar c) {
        DateTimeEvent when = new DateTimeEvent();
        // Fields are copied one by one as the calendar reports them in its own zone, so a UTC
        // calendar yields UTC stamp fields; MONTH is passed exactly as Calendar holds it.
        when.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        EventWithAIMessage msg = new EventWithAIMessage();
        msg.setDateTimeEvent(when);
        return msg;
    }

    /** Delivers a dongle event (index as in br.com.jalnotor.protocol.open.app.Event) stamped now. */
    static void dongle(short eventIndex) {
        // Stamped with the current UTC time, so the event falls after the login time HosDriver
        // stores an hour earlier.
        EventWithAIMessage msg = stamped(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        msg.setEvent(new br.com.jalnotor.protocol.open.app.Event(eventIndex));
        // engine hours, odometer and session values as the dongle adds them to every event
        ai(msg, AdditionalInformation.AI.AI_CAN_ENGINE_TOTAL_HOURS, 24000); // 1200 h
        ai(msg, AdditionalInformation.AI.AI_CAN_EXT_DISTANCE, 80000);      // 400 km
        ai(msg, AdditionalInformation.AI.AI_CAN_DISTANCE, 400000);         // the same, older firmware
        ai(msg, AdditionalInformation.AI.AI_CAN_PARCIAL_TIME, 20);
        ai(msg, AdditionalInformation.AI.AI_CAN_PARCIAL_DISTANCE, 1609);
        ai(msg, AdditionalInformation.AI.AI_CAN_DISTANCE_SINCE_LP, 0);
        OpenIamMessage iam = new OpenIamMessage((byte) 102);
        iam.setAppMessage(msg);
        // obtainMessage targets the listener's handler and sendToTarget only queues the message;
        // nothing is processed until the looper is advanced on the next line.
        EventHelper.getInstance().mMsgListener.obtainMessage(1, iam).sendToTarget();
        // Advancing the paused main looper by 3 s runs the queued message and any work it posts
        // within that delay, so callers can assert straight after dongle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static void ai(EventWithAIMessage msg, AdditionalInformation.AI type, int value) {
        AdditionalInformation ai = new AdditionalInformation(type);
        // Packs the int into four bytes, most significant first: 1609 becomes 0, 0, 6, 73 because
        // 6 × 256 + 73 = 1609; each cast to byte keeps only the low 8 bits of its shift.
        ai.setAid(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
        msg.getAiList().add(ai);
    }

    /** "type/code" of the driver's saved Event rows, oldest first. */
    static List<String> saved(long driverId) {
        List<String> out = new ArrayList<>();
        // Rows are ordered by date_time_occurrence ascending, and the last argument is a null
        // limit, so every matching row is returned.
        for (Event e : SugarRecord.find(Event.class, "driver_id = ?", new String[]{String.valueOf(driverId)}, null, "date_time_occurrence", null)) {
            out.add(e.getEventType() + "/" + e.getEventCode());
        }
        return out;
    }

    @Test
    public void motionStartLogsDrivingThenHourlyIntermediateLogsAndNoMotionAlert() {
        User driver = HosDriver.login("C70H8DAYS");

        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_START);
        // A type 1 row whose code is the driving status id shows that the motion start became a
        // duty status change for the logged-in driver.
        assertTrue(saved(driver.getDriverId()).contains("1/" + DutyStatus.DUTY_STATUS_D.getId()));
        assertTrue(SugarRecord.count(PendingEvent.class) > 0); // queued for upload
        assertTrue(driver.isDriving());

        // an hour of driving brings an intermediate log (type 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Idling 61 minutes of looper time instead of exactly 60 lets the hourly task fire. The
        // expected intermediate row is type 2 with the OFF status id as its code.
        assertTrue(saved(driver.getDriverId()).contains("2/" + DutyStatus.DUTY_STATUS_OFF.getId()));

        // the truck stops: 5 minutes later the receiver asks whether to keep driving
        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_STOP);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The check requires more than 240000 ms ahead, which leaves room below the five-minute
        // delay for time spent running the test.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 4 * 60000L);
        String key = "key_last_schedule_to_on_duty_" + driver.getDriverId();
        // getOr("") turns an absent preference into an empty string, so a non-empty value means
        // the stop stored a pending switch for this driver.
        assertFalse(GeneralPrefManager.getDefault(context).getString(key).getOr("").isEmpty());
        // Calls the receiver directly instead of firing the alarm; it must launch HomeActivity
        // with the alert extra 42.
        new NoMotionTimeoutReceiver().onReceive(context, new Intent());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(42, home.getIntExtra("extra_show_alert", 0));

        // moving again cancels the alert
        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_START);
        // A new motion start clears both the scheduled alarm and the per-driver key.
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(GeneralPrefManager.getDefault(context).getString(key).getOr("").isEmpty());
    }

    @Test
    public void enginePowerEventsAndShutdownDuringPersonalUse() {
        User driver = HosDriver.login("C70H8DAYS");
        // SDSHelper is started before the ignition events, so its reaction to them can be observed
        // through the launched activity below.
        SDSHelper.getInstance().start();
        // Puts the driver in personal use directly through EventHelper, with no location or
        // comment.
        EventHelper.getInstance().driverChangeDutyStatus(driver, DutyStatus.DUTY_STATUS_PU, null, null, null);

        // shut-down in personal use (code ON, reduced precision), then power-up (code SB)
        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_OFF);
        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_ON);
        List<String> rows = saved(driver.getDriverId());
        // Passing rows.toString() as the failure message lists every saved type/code pair when the
        // ON row is missing.
        assertTrue(rows.toString(), rows.contains("6/" + DutyStatus.DUTY_STATUS_ON.getId()));
        assertTrue(rows.contains("6/" + DutyStatus.DUTY_STATUS_SB.getId()));
        // with no home screen attached, SDS opens it to ask about personal use
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(SDSHelper.EXTRA_HANDLE_SDS, false));
    }

    @Test
    public void motionWithNoDriverLoggedIsUnidentified() {
        HosDriver.login("C70H8DAYS");
        // The driver row saved by login stays in the database, but no user is primary, so the
        // motion has no driver to attach to.
        User.resetLogin(); // the truck moves with nobody logged in
        User.setPrimaryUser(null);
        dongle(br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_START);
        // Exactly one unidentified event is queued for the single motion start.
        assertEquals(1, SugarRecord.count(PendingUnidentifiedEvent.class));
    }
}
