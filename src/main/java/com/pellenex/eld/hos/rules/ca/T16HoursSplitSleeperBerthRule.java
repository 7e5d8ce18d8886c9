/*
 * Checks a split sleeper-berth work shift by first grouping a stream of duty-status events into
 * windows, then scanning each window for 16-hour shift, 13-hour driving, 14-hour on-duty and
 * 10-hour rest violations. run passes each consecutive pair of events to generateWindowMap. That
 * method stays idle until at least 8 hours of off-duty or sleeper-berth time come before a driving
 * or on-duty record. It then copies records into list0 or list1 and files each finished window
 * into mapWindow under an increasing index. summarize must follow the last run call: it flushes
 * the trailing span up to the final date, checks every window in index order and returns the
 * clocks left by the last window. The fields carry state across calls, so one instance serves a
 * single event sequence.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.rules.AbstractRule;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.HosRule;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T16HoursSplitSleeperBerthRule extends AbstractRule implements HosRule {

	private static final long serialVersionUID = 1L;
        
        private boolean startProcess = false;
        /**
         * Running total of unbroken off-duty or sleeper-berth time while idle; a working span
         * zeroes it, so only a continuous 8-hour rest opens a window.
         */
        private int elapsedToStartProcess = 0;
        /**
         * False means stop mode, which waits for rest; true means run mode, in which records are
         * copied into the window lists.
         */
        private boolean startWindow = false;
        /**
         * Set only by summarize, so the final flush stores the open list in mapWindow and counts
         * the closing span as rest while idle.
         */
        private boolean lastEvent = false;
        
        private boolean teamDriver = false;
        /**
         * Minimum sleeper-berth span that is given back to the 16-hour shift: 4 hours for team
         * drivers and 2 hours for single drivers.
         */
        private int minSBTeamDriver = HOUR * 4;
        private int minSBSingleDriver = HOUR * 2;
        
        /**
         * Off-duty or sleeper-berth spans shorter than this add nothing to the rest totals in
         * checkViolations.
         */
        private int minOffDutyPeriod = HOUR / 2;
        private Map<Clock, ClockData> clocks = new HashMap<Clock, ClockData>();
        
        /**
         * Set when a sleeper record arrives while a window is already open; the next call copies
         * that record into the other list and sets thereAreTwoWindowOpened.
         */
        private boolean openWindowNow = false;
        private boolean thereAreTwoWindowOpened = false;
        private boolean checkResetOff = false;
        /**
         * Chooses which of list0 (0) or list1 (1) is the window being closed next; the other list
         * is the overlapping window that starts at the latest sleeper period.
         */
        private Integer currentIndexList = 0;
        /**
         * Finished windows keyed by indexWindow; summarize sorts the keys before checking, because
         * HashMap iteration order is not key order.
         */
        private Map<Integer, List<Record>> mapWindow = new HashMap<Integer, List<Record>>();
        private Integer indexWindow = 0;
        
        /**
         * While two windows are open, both lists get every record, so the next window starts with
         * the sleeper record and shares the records after it with the current one.
         */
        private List<Record> list0 = new ArrayList<Record>();
        private List<Record> list1 = new ArrayList<Record>();
        
        
        
        /**
         * startingTime is the inherited field that run later uses to derive startDate.
         */
        public T16HoursSplitSleeperBerthRule(int startingTime, boolean teamDriver) {
            this.startingTime = startingTime;
            this.teamDriver = teamDriver;
        }

	@Override
	public void run(Record currentEvent) {
            
            // The first event is only stored, and startDate is derived from it; windows need a
            // pair of events.
            if (null == previous) {
                previous = currentEvent;
                startDate = HosDateUtil.getStartDate(previous.getDatetimeOccurrence(), startingTime);                
                return;
                
            } else {
                // generateWindowMap updates previous itself on each path it takes.
                generateWindowMap(previous.getDatetimeOccurrence(), previous.getDutyStatus(), currentEvent.getDatetimeOccurrence(), currentEvent.getDutyStatus());                
            }
	}
        
        
        /**
         * This method generates different windows or groups of events that represent a different day, each group has information 
         * about the 16 hours of work shift and the sleeper berth requirements
         * 
         * @param previousDatetime time of the previous event
         * @param previousDutyStatus duty status of the previous event
         * @param eventDatetime time of the current event
         * @param dutyStatus duty status of the current event
         */
        private void generateWindowMap(Date previousDatetime, DutyStatus previousDutyStatus, Date eventDatetime, DutyStatus dutyStatus) {
            
            // The process is in Stop Mode                
            if (!startWindow) {
                
                // Select Off Duty or Sleeper Berth records
                if (DutyStatus.OFF_DUTY.equals(previousDutyStatus) || DutyStatus.SLEEPER_BERTH.equals(previousDutyStatus) || lastEvent) {
                    // The previous record's status covers the span up to this event, so only
                    // resting spans add to the total.
                    elapsedToStartProcess = elapsedToStartProcess + HosDateUtil.elapsed(previousDatetime, eventDatetime);                        
                    
                    // Only starts the process if a driving or on duty record is read
                    if (DutyStatus.OFF_DUTY.equals(dutyStatus) || DutyStatus.SLEEPER_BERTH.equals(dutyStatus)) {
                        // Continue in stop Mode
                        
                    // Start the process it was off time for 8 or more hours                        
                    } else if (elapsedToStartProcess >= (HOUR * 8)) {
                        // Example: off duty at 22:00, then driving at 06:00 gives 8 hours of rest,
                        // so the window opens holding both of these records.
                        startWindow = true;
                        startProcess = true;                            
                        list0.add(new Record(previousDatetime, previousDutyStatus));
                        list0.add(new Record(eventDatetime, dutyStatus));
                        elapsedToStartProcess = 0;
                    }
                } else {
                    // A working span breaks the rest, so the next rest has to build up from zero.
                    elapsedToStartProcess = 0;
                }

                // Updated here because this path returns before the run-mode update at the end.
                previous = new Record(eventDatetime, dutyStatus);
                return;
                                    
            // The process is in Run Mode                
            } else {
                
                // This group of operations is only to check if there are more than 8 consecutive hours in the Off Duty status
                
                if (startProcess) {                            
                    // checkResetOff was set when the previous record turned off duty; this step
                    // tests whether that off-duty span ended the window.
                    if (checkResetOff) {                                
                        checkResetOff = false;
                        
                        // Reset operations only happens when next condition is true
                        if (HosDateUtil.elapsed(previousDatetime, eventDatetime) >= (HOUR * 8) && (!DutyStatus.OFF_DUTY.equals(dutyStatus) || lastEvent)) {
                                
                            // Code linked with the group of operations related with the Off Duty status
                            resetWindowOffDuty();                            

                            // A new window opens at once with the long off-duty record and the
                            // record that ended it, so stop mode is skipped.
                            startWindow = true;
                            startProcess = true;                            
                            list0.add(new Record(previousDatetime, previousDutyStatus));
                            list0.add(new Record(eventDatetime, dutyStatus));

                            // On the final flush the new window holds only the end record, and it
                            // is stored here because this path returns before the flush at the
                            // bottom.
                            if (lastEvent) {
                                List<Record> listRecord = new ArrayList<Record>();
                                listRecord.add(new Record(eventDatetime, dutyStatus));
                                mapWindow.put(indexWindow, listRecord);
                            }

                            previous = new Record(eventDatetime, dutyStatus);
                            return;
                        }
                            
                    }

                    // The sleeper record seen last time is now previousDatetime; it seeds the list
                    // that is not current, which starts the overlapping window.
                    if (openWindowNow) {
                        if (currentIndexList == 0) {
                            list1.add(new Record(previousDatetime, previousDutyStatus));
                        } else {
                            list0.add(new Record(previousDatetime, previousDutyStatus));
                        }
                        openWindowNow = false;
                        thereAreTwoWindowOpened = true;
                    }

                    // Case: A second Sleeper Berth was started
                    if (thereAreTwoWindowOpened) {
                        
                        // A further sleeper record closes the current list into mapWindow and
                        // replaces it with an empty list. currentIndexList then flips, so the
                        // other list, which already holds everything since the earlier sleeper
                        // record, becomes current.
                        if (DutyStatus.SLEEPER_BERTH.equals(dutyStatus)) {                                
                            list0.add(new Record(eventDatetime, dutyStatus));
                            list1.add(new Record(eventDatetime, dutyStatus));                                
                            if (currentIndexList == 0) {
                                mapWindow.put(indexWindow, list0);
                                list0 = new ArrayList<Record>();
                            } else {
                                mapWindow.put(indexWindow, list1);
                                list1 = new ArrayList<Record>();
                            }                                
                            // The sleeper record just seen will seed the list that was emptied, on
                            // the next call.
                            openWindowNow = true;
                            currentIndexList = currentIndexList == 0 ? 1 : 0;
                            indexWindow++;
                                
                        } else {
                            list0.add(new Record(eventDatetime, dutyStatus));
                            list1.add(new Record(eventDatetime, dutyStatus));
                        }
                            
                    } else {
                            
                        // With a single window open, only the current list receives the record.
                        if (currentIndexList == 0) {
                            list0.add(new Record(eventDatetime, dutyStatus));
                        } else {
                            list1.add(new Record(eventDatetime, dutyStatus));
                        }
                            
                    }
                        
                } 

                // Case: A first Sleeper Berth was started

                if (DutyStatus.SLEEPER_BERTH.equals(dutyStatus)) {
                    // A sleeper record either starts recording, seeding list0 with the previous
                    // record, or, once recording is on, marks that a second window should open on
                    // the next call.
                    if (!startProcess) {
                        startProcess = true;
                        list0.add(new Record(previousDatetime, previousDutyStatus));
                    } else {
                        openWindowNow = true;
                    }

                } 

                // Arms the 8-hour off-duty reset check for the next call.
                if (DutyStatus.OFF_DUTY.equals(dutyStatus)) {
                    checkResetOff = true;
                } 

                previous = new Record(eventDatetime, dutyStatus);

                // The final flush stores the current list under the current index, replacing any
                // window already stored there.
                if (lastEvent) {
                    List<Record> listRecord2 = currentIndexList == 0 ? list0 : list1;
                    mapWindow.put(indexWindow, listRecord2);
                }

            }
        }        
        
        /**
         * Closes the current window and drops both buffers, including any overlapping window in
         * the other list. It also clears the run-mode flags and advances the index, and its caller
         * reopens a window straight away.
         */
        private void resetWindowOffDuty() {
            if (currentIndexList == 0) {
                mapWindow.put(indexWindow, list0);
            } else {
                mapWindow.put(indexWindow, list1);
            }
            list0 = new ArrayList<Record>();
            list1 = new ArrayList<Record>();
            currentIndexList = 0;
            startWindow = false;
            startProcess = false;
            openWindowNow = false;
            thereAreTwoWindowOpened = false;
            currentIndexList = 0;
            indexWindow++;
        }

	@Override
	public Map<Clock, ClockData> summarize(Date finalDate) {
            
            // run must have been called at least once.
            if (null == previous) {
                throw new IllegalArgumentException("There must be a previous event.");
            }

            Date datetime = previous.getDatetimeOccurrence();
            DutyStatus dutyStatus = previous.getDutyStatus();
            // Must be set before the flush so that generateWindowMap stores the open list.
            lastEvent = true;

            // The last event's status is passed for both ends, so the span up to finalDate counts
            // as a continuation of that status.
            generateWindowMap(datetime, dutyStatus, finalDate, dutyStatus);
            // If no window was ever stored, list0 is checked as window 0; it may be empty if no
            // 8-hour rest came before work.
            if (mapWindow.isEmpty()) {
                mapWindow.put(0, list0);
            }
            boolean lastWindow = false;
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            for (Integer indexWindow : mapWindow.keySet()) {
                printLog("Window " + indexWindow);
                
                for (Record record : mapWindow.get(indexWindow)) {
                    printLog(record.getDutyStatus().toString().substring(0, 6) + " - " + sdf.format(record.getDatetimeOccurrence()));
                }
                
                printLog("------");
            }

            printLog("=== Check Violations ===");
            // k walks the sorted keys upward while i counts down, so i == 1 marks the last window.
            for (int i = mapWindow.size(), k = 0; i > 0; i--, k++) {
                
                List<Integer> listIndexes = new ArrayList<Integer>();
                listIndexes.addAll(mapWindow.keySet());
                Collections.sort(listIndexes);
                Integer currentIndexWindow = listIndexes.get(k);
                
                printLog("Window: " + currentIndexWindow);
                // Each window is checked in turn, but only the last one decides the returned
                // clocks, because each full check replaces the clocks field.
                if (i == 1) {
                    lastWindow = true;                            
                }
                checkViolations(mapWindow.get(currentIndexWindow), lastWindow);
            }

            // If the last window held no sleeper record, this is the map built with full budgets
            // and zero rest.
            return clocks;
	}
        
        
        /**
         * Replays one window's records in pairs. Each span after the first is charged to the
         * 16-hour shift, and working spans are also charged to the driving and on-duty budgets.
         * Rest and sleeper time are summed along the way, and a violation is recorded on each span
         * where a budget is below zero.
         */
        private void checkViolations(List<Record> listCurrentRecords, boolean lastWindow) {
                
                // Sleeper spans at least this long are given back to the shift budget.
                int minOffDutyRequired = teamDriver ? minSBTeamDriver : minSBSingleDriver;
                int elapsed = 0;
                Date rightDate = null;
                
                Record previousRecord = null;
                boolean firstRecord = true;
                boolean driverOnly = true;
                
                int maxWindowTime = HOUR * 16;
                int maxDrivingTime = HOUR * 13;
                int maxOnDutyTime = HOUR * 14;
                
                int sumSleepingTime = 0;
                int sumRestTime = 0;
                
                int timeShiftLeft = maxWindowTime;
                int drivingTimeLeft = maxDrivingTime;
                int onDutyTimeLeft = maxOnDutyTime;
                
                // A window without any sleeper record is not checked by this rule.
                for (Record record : listCurrentRecords) {
                    if (record.getDutyStatus() == DutyStatus.SLEEPER_BERTH) {
                            driverOnly = false;
                            printLog("using sleeper");
                            break;
                    }
                }

                if (driverOnly) {

                    if (lastWindow) {
                            // Full budgets and zero rest, so the rest-required clock shows all 10
                            // hours.
                            clocks = getFinalClockTime(timeShiftLeft, 0, onDutyTimeLeft, drivingTimeLeft);
                    }
                    return;
                }
                
                int timeLeftTmp = 0;

                for (Record currentRecord : listCurrentRecords) {

                    // The first record only starts the pairing, so spans are measured from it.
                    if (null == previousRecord) {
                        previousRecord = currentRecord;
                        continue;
                    }

                    Date previousDateTime = previousRecord.getDatetimeOccurrence();
                    DutyStatus previousDutyStatus = previousRecord.getDutyStatus();;                    
                    Date currentDateTime = currentRecord.getDatetimeOccurrence();
                    
                    elapsed = HosDateUtil.elapsed(previousDateTime, currentDateTime);
                    
                    rightDate = currentDateTime;
                            
                    // Minimum SB Use
                    if (firstRecord) {
                        // The first span is the rest that opened the window and is charged to no
                        // budget. It counts as rest only if it reaches the sleeper minimum: for a
                        // single driver, 1.5 hours adds 0 and 3 hours adds 3 hours.
                        timeLeftTmp = elapsed < minOffDutyRequired ? 0 : elapsed;
                        sumRestTime = sumRestTime + timeLeftTmp;
                        previousRecord = currentRecord;

                        firstRecord = false;
                        continue;
                    }
                    
                    // Every later span uses up shift time whatever its status, and long sleeper
                    // spans are given back below.
                    timeShiftLeft = timeShiftLeft - elapsed;
                    
                    switch (previousDutyStatus) {

                        case OFF_DUTY:                             
                            // Off-duty spans count toward rest only if they last at least half an
                            // hour.
                            sumRestTime = sumRestTime + (elapsed >= minOffDutyPeriod ? elapsed : 0);                            
                            break;

                        case ON_DUTY_NOT_DRIVING:                            
                            onDutyTimeLeft = onDutyTimeLeft - elapsed;
                            break;
                            
                        case DRIVING:                            
                            drivingTimeLeft = drivingTimeLeft - elapsed;
                            onDutyTimeLeft = onDutyTimeLeft - elapsed;
                            break;

                        case SLEEPER_BERTH:
                            // Sleeper spans of half an hour or more count as both rest and sleeper
                            // time.
                            if (elapsed >= minOffDutyPeriod) {
                                sumRestTime = sumRestTime + elapsed;
                                sumSleepingTime = sumSleepingTime + elapsed;
                            }
                            
                            // Example for a single driver: a 3-hour sleeper span is subtracted and
                            // then added back, leaving the shift unchanged, while a 1-hour span
                            // stays charged.
                            if (elapsed >= minOffDutyRequired) {                                
                                timeShiftLeft = timeShiftLeft + elapsed;                                
                            }                            
                            break;
                        default:
                            break;
                    }

                    // Team drivers need at least 8 hours in the sleeper berth
                    if (timeShiftLeft < 0 && teamDriver && sumSleepingTime < (HOUR * 8)) {                            
                        // A team driver who passes the shift limit with under 8 hours of sleeper
                        // time is flagged at the current record's time.
                        rightDate = new Date(currentDateTime.getTime());                            
                        addViolationCurrentDate(Violation.WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION, rightDate, currentRecord);                            
                    }
                    
                    if (timeShiftLeft < 0 && sumRestTime < (HOUR * 10)) {
                        // timeShiftLeft is negative and is treated as seconds (×1000 for Date
                        // milliseconds), so the date moves back to where the shift ran out: a
                        // record at 18:00 with −1 hour gives 17:00.
                        rightDate = new Date(currentDateTime.getTime() + (timeShiftLeft * 1000));
                        addViolationCurrentDate(Violation.WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION, rightDate, currentRecord);
                    }

                    // Once negative, the shift stays negative unless a sleeper span gives time
                    // back, so later spans pass these checks again.
                    if (timeShiftLeft < 0) {

                            // Part of this span used before the shift ran out: a 2-hour span with
                            // −30 minutes left gives 1.5 hours.
                            timeLeftTmp = elapsed + timeShiftLeft;
                            
                            if (DutyStatus.DRIVING.equals(previousDutyStatus)) {
                                rightDate = previousRecord.getDatetimeOccurrence();
                            }
                            
                            // If the budget ran out inside this span, the violation is dated at
                            // that moment rather than at a record time.
                            if (timeLeftTmp > 0) {
                                rightDate = new Date(previousDateTime.getTime() + (timeLeftTmp * 1000));
                            }
                            
                            
                            // Only a driving span records the 16-hour violation.
                            if (DutyStatus.DRIVING.equals(previousDutyStatus)) {
                                addViolationCurrentDate(Violation.WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION, rightDate, currentRecord);
                            }
                            
                    } else if (drivingTimeLeft < 0) {                        
                        // Checked only while the shift is still within its limit, and backdated by
                        // the overrun as above.
                        rightDate = new Date(currentDateTime.getTime() + (drivingTimeLeft * 1000));

                        addViolationCurrentDate(Violation.WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION, rightDate, currentRecord);
                    } else if (onDutyTimeLeft < 0) {

                            // Same as the shift case: the violation is dated where the on-duty
                            // budget ran out within a driving span.
                            timeLeftTmp = elapsed + onDutyTimeLeft;
                            
                            if (DutyStatus.DRIVING.equals(previousDutyStatus)) {
                                rightDate = previousRecord.getDatetimeOccurrence();
                            }
                            
                            if (timeLeftTmp > 0) {
                                rightDate = new Date(previousDateTime.getTime() + (timeLeftTmp * 1000));
                            }
                            
                            if (DutyStatus.DRIVING.equals(previousDutyStatus)) {
                                addViolationCurrentDate(Violation.WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION, rightDate, currentRecord);
                            }                            
                    }

                    // Advanced here so the next pair measures from this record.
                    previousRecord = currentRecord;
                }

                // Replaces the clocks field, which is why the window checked last decides what
                // summarize returns.
                clocks = getFinalClockTime(timeShiftLeft, sumRestTime, onDutyTimeLeft, drivingTimeLeft);
        }        
        
        
        /**
         * Negative budgets are shown as zero. The rest clock shows how far rest falls short of 10
         * hours: 7 hours of rest leaves 3 hours required.
         */
        private Map<Clock, ClockData> getFinalClockTime(int timeShiftLeft, int sumRestTime, int onDutyTimeLeft, int drivingTimeLeft) {
                                            
                Map<Clock, ClockData> clocks = new HashMap<Clock, ClockData>();
        
                clocks.put(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT, new ClockData(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT, drivingTimeLeft > 0 ? drivingTimeLeft : 0, (HOUR * 13), Violation.WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION));
                clocks.put(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT, new ClockData(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT, timeShiftLeft > 0 ? timeShiftLeft : 0, (HOUR * 16), Violation.WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION));                
                
                if (sumRestTime < (HOUR * 10)) {
                    clocks.put(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED, new ClockData(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED, (HOUR * 10 - sumRestTime), (HOUR * 10), Violation.WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION));
                } else {
                    clocks.put(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED, new ClockData(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED, 0, (HOUR * 10), Violation.WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION));
                }                
                
                return clocks;
        }
        
        
        /**
         * Besides recording the violation, this replaces the inherited previous with the record it
         * is given.
         */
        private void addViolationCurrentDate(Violation type, Date dateTime, Record previousRecord) {
            ViolationData vData = new ViolationData(type, dateTime);
            violations.add(vData);
            printLog("  >>>  Violation: " + dateTime + " " + type);
            previous = previousRecord;            
        }

	/**
	 * Null until run has seen its first event.
	 */
	public Date getStartDate() {
		return startDate;
	}

    public boolean isTeamDriver() {
        return teamDriver;
    }

    /**
     * Changes the sleeper minimum and the team 8-hour check used by later checkViolations calls.
     */
    public void setTeamDriver(boolean teamDriver) {
        this.teamDriver = teamDriver;
    }

    @Override
    public Map<ClockBreak, ClockBreakData> summarizeBreak(Date summaryDate) {        
        return null;
    }
    
    
    
}
