/*
 * Tests the hours-of-service engine by building duty-status records for fixed December dates,
 * either from compact text lines or from a repeated daily driving pattern. It then evaluates them
 * at a chosen moment with the US or Canadian rules, or with the cycle-reset and recap services.
 * HoursOfService appends violations and restarts to lists the test passes in and returns a
 * Deadline with the time left on each limit, which the assertions compare with hand-worked hours.
 * The last test runs the break console's main method on a temporary file while capturing
 * System.out.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.Cycle;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.Recap;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The HOS engine as ViolationProcessor runs it: records of one or more days in, deadlines and violations out. */
public class HoursOfServiceTest {

    /**
     * Minute precision is enough for every record, and a string that does not match this pattern
     * makes parse throw ParseException, which each test passes on as a failure.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Runs once, before any test in the class, so every literal time below is read as the same UTC
     * instant the engine evaluates.
     */
    @BeforeClass
    public static void utc() {
        // the engine's day windows use the default zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The formatter took its zone when it was built, at class load, so changing the default
        // zone alone would leave FMT parsing in the previous zone.
        FMT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    static Date d(String s) throws Exception {
        return FMT.parse(s);
    }

    /** "2026-12-10 06:00 D", ... */
    static List<Record> records(String... lines) throws Exception {
        List<Record> list = new ArrayList<>();
        for (String l : lines) {
            // Characters 0 to 15 hold the date and time and index 16 is a space, so the status
            // token starts at 17: "2026-12-10 06:00 SB" gives "SB".
            String st = l.substring(17);
            // Any token other than D, ON or SB, including "OFF" or a misspelling, becomes
            // OFF_DUTY.
            DutyStatus s = st.equals("D") ? DutyStatus.DRIVING : st.equals("ON") ? DutyStatus.ON_DUTY_NOT_DRIVING
                    : st.equals("SB") ? DutyStatus.SLEEPER_BERTH : DutyStatus.OFF_DUTY;
            // Records keep the order of the arguments, and the list is not sorted.
            list.add(new Record(d(l.substring(0, 16)), s));
        }
        return list;
    }

    /** 10 h (US) or 12 h (CA) of driving on each of the given days of December. */
    static List<Record> dailyDriving(int days, int hours) throws Exception {
        // Each day i adds two records, driving at 06:00 and off duty after the given hours; for
        // example, 10 hours gives 06:00 D and 16:00 OFF.
        List<Record> list = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            list.add(new Record(d(String.format("2026-12-%02d 06:00", i)), DutyStatus.DRIVING));
            list.add(new Record(d(String.format("2026-12-%02d %02d:00", i, 6 + hours)), DutyStatus.OFF_DUTY));
        }
        return list;
    }

    /**
     * A null time matches the violation at any time; otherwise the violation's date must equal the
     * parsed instant exactly.
     */
    static boolean has(List<ViolationData> list, Violation v, String at) throws Exception {
        for (ViolationData x : list) {
            if (x.getViolation() == v && (at == null || x.getDate().equals(d(at)))) return true;
        }
        return false;
    }

    static boolean has(List<ViolationData> list, Violation v) throws Exception {
        return has(list, v, null);
    }

    @Test
    public void usElevenHourDrivingAndEightHourBreak() throws Exception {
        List<ViolationData> viol = new ArrayList<>();
        List<RestartData> restarts = new ArrayList<>();
        // Driving runs from 06:00 to 18:00, which is 12 h, so the 8 h break rule is broken at
        // 14:00 and the 11 h rule at 17:00. The 14 h window from 06:00 closes at 20:00, after
        // driving has stopped.
        Deadline dl = HoursOfService.getInstance("C70H8DAYS", "CA_C70H7DAYS", 0).executeEvaluation(
                records("2026-12-10 00:00 OFF", "2026-12-10 06:00 D", "2026-12-10 18:00 OFF"),
                d("2026-12-10 20:00"), viol, restarts);

        assertTrue(has(viol, Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION, "2026-12-10 14:00"));
        assertTrue(has(viol, Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION, "2026-12-10 17:00"));
        assertFalse(has(viol, Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION));
        // At 20:00 the 11 h of driving are used up and the 14 h window that opened at 06:00 has
        // closed, so both limits are zero.
        assertEquals(0, (int) dl.getDrivingLimit().getSeconds());
        assertEquals(0, (int) dl.getWorkShiftLimit().getSeconds());
        // The 70 h cycle minus the 12 h driven leaves 58 h.
        assertEquals(58 * 3600, (int) dl.getCycleRuleLimit().getSeconds());
        // two hours off reset the 8 h clock
        assertEquals(8 * 3600, (int) dl.getClockMap().get(Clock.US_DRIVE_8H).getTimeLeft().getSeconds());
    }

