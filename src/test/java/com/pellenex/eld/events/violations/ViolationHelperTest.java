/*
 * Checks ViolationHelper against a driver whose saved events show 14 hours of continuous driving.
 * The test logs those events through EventHelper and runs one evaluation by hand. It then reads
 * back the driving deadline, the US and Canada violation lists and the per-day flags. Finally it
 * advances the looper so the helper's own timed run publishes on violationsUpdatedObservable.
 * setUp resets the shared helpers and forces UTC, so the relative timestamps from HosDriver.utc
 * line up with the driver's UTC terminal.
 */
package com.pellenex.eld.events.violations;

import android.os.Looper;

import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.HosDriver;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViolationHelperTest {

    @Before
    public void utc() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        HosDriver.freshHelpers();
    }

    /**
     * Linear scan comparing each entry's violation with ==; an empty list gives false.
     */
    static boolean has(Iterable<ViolationData> list, Violation v) {
        for (ViolationData d : list) if (d.getViolation() == v) return true;
        return false;
    }

    @Test
    public void evaluatesSavedEventsEveryMinuteAndPublishesDeadlines() {
        User driver = HosDriver.login("C70H8DAYS");
        EventHelper events = EventHelper.getInstance();
        // 14 h of driving without a break, logged as the app logs automatic status changes
        events.automaticallyChangeDutyStatus(driver, DutyStatus.DUTY_STATUS_OFF, null, HosDriver.utc(-20 * 60));
        events.automaticallyChangeDutyStatus(driver, DutyStatus.DUTY_STATUS_D, null, HosDriver.utc(-14 * 60));

        ELDApplication.mAppInBackground = false;
        ViolationHelper helper = ViolationHelper.getInstance();
        helper.processEventsEvaluation();
        // One second of looper time lets any work posted by the evaluation run before the results
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNotNull(helper.getDeadline());
        // 14 h have already been driven against 11 h allowed, so no time remains and the limit
        // reads 0 s.
        assertEquals(0, (int) helper.getDeadline().getDrivingLimit().getSeconds());
        assertTrue(has(helper.getViolations(), Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION));
        assertTrue(has(helper.getViolations(), Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION));
        assertTrue(has(helper.getCaViolations(), Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION));
        assertTrue(helper.hasViolationsForDate(Calendar.getInstance(), HosRule.HOS_US));
        assertTrue(helper.hasViolationsForDate(Calendar.getInstance(), HosRule.HOS_CA));

        // it runs again a minute later (after up to 10 s waiting for a location) and tells the home clocks
        int[] runs = {0};
        // The subscription starts after the manual run, so only later publications are counted.
        EldObservables.getInstance().violationsUpdatedObservable.subscribe(b -> runs[0]++);
        // 71 s covers the 60 s interval, up to 10 s of location wait and a 1 s margin; exactly one
        // publication is expected in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals(1, runs[0]);
    }
}
