/*
 * Enforces three US driver limits over a stream of duty-status records: a 14-hour on-duty window,
 * 11 hours of driving inside that window, and 8 hours after driving starts without a 30-minute
 * break. run charges each interval to the earlier record's status. It updates counters for breaks,
 * 10-hour basic resets and split sleeper-berth periods, moves windowStart when a reset completes,
 * and logs violations dated where each limit was crossed. summarize turns the counters into
 * remaining-time clocks, and summarizeBreak projects the current status forward to estimate the
 * next breaks. preProcessRecords relabels a repeated trailing off-duty or sleeper record, and
 * postProcessRecords restores it.
 */
package com.pellenex.eld.hos.rules.us;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class TFourteenElevenHourRule extends AbstractRule implements HosRule {

    // Duration constants
    private static final long HALF_HOUR = 30l * 60l * 1000l;
    private static final long HOUR = 60l * 60l * 1000l;

    private static final long serialVersionUID = 1L;
    /**
     * The same map is returned by every summarize call; updateDeadline overwrites its three
     * entries each time.
     */
    private Map<Clock, ClockData> clocks = new HashMap<Clock, ClockData>();
    private Date currentDate;
    private Date previousDate;
    /**
     * Start of the current 14-hour window: set by the first record and moved to the reset record
     * after a basic or split reset.
     */
    private Date windowStart;

    private DutyStatus currentDutyStatus;
    private DutyStatus previousDutyStatus;
    private DutyStatus lastDutyStatus;

    // enforcement variables
    private long totWindow = 0l;
    /**
     * Unbroken off-duty plus sleeper time, cleared by any driving or on-duty interval; 10 hours of
     * it makes a basic reset.
     */
    private long mixConsecSBnOFF = 0L;
    private boolean basicReset = false;

    /**
     * consecSB counts an unbroken sleeper run, accMin7hSB and accMin2hOFF sum the long and short
     * rest periods of a split, and the two dates mark when each was reached.
     */
    private long consecSB = 0l;
    private boolean first7hSB = false;
    private long accMin7hSB = 0l;
    private long accMin2hOFF = 0l;
    private boolean splittingMode = false;
    private Date first7hSBDate;
    private Date min2hSbOffDate;

    /**
     * startedDriving is set by a driving interval. From then on, timeSinceStartDriving counts all
     * elapsed time and timeConsec30mRest counts non-driving time, until a 30-minute break clears
     * them.
     */
    private boolean startedDriving = false;
    private long timeSinceStartDriving = 0l;
    private long timeConsec30mRest = 0l;
    private long totDriving = 0l;
    /**
     * Maps the start time in milliseconds to the length of each driving interval;
     * sumDrivingTimeInsideWindow reads it to get the driving time inside the window.
     */
    private SortedMap<Long, Long> drivingTime = new TreeMap<Long, Long>();
    /**
     * The first counts off-duty and sleeper time since the last working interval; the second
     * counts break time since the last driving interval. Both are passed to setRealReset in
     * seconds.
     */
    private long totalOffClockBreak = 0l;
    private long totalOffTo30mRestClockBreak = 0l;

    /**
     * Marks the last record as on duty when it repeats the OFF-DUTY or SB status of the record before it.
     */
    @Override
    public List<Record> preProcessRecords(List<Record> records) {
        // With fewer than two records there is nothing to compare.
        if (records.size() < 2)
            return records;

        Record current = records.get(records.size() - 1);
        Record previous = records.get(records.size() - 2);

        // Don't count consecutive OFF-DUTY or SB lines.
        if (current.getDutyStatus() == previous.getDutyStatus()
                && current.getDatetimeOccurrence().after(previous.getDatetimeOccurrence())
                && (current.getDutyStatus() == DutyStatus.OFF_DUTY || current.getDutyStatus() == DutyStatus.SLEEPER_BERTH)) {
            // The real status is kept so postProcessRecords can restore it; until then the record
            // counts as on-duty-not-driving.
            lastDutyStatus = current.getDutyStatus();
            current.setDutyStatus(DutyStatus.ON_DUTY_NOT_DRIVING);
        }

        return records;
    }

    @Override
    public List<Record> postProcessRecords(List<Record> records) {
        // Restores the relabelled record and resets currentDutyStatus to its real status, because
        // run stored the relabelled one.
        if (lastDutyStatus != null) {
            int size = records.size();
            records.get(size - 1).setDutyStatus(lastDutyStatus);
            currentDutyStatus = lastDutyStatus;
            lastDutyStatus = null;
        }
        return records;
    }

    @Override
    public void run(Record rec) {
        previousDate = currentDate;
        previousDutyStatus = currentDutyStatus;

        currentDate = rec.getDatetimeOccurrence();
        currentDutyStatus = rec.getDutyStatus();

        // The first record opens the window and has no interval to charge.
        if (previousDate == null) {
            windowStart = rec.getDatetimeOccurrence();
            return;
        }

        long previousMillis = previousDate.getTime();
        long currentMillis = currentDate.getTime();
        long elapsed = currentMillis - previousMillis;

        Date date = null;

        // The interval just ended is charged to the previous record's status, so a record's own
        // status only takes effect at the next call.
        switch (previousDutyStatus) {
        case DRIVING:
            startedDriving = true;
            mixConsecSBnOFF = 0l;
            consecSB = 0l;
            totDriving += elapsed;
            totWindow += elapsed;
            drivingTime.put(previousMillis, elapsed);
            totalOffClockBreak = 0l;
            totalOffTo30mRestClockBreak = 0l;
            timeConsec30mRest = 0l;
            break;
        case ON_DUTY_NOT_DRIVING:
            mixConsecSBnOFF = 0l;
            consecSB = 0l;
            totWindow += elapsed;
            totalOffClockBreak = 0l;
            // Once driving has started, on-duty-not-driving time counts toward the 30-minute
            // break, so a non-driving on-duty period can complete it.
            totalOffTo30mRestClockBreak += (startedDriving ? elapsed : 0);
            timeConsec30mRest += (startedDriving ? elapsed : 0);
            break;
        case OFF_DUTY:
            mixConsecSBnOFF += elapsed;
            consecSB = 0l;
            totalOffClockBreak += elapsed;
            totalOffTo30mRestClockBreak += elapsed;
            timeConsec30mRest += (startedDriving ? elapsed : 0);

            if (totWindow != 0l) {
                totWindow += elapsed;
            }
            break;
        case SLEEPER_BERTH:
            mixConsecSBnOFF += elapsed;
            consecSB += elapsed;
            totalOffClockBreak += elapsed;
            totalOffTo30mRestClockBreak += elapsed;
            timeConsec30mRest += (startedDriving ? elapsed : 0);

            if (totWindow != 0l) {
                totWindow += elapsed;
            }
            break;
        default:
            break;
        }

        /* Logic to verify 30 minutes off duty. */
        if (startedDriving) {
            timeSinceStartDriving += elapsed;
        }

        // A 30-minute break resets the 8-hour count at once. If the new record is driving, the
        // break is logged as a reset and the driving count starts over; otherwise setRealReset
        // receives the break so far in seconds against 1,800 seconds.
        if (timeConsec30mRest >= HALF_HOUR) {
            timeSinceStartDriving = 0;
            if (rec.getDutyStatus() == DutyStatus.DRIVING) {
                timeConsec30mRest = 0l;
                startedDriving = false;
                resets.add(new RestartData(Restart.OFF_30_MINUTES_RESTART, rec.getDatetimeOccurrence()));
            } else {
                setRealReset(elapsed, currentDate, totalOffTo30mRestClockBreak / 1000l, 30 * 60l,
                        Restart.OFF_30_MINUTES_RESTART);
            }
        }

        /* Logic to verify 10 consecutive hours OFF */
        if (mixConsecSBnOFF >= 10l * HOUR) {
            basicReset = true;
        } else if (consecSB >= 7l * HOUR) {
            // consecSB is cleared so the same 7-hour run is not added twice on a later call.
            accMin7hSB += consecSB;
            if (first7hSB) {
                splittingMode = true;
                min2hSbOffDate = currentDate;
            } else {
                first7hSB = true;
                first7hSBDate = currentDate;
            }
            consecSB = 0l;
        } else if (mixConsecSBnOFF >= 2 * HOUR) {
            if (currentDutyStatus.ordinal() > 1) {
                accMin2hOFF += mixConsecSBnOFF;
                splittingMode = true;
                min2hSbOffDate = currentDate;
                consecSB = 0l;
            }
        }

        // A basic reset clears every counter and restarts the window at this record. The flag is
        // cleared only when the new record's ordinal is above 1; otherwise the next call clears
        // everything again and moves windowStart forward.
        if (basicReset) {
            setRealReset(elapsed, currentDate, totalOffClockBreak / 1000l, 10 * 60l * 60l,
                    Restart.DRIVING_WINDOW_BASIC_RESTART);
            totWindow = 0l;
            mixConsecSBnOFF = 0l;
            consecSB = 0l;
            first7hSB = false;
            accMin7hSB = 0l;
            accMin2hOFF = 0l;
            first7hSBDate = null;
            splittingMode = false;
            min2hSbOffDate = null;

            startedDriving = false;
            timeSinceStartDriving = 0l;
            timeConsec30mRest = 0l;

            totDriving = 0l;
            drivingTime.clear();
            windowStart = currentDate;

            if (rec.getDutyStatus().ordinal() > 1) {
                resets.add(new RestartData(Restart.DRIVING_WINDOW_BASIC_RESTART, currentDate));
                basicReset = false;
            }
        } else if (first7hSB && splittingMode && (accMin7hSB + accMin2hOFF >= 10 * 60 * 60 * 1000)) {
            if (first7hSBDate.getTime() > min2hSbOffDate.getTime()) {
                windowStart = rec.getDatetimeOccurrence();
                if (rec.getDutyStatus().ordinal() > 1) {
                    accMin7hSB = 0l;
                    accMin2hOFF = 0l;
                    splittingMode = false;
                    min2hSbOffDate = null;
                    first7hSB = false;
                    first7hSBDate = null;
                    resets.add(new RestartData(Restart.DRIVING_WINDOW_CONTROL_POINT_RESTART, rec.getDatetimeOccurrence()));
                }
            } else {
                windowStart = rec.getDatetimeOccurrence();
                if (rec.getDutyStatus().ordinal() > 1) {
                    accMin7hSB = 0l;
                    accMin2hOFF = 0l;
                    splittingMode = false;
                    consecSB = 0l;
                    first7hSB = false;
                    first7hSBDate = null;
                    resets.add(new RestartData(Restart.DRIVING_WINDOW_CONTROL_POINT_RESTART, rec.getDatetimeOccurrence()));
                }
            }
            // Completing either kind of split restarts the 8-hour count.
            timeSinceStartDriving = 0l;
        }

        // Both window totals are recomputed from windowStart here, which replaces the additions
        // made in the switch.
        totDriving = sumDrivingTimeInsideWindow(windowStart);
        totWindow = currentDate.getTime() - windowStart.getTime();
        // Sleeper time counted as a split part is left out of the 14-hour window. Example: 16h
        // since windowStart with a 7h sleeper part gives 9h.
        long validWindow = (totWindow >= accMin7hSB ? totWindow - accMin7hSB : totWindow);

        // Violations are raised only for intervals spent driving.
        if (previousDutyStatus == DutyStatus.DRIVING) {
            if (validWindow > 14l * HOUR) {
                date = new Date();
                // If the window was already over before this interval, the violation is dated at
                // the interval start; otherwise it is dated at the crossing point, currentDate
                // minus the excess. Example: a 14.5h window after a 1h drive was 13.5h before it,
                // so the date is currentDate minus 0.5h.
                if ((validWindow - elapsed) > 14l * HOUR) {
                    date.setTime(previousDate.getTime());
                } else {
                    date.setTime(currentDate.getTime() - (validWindow - (14l * HOUR)));
                }
                violations.add(new ViolationData(Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION, date));
            }

            if (timeSinceStartDriving > 8l * HOUR) {
                date = new Date();
                if (timeSinceStartDriving - elapsed > 8l * HOUR) {
                    date.setTime(previousDate.getTime());
                } else {
                    date.setTime(currentDate.getTime() - (timeSinceStartDriving - (8l * HOUR)));
                }
                violations.add(new ViolationData(Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION, date));
            }

            // Dated the same way, using the driving time inside the window from
            // sumDrivingTimeInsideWindow.
            if (totDriving > 11l * HOUR) {
                date = new Date();
                if (totDriving - elapsed > 11l * HOUR) {
                    date.setTime(previousDate.getTime());
                } else {
                    date.setTime(currentDate.getTime() - (totDriving - (11l * HOUR)));
                }
                violations.add(new ViolationData(Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION, date));
            }
        }
    }

    /**
     * Intervals that end before windowStart are removed from the map for good, and an interval
     * that straddles windowStart counts only its part after it. Example: an interval starting 1h
     * before windowStart and lasting 2h adds 1h.
     */
    private long sumDrivingTimeInsideWindow(Date windowStart) {
        Iterator<Map.Entry<Long, Long>> it = drivingTime.entrySet().iterator();
        long total = 0;

        while (it.hasNext()) {
            Map.Entry<Long, Long> pair = it.next();

            // All events before the window should be removed.
            if (((Long) pair.getKey() + (Long) pair.getValue()) < windowStart.getTime()) {
                it.remove(); // avoids a ConcurrentModificationException
                continue;
            }

            if ((Long) pair.getKey() < windowStart.getTime()) {
                total += ((Long) pair.getValue() - (windowStart.getTime() - (Long) pair.getKey()));
            } else {
                total += (Long) pair.getValue();
            }
        }

        return total;
    }

    @Override
    public Map<Clock, ClockData> summarize(Date stopDate) {
        updateDeadline();
        return clocks;
    }

    /**
     * Each clock's remaining time is its limit minus the time used, converted to seconds and
     * floored at zero; each entry also carries the limit in seconds. Example: 10h of driving
     * leaves 3,600 seconds on the 11-hour clock.
     */
    public void updateDeadline() {
        // Update Time Available Deadline
        long validWindow = (totWindow >= accMin7hSB ? totWindow - accMin7hSB : totWindow);
        long timeTo14 = ((14 * 60 * 60 * 1000)) - validWindow;
        if (timeTo14 > 0l) {
            clocks.put(Clock.US_ON_DUTY_14H, new ClockData(Clock.US_ON_DUTY_14H, (timeTo14 / 1000),
                    (long) 14 * 60 * 60, Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION));
        } else {
            clocks.put(Clock.US_ON_DUTY_14H, new ClockData(Clock.US_ON_DUTY_14H, 0l, (long) 14 * 60 * 60,
                    Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION));
        }

        // The 8-hour clock runs on timeSinceStartDriving, which also includes the non-driving time
        // after driving began.
        long timeTo8 = (8 * 60 * 60 * 1000) - timeSinceStartDriving;
        if (timeTo8 > 0l) {
            clocks.put(Clock.US_DRIVE_8H, new ClockData(Clock.US_DRIVE_8H, timeTo8 / 1000, (long) 8 * 60 * 60,
                    Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION));
        } else {
            clocks.put(Clock.US_DRIVE_8H, new ClockData(Clock.US_DRIVE_8H, 0l, (long) 8 * 60 * 60,
                    Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION));
        }

        long timeTo11 = (11 * 60 * 60 * 1000) - totDriving;
        if ((11 * 60 * 60 * 1000) - totDriving > 0l) {
            clocks.put(Clock.US_DRIVE_11H, new ClockData(Clock.US_DRIVE_11H, timeTo11 / 1000, (long) 11 * 60 * 60,
                    Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION));
        } else {
            clocks.put(Clock.US_DRIVE_11H, new ClockData(Clock.US_DRIVE_11H, 0l, (long) 11 * 60 * 60,
                    Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION));
        }
    }

    @Override
    public Map<ClockBreak, ClockBreakData> summarizeBreak(Date endDate) {
        Map<ClockBreak, ClockBreakData> times = new HashMap<>();

        if (previousDate == null) {
            return times;
        }

        // A projection is made only while resting, or while on duty after driving has started,
        // since continuing one of those statuses can complete a break.
        if ((previousDate != null && (DutyStatus.OFF_DUTY == currentDutyStatus || DutyStatus.SLEEPER_BERTH == currentDutyStatus))
                || (startedDriving && DutyStatus.ON_DUTY_NOT_DRIVING == currentDutyStatus)) {
            // Extend the current status 70 hours ahead to find when the next resets would occur.
            Calendar c = Calendar.getInstance();
            c.setTime(endDate);
            c.add(Calendar.HOUR, 70);
            Date nextDate = c.getTime();
            // run is fed a record 70 hours past endDate with the same status, so this moves the
            // real state (counters, currentDate and previousDate) to the projected point.
            // realResets is replaced first, so the loop reads only what the projection records.
            Record next = new Record(nextDate, currentDutyStatus);
            realResets = new ArrayList<>();
            run(next);

            Set<Restart> used = new HashSet<Restart>();
            // The first reset of each kind is used; its time from endDate is given in seconds and
            // floored at zero for resets dated before endDate.
            for (RestartData rd : realResets) {
                if (!used.contains(rd.getReset())) {
                    used.add(rd.getReset());
                    long diff = (rd.getDate().getTime() - endDate.getTime()) / 1000l;
                    if (diff < 0l) {
                        diff = 0;
                    }

                    if (rd.getReset() == Restart.OFF_30_MINUTES_RESTART) {
                        times.put(ClockBreak.US_BREAK_REQUIRED_30M,
                                new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_30M, diff, rd.getReset()));
                    }

                    if (rd.getReset() == Restart.DRIVING_WINDOW_BASIC_RESTART) {
                        times.put(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, new ClockBreakData(
                                ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, diff, rd.getReset()));
                    }
                }
            }

        }

        // While driving, the full 30-minute break (1,800 seconds) is reported as still needed.
        if (previousDate != null && DutyStatus.DRIVING == currentDutyStatus) {
            times.put(ClockBreak.US_BREAK_REQUIRED_30M,
                    new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_30M, 30 * 60, Restart.OFF_30_MINUTES_RESTART));
        }

        return times;
    }
}