    @Test
    public void usFourteenHourWindowAndThirtyMinuteBreak() throws Exception {
        List<ViolationData> viol = new ArrayList<>();
        List<RestartData> restarts = new ArrayList<>();
        // The shift opens with on-duty time at 06:00, so the 14 h window ends at 20:00, and the
        // second stretch of driving crosses that point.
        Deadline dl = HoursOfService.getInstance("C70H8DAYS", "CA_C70H7DAYS", 0).executeEvaluation(
                records("2026-12-10 06:00 ON", "2026-12-10 14:00 D", "2026-12-10 18:00 OFF",
                        "2026-12-10 18:30 D", "2026-12-10 21:00 OFF"),
                d("2026-12-10 21:00"), viol, restarts);

        // Only 6.5 h are driven, and the 30 minutes off at 18:00 come after 4 h of driving, so no
        // 11 h or 8 h violation is expected beside the window one.
        assertEquals(1, viol.size());
        assertTrue(has(viol, Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION, "2026-12-10 20:00"));
        boolean breakTaken = false;
        for (RestartData r : restarts) breakTaken |= r.getReset() == Restart.OFF_30_MINUTES_RESTART;
        assertTrue(breakTaken);
        // 11 h minus the 4 h and 2.5 h driven leaves 4.5 h, which is 16200 s.
        assertEquals(4 * 3600 + 1800, (int) dl.getDrivingLimit().getSeconds());
        assertEquals("04:30", dl.getDrivingLimit().getHHMMStr());
    }

    @Test
    public void usCyclesAndThirtyFourHourRestart() throws Exception {
        // 7 days of 10 h driving: 70 h, over the 60 h/7 d cycle but not over 70 h/8 d
        List<Record> week = dailyDriving(7, 10);
        List<ViolationData> v60 = new ArrayList<>();
        // After six 10 h days the 60 h are reached, so the first driving on 12-07, at 06:00,
        // breaks the 60 h/7 d cycle.
        HoursOfService.getInstance("C60H7DAYS", "CA_C70H7DAYS", 0).executeEvaluation(week, d("2026-12-07 20:00"), v60, new ArrayList<RestartData>());
        assertTrue(has(v60, Violation.DRIVING_CYCLE_RULE_VIOLATION, "2026-12-07 06:00"));
        List<ViolationData> v70 = new ArrayList<>();
        Deadline dl70 = HoursOfService.getInstance("C70H8DAYS", "CA_C70H7DAYS", 0).executeEvaluation(week, d("2026-12-07 20:00"), v70, new ArrayList<RestartData>());
        assertFalse(has(v70, Violation.DRIVING_CYCLE_RULE_VIOLATION));
        // The 70 h are reached exactly, so there is no violation but nothing is left.
        assertEquals(0, (int) dl70.getCycleRuleLimit().getSeconds());

        // 42 h off restarts the cycle: 2 h driven after it leave 58 h of 60
        week.add(new Record(d("2026-12-09 10:00"), DutyStatus.DRIVING));
        Deadline dl = HoursOfService.getInstance("C60H7DAYS", "CA_C70H7DAYS", 0).executeEvaluation(week, d("2026-12-09 12:00"), new ArrayList<ViolationData>(), new ArrayList<RestartData>());
        // The 42 h run from the 16:00 end of driving on 12-07 to 10:00 on 12-09; 60 h minus 2 h
        // leaves 58 h.
        assertEquals(58 * 3600, (int) dl.getCycleRuleLimit().getSeconds());
        // The new shift has 11 h minus the 2 h driven, which leaves 9 h.
        assertEquals(9 * 3600, (int) dl.getDrivingLimit().getSeconds());
    }

