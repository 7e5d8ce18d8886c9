/*
 * Checks a duty-status log against a 15-hour on-duty limit and a 10-hour driving limit, both
 * cleared by 8 hours of combined off-duty and sleeper-berth time. Records arrive one at a time
 * through run. checkViolations charges each interval between the stored previous record and the
 * new one to the earlier record's status, and logs resets and violations. summarize closes the
 * open interval at an end date and reports the remaining clock time. summarizeBreak projects the
 * last off status forward to estimate when the next reset would fall.
 */
package com.pellenex.eld.hos.rules.us;

import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.rules.AbstractRule;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.HosRule;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TFifteenTenHourRule extends AbstractRule implements HosRule {
    private static final long serialVersionUID = 1L;

    List<ViolationData> lastRecordRuleViolations = null;
    List<RestartData> lastRecordRuleResets = null;
    /**
     * Length of the current unbroken run of off-duty and sleeper-berth time, in the same units as
     * diff; any driving or on-duty-not-driving interval sets it back to zero.
     */
    long sleeperBerthOffDutyBasicReset = 0;
    boolean basicReset = false;

    /**
     * Totals since the last 8-hour reset: the 15-hour total counts driving and on-duty-not-driving
     * time, and the 10-hour total counts only driving.
     */
    long totalFifteenAccumulated = 0;
    long totalTenAccumulated = 0;

    /**
     * startingTime is passed to HosDateUtil.getStartDate when the first record arrives, to fix
     * startDate.
     */
    public TFifteenTenHourRule(int startingTime) {
        this.startingTime = startingTime;
    }

    @Override
    public void run(Record current) {
        // The first record only opens the first interval; nothing is charged until a second record
        // supplies its end.
        if (previous == null) {
            previous = current;
            startDate = HosDateUtil.getStartDate(current.getDatetimeOccurrence(), startingTime);
        } else {
            checkViolations(previous.getDatetimeOccurrence(), previous.getDutyStatus(), current.getDatetimeOccurrence(), current.getDutyStatus(), current);
        }
    }

    private void checkViolations(Date currentDate, DutyStatus currentDS, Date nextDate, DutyStatus nextDS, Record next) {
        // Each interval is charged to currentDS, the status in force at its start; nextDS is not
        // read here.
        int diff = HosDateUtil.elapsed(currentDate, nextDate);
        switch (currentDS) {
        case OFF_DUTY:
            sleeperBerthOffDutyBasicReset += diff;
            break;
        case SLEEPER_BERTH:
            sleeperBerthOffDutyBasicReset += diff;
            break;
        case DRIVING:
            sleeperBerthOffDutyBasicReset = 0;
            totalTenAccumulated += diff;
            totalFifteenAccumulated += diff;
            break;
        case ON_DUTY_NOT_DRIVING:
            sleeperBerthOffDutyBasicReset = 0;
            totalFifteenAccumulated += diff;
            break;
        default:
            break;
        }

        // Once the off run reaches 8 hours, a reset is logged at the end of the interval and all
        // three totals return to zero before the limit checks below run.
        if (sleeperBerthOffDutyBasicReset >= 8 * HOUR) {
            resets.add(new RestartData(Restart.DRIVING_PASSENGER_RESTART, nextDate));
            setRealReset(diff, nextDate, sleeperBerthOffDutyBasicReset, 8 * HOUR, Restart.DRIVING_PASSENGER_RESTART);
            restart();
        }

        // Limits are checked only for driving intervals, so on-duty-not-driving time can push the
        // 15-hour total past its limit with no violation until the next driving interval.
        if (currentDS.equals(DutyStatus.DRIVING)) {
            if (totalFifteenAccumulated > 15 * HOUR) {
                Date date = new Date();
                // If the total was already over the limit before this interval, the violation is
                // dated at nextDate. Otherwise it is dated where the limit was crossed: nextDate
                // moved back by the excess, which is multiplied by 1000 and so treated as seconds.
                // Example: 14h before plus 2h of driving gives 16h, so the date is nextDate minus
                // 1h.
                if (totalFifteenAccumulated - diff > 15 * HOUR) {
                    date = nextDate;
                } else {
                    date.setTime(nextDate.getTime() - (totalFifteenAccumulated - 15 * HOUR) * 1000);
                }
                addViolation(Violation.DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION, date, next);
            }
            if (totalTenAccumulated > 10 * HOUR) {
                Date date = new Date();
                if (totalTenAccumulated - diff > 10 * HOUR) {
                    date = nextDate;
                } else {
                    date.setTime(nextDate.getTime() - (totalTenAccumulated - 10 * HOUR) * 1000);
                }
                addViolation(Violation.DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION, date, next);
            }
        }

        // Advance previous so the next call measures from this record.
        this.previous = next;
    }

    private void restart() {
        totalFifteenAccumulated = 0;
        totalTenAccumulated = 0;
        sleeperBerthOffDutyBasicReset = 0;
    }

    @Override
    public Map<Clock, ClockData> summarize(Date endDate) {

        // With no record yet, both clocks show their full 15 and 10 hours.
        if (previous == null)
            return getFinalClockTime();

        Date currentDate = previous.getDatetimeOccurrence();
        DutyStatus currentDS = previous.getDutyStatus();
        // A synthetic record at endDate carrying the last status closes the open interval, and
        // checkViolations makes it the new previous, so later run calls measure from endDate.
        Record next = new Record(endDate, currentDS);
        if (currentDate.before(endDate))
            checkViolations(currentDate, currentDS, endDate, currentDS, next);

        // Only reached when the off-duty run is still at 8 hours or more after checkViolations.
        // This records the passenger reset kind at endDate.
        if (sleeperBerthOffDutyBasicReset >= 8 * HOUR) {
            restart();
            resets.add(new RestartData(Restart.DRIVING_PASSENGER_RESTART, endDate));
            setRealReset(HosDateUtil.elapsed(currentDate, endDate), endDate, sleeperBerthOffDutyBasicReset, 8 * HOUR,
                    Restart.DRIVING_PASSENGER_RESTART);
            this.previous = next;
        }
        return getFinalClockTime();
    }

    /**
     * Called only from driving intervals; it sets previous, and checkViolations sets it again at
     * its end.
     */
    private void addViolation(Violation violation, Date date, Record next) {
        violations.add(new ViolationData(violation, date));
        printLog(date + " " + violation);
        this.previous = next;
    }

    private Map<Clock, ClockData> getFinalClockTime() {
        Map<Clock, ClockData> time = new HashMap<Clock, ClockData>();
        // Remaining time is the limit minus the total, floored at zero. Example: 12h on duty
        // leaves 3h on the 15-hour clock, and 11h of driving leaves 0 rather than -1h on the
        // 10-hour clock.
        long fifteenLeft = (15 * HOUR) - totalFifteenAccumulated;
        time.put(Clock.US_PASSENGER_ON_DUTY_15H, new ClockData(Clock.US_PASSENGER_ON_DUTY_15H, (fifteenLeft <= 0 ? 0
                : fifteenLeft), Violation.DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION));

        long driveLeft = (10 * HOUR) - totalTenAccumulated;
        time.put(Clock.US_PASSENGER_DRIVE_10H, new ClockData(Clock.US_PASSENGER_DRIVE_10H, (driveLeft <= 0 ? 0
                : driveLeft), Violation.DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION));

        return time;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Map<ClockBreak, ClockBreakData> summarizeBreak(Date endDate) {
        Map<ClockBreak, ClockBreakData> times = new HashMap<>();

        if (previous == null)
            return times;

        Date currentDate = previous.getDatetimeOccurrence();
        DutyStatus currentDS = previous.getDutyStatus();

        if (previous != null && (DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())

                || DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus()))) {
            // Simulate driving 70 hours ahead to find when the next resets would occur.
            Calendar c = Calendar.getInstance();
            c.setTime(endDate);
            c.add(Calendar.HOUR, 70);
            Date nextDate = c.getTime();
            Record next = new Record(nextDate, DutyStatus.DRIVING);
            // realResets is replaced before the simulated step, so the loop below reads only what
            // that step records.
            realResets = new ArrayList<>();
            // The 70-hour interval is charged to the last off-duty or sleeper status, so the
            // 8-hour reset fires. This call changes the totals and previous just as a real record
            // would.
            checkViolations(currentDate, currentDS, nextDate, DutyStatus.DRIVING, next);

            Set<Restart> used = new HashSet<Restart>();
            for (RestartData rd : realResets) {
                // Only resets dated after endDate are kept, and only the first of each kind; the
                // wait until it is reported in seconds.
                if (rd.getDate().compareTo(endDate) > 0 && !used.contains(rd.getReset())) {
                    used.add(rd.getReset());
                    long diff = (rd.getDate().getTime() - endDate.getTime()) / 1000l;
                    if (rd.getReset().equals(Restart.DRIVING_PASSENGER_RESTART)) {
                        times.put(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, new ClockBreakData(
                                ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, diff, rd.getReset()));
                    }
                }
            }
        }
        return times;
    }

}