    @Test
    public void caDailyRulesSouthAndNorthOf60() throws Exception {
        // Driving from 04:00 to 20:00 is 16 h, then 3 h on duty, which leaves only 5 h off in the
        // day.
        List<Record> day = records("2026-12-10 00:00 OFF", "2026-12-10 04:00 D", "2026-12-10 20:00 ON", "2026-12-10 23:00 OFF");
        HoursOfService hos = HoursOfService.getInstance("C70H8DAYS", "CA_C70H7DAYS", 0);

        List<ViolationData> south = new ArrayList<>();
        // The first boolean picks the north-of-60 rules, as the second call shows. South of 60,
        // the 13 h driving limit is passed at 17:00, and 70 h minus 19 h on duty leaves 51 h.
        CaDeadline ca = hos.executeCAEvaluation(day, d("2026-12-11 00:00"), south, new ArrayList<RestartData>(), false, false, null);
        assertTrue(has(south, Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION, "2026-12-10 17:00"));
        assertTrue(has(south, Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION));
        assertEquals(0, (int) ca.getDrivingLimit().getSeconds());
        assertEquals(51 * 3600, (int) ca.getCycleRuleLimit().getSeconds());
        assertTrue(ca.getClockMap().containsKey(Clock.CA_16H_WORK_SHIFT_LEFT));

        List<ViolationData> north = new ArrayList<>();
        ca = hos.executeCAEvaluation(day, d("2026-12-11 00:00"), north, new ArrayList<RestartData>(), true, false, null);
        // North of 60 the driving limit is 15 h, so 04:00 plus 15 h gives 19:00.
        assertTrue(has(north, Violation.DRIVING_MORE_THAN_15H_VIOLATION_60N, "2026-12-10 19:00"));
        assertFalse(has(north, Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION));
        assertTrue(ca.getClockMap().containsKey(Clock.CA_60N_DRIVE_LEFT));
    }

    @Test
    public void caCycleOneAndCycleTwo() throws Exception {
        // Fourteen days of driving from 06:00 to 18:00. Five days give 60 h, so 70 h is reached at
        // 16:00 on the sixth day.
        List<Record> twoWeeks = dailyDriving(14, 12);
        List<ViolationData> c1 = new ArrayList<>();
        CaDeadline ca1 = HoursOfService.getInstance("C70H8DAYS", "CA_C70H7DAYS", 0)
                .executeCAEvaluation(twoWeeks, d("2026-12-14 20:00"), c1, new ArrayList<RestartData>(), false, false, null);
        assertTrue(has(c1, Violation.CYCLE_7DAYS_70H_VIOLATION, "2026-12-06 16:00"));
        assertFalse(has(c1, Violation.CYCLE_14DAYS_120H_VIOLATION));
        assertEquals(0, (int) ca1.getCycleRuleLimit().getSeconds());

        List<ViolationData> c2 = new ArrayList<>();
        HoursOfService.getInstance("C70H8DAYS", "CA_C120H14DAYS", 0)
                .executeCAEvaluation(twoWeeks, d("2026-12-14 20:00"), c2, new ArrayList<RestartData>(), false, false, null);
        assertTrue(has(c2, Violation.CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION, "2026-12-06 16:00"));
        // Ten 12 h days reach 120 h at 18:00 on 12-10, so the first driving on 12-11, at 06:00,
        // breaks the 14-day cycle.
        assertTrue(has(c2, Violation.CYCLE_14DAYS_120H_VIOLATION, "2026-12-11 06:00"));
        assertTrue(has(c2, Violation.CONSECUTIVE_24H_OFF_DUTY_VIOLATION));
        assertFalse(has(c2, Violation.CYCLE_7DAYS_70H_VIOLATION));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsCycleOfWrongCountry() {
        // A Canadian cycle name in the first, US, position is expected to be rejected at
        // construction.
        HoursOfService.getInstance("CA_C70H7DAYS", "CA_C70H7DAYS", 0);
    }

    @Test
    public void recapDailyHoursAndCycleReset() throws Exception {
        List<Record> week = dailyDriving(7, 10);
        week.add(new Record(d("2026-12-09 10:00"), DutyStatus.DRIVING));

        // The added driving on 12-09 comes after 42 h off, which is long enough for the 34 h reset
        // to be found.
        List<Date> resets = CycleResetService.getInstance().run(Cycle.C60H7DAYS, 0, week, d("2026-12-09 12:00"), d("2026-12-09 12:00"));
        assertTrue(resets.contains(d("2026-12-09 02:00"))); // 34 h after 12-07 16:00

        List<Recap> recaps = RecapService.getInstance().run(Cycle.C60H7DAYS, 0, week, d("2026-12-01 00:00"), d("2026-12-09 12:00"), null);
        // One recap for each calendar day from 12-01 to 12-09 inclusive, so index 5 is 12-06 and
        // index 8 is 12-09.
        assertEquals(9, recaps.size());
        Recap dec6 = recaps.get(5), dec9 = recaps.get(8);
        assertEquals(d("2026-12-06 00:00"), dec6.getDate());
        assertEquals("10:00", dec6.getHoursToday().getHHMMStr());
        assertEquals("60:00", dec6.getLastHoursXDays().getHHMMStr());
        // By 12-06 six 10 h days total 60 h, so nothing is left of the 60 h cycle for the next
        // day.
        assertEquals("00:00", dec6.getHoursAvailableTomorrow().getHHMMStr());
        // after the restart the totals start again
        assertEquals("02:00", dec9.getHoursToday().getHHMMStr());
        assertEquals("02:00", dec9.getLastHoursXDays().getHHMMStr());
        assertEquals("58:00", dec9.getHoursAvailableTomorrow().getHHMMStr());
    }

    @Test
    public void recapHoursTodayAndAvailableTomorrow() throws Exception {
        // the only records fall on the last day, from 06:00: today is 2 h, not counted from midnight
        List<Recap> oneDay = RecapService.getInstance().run(Cycle.C60H7DAYS, 0,
                records("2026-12-09 06:00 D", "2026-12-09 08:00 OFF"), d("2026-12-09 00:00"), d("2026-12-09 12:00"), null);
        // The range covers one calendar day, so one recap is produced.
        assertEquals(1, oneDay.size());
        assertEquals("02:00", oneDay.get(0).getHoursToday().getHHMMStr());

        // 8 days of 5 h on a 70 h/8 d cycle: 12-01 drops out tomorrow, so 70 - 35 h are left
        List<Recap> week = RecapService.getInstance().run(Cycle.C70H8DAYS, 0, dailyDriving(8, 5),
                d("2026-12-01 00:00"), d("2026-12-08 20:00"), null);
        // Index 7 is 12-08, the eighth day; 8 days of 5 h give 40 h, and dropping 12-01 leaves 35
        // h used.
        assertEquals("35:00", week.get(7).getHoursAvailableTomorrow().getHHMMStr());
    }

    /** The break countdown program run on an event file: a line it cannot read is reported. */
    @Test
    public void breakConsoleReportsALineItCannotRead() throws Exception {
        File events = File.createTempFile("events", ".txt");
        // The second line carries the status "X", which is the line the program is expected to
        // report.
        Files.write(events.toPath(), "2026-12-10 06:00:00 | D\n2026-12-10 09:00:00 | X\n".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            HosConsoleBreak.main(new String[]{events.getPath(), "USA", "7DAYS", "0", "2026-12-10", "12:00:00"});
        } finally {
            // Restoring System.out in finally keeps later tests printing to the console even if
            // main throws.
            System.setOut(console);
        }
        assertTrue(out.toString().contains("Line with problem: 2026-12-10 09:00:00 | X"));
    }
}
