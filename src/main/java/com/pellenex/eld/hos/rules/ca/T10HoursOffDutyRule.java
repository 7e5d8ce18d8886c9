/*
 * Works out how long a driver may keep going before a daily off-duty reset is due, and records
 * resets and violations of the daily off-duty, split sleeper-berth and deferral requirements.
 * Records are fed in time order through run(). addTime() merges consecutive records of one status
 * into HosEvent spans keyed by their start time, and keeps second counters of consecutive off and
 * sleeper time for the break clocks. summarize(date) closes the open span at date and calls
 * check(). check() sorts the events, marks off/sleeper clusters, and walks 24-hour windows from
 * startDate. Its reset methods share and move cutDate, offDeadline and lastRestart, and they
 * append to the inherited resets and violations lists. summarizeBreak() turns the counters and the
 * static T10HoursOffDutyRuleMember state into break clocks.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.rules.ca.member.T10HoursOffDutyRuleMember;
import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.hos.util.HosEvent;
import com.pellenex.eld.rules.AbstractRule;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.DisplayClockBreak;
import com.pellenex.eld.rules.DisplayType;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.HosRule;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 10 hours off-duty rule.
 */
public class T10HoursOffDutyRule extends AbstractRule implements HosRule {

    private static final long serialVersionUID = 1L;
    /**
     * All duration constants are milliseconds because they are compared with differences of
     * Date.getTime(); for example _2h is 7,200,000.
     */
    private static final long _2h = 1000 * 60 * 60 * 2;
    private static final long _4h = 1000 * 60 * 60 * 4;
    private static final long _8h = 1000 * 60 * 60 * 8;
    private static final long _10h = 1000 * 60 * 60 * 10;
    private static final long _12h = 1000 * 60 * 60 * 12;
    private static final long _20h = 1000 * 60 * 60 * 20;
    private static final long _26h = 1000 * 60 * 60 * 26;
    private static final long _30m = 1000 * 60 * 30; // min short break
    private static final long DAY = 1000 * 60 * 60 * 24;

    /**
     * The instant by which the required rest must have begun. updateOffDeadline only moves it
     * later, but the reset and split methods assign it directly. check() turns it into the seconds
     * left.
     */
    private Date offDeadline;
    /**
     * Set by filterEvents to the start of the first off or sleeper event in an unbroken run of
     * such events, and cleared when an on-duty or driving event overlaps the window.
     */
    private Date lastBeginOff;
    private Map<Clock, ClockData> clockMap = new HashMap<Clock, ClockData>();

    /**
     * Start of the open span of each status, or null when no span of that status is open. addTime
     * re-puts the event under the same key with a later end while the status continues.
     */
    private Date startOnDutyTime;
    private Date startDrvDutyTime;
    private Date startSbDutyTime;
    private Date startOffDutyTime;

    /**
     * End of the evaluation window, set by summarize before check() runs; the reset methods
     * compare day ends against it.
     */
    private Date finalDate;
    /**
     * Set when a day passes its deadline with no driving found after it. The next driving event
     * seen by a reset method is then recorded as a violation, and an 8-hour off run clears it.
     */
    private boolean inViolation = false;
    /**
     * Driving milliseconds counted over the two days of a deferral, checked against the 26-hour
     * limit.
     */
    private Long drvTime;
    /**
     * Length of the first in-day sleeper piece found by the current day's reset scan, or null if
     * there was none; the split branches test it against MIN_SPLIT_SB.
     */
    private Long sbTime;
    /**
     * Qualified off time of the current day. checkFirstDayDeferralRule sets it and
     * checkSecondDayDeferralRule carries it into the second day.
     */
    private Long offSbTime;
    private RestartData lastRestart;
    
    private boolean noSplitRules;
    private boolean teamDriver;

    /**
     * The constructors set these thresholds. The daily off minimum is 10h, or 8h without split
     * rules, and a team driver gets an 8h sleeper minimum and a 4h smallest split piece.
     */
    private Long MIN_DAILY_OFF_DUTY = _10h;
    private long MIN_DAILY_SB_DUTY = _10h;
    private long MIN_SPLIT_SB = _2h;
    /**
     * Instant where the last reset ended. Later scans trim off and sleeper events that start
     * before it, so rest already used by one reset is not counted again.
     */
    private Date cutDate;
    /**
     * True when the current day's split scan saw at least 8 hours of clustered OFF_DUTY time
     * (sleeper not counted) since the last on-duty event.
     */
    private Boolean c8HoursOffTime;
    /**
     * In-day length of the sleeper piece that completed the last split reset.
     * stdSplittingOffDutyRule pairs the next first piece against it.
     */
    private Long ySbTime;
    private Map<Date, HosEvent> events;
    private List<Date> keys;

    /**
     * When null, the general break clocks are built. When set, only the clocks of its DisplayType
     * are built, and the builders zero the sleeper counter themselves.
     */
    private DisplayClockBreak cBreak_display = null;
    /**
     * Consecutive off and sleeper counters in seconds, fed by addTime. cBreak_consecSbOff holds
     * milliseconds of off/sleeper time counted by the day scans.
     */
    private int cBreak_consecOff = 0;
    private int cBreak_consecSb = 0;
    private int cBreak_consecSbOff = 0;
    private int cBreak_consecOff_deferral = 0;
    /**
     * Example: noSplitRules=false and teamDriverRule=true give MIN_DAILY_OFF_DUTY 10h,
     * MIN_DAILY_SB_DUTY 8h and MIN_SPLIT_SB 4h.
     */
    public T10HoursOffDutyRule(int startingTime, boolean noSplitRules, boolean teamDriverRule ) {
        this.startingTime = startingTime;
        this.noSplitRules = noSplitRules;
        this.teamDriver = teamDriverRule;
        
        
        // A CaDeadline is built and cleanSplitTime is called on it before any record is processed;
        // the object itself is not kept.
        CaDeadline deadline = new CaDeadline();
        deadline.cleanSplitTime();
        
        
        if (noSplitRules) {
            MIN_DAILY_OFF_DUTY = _8h;
            MIN_DAILY_SB_DUTY = _8h;
		} else {
	        MIN_DAILY_OFF_DUTY = _10h;
	        MIN_DAILY_SB_DUTY = _10h;
		}
        
        // This runs after the split-rule branch, so a team driver gets an 8h sleeper minimum even
        // when split rules are on.
        if (teamDriverRule)	{
        	MIN_SPLIT_SB = _4h;
        	MIN_DAILY_SB_DUTY = _8h;
        } else {
        	MIN_SPLIT_SB = _2h;
        }
    }
    
    /**
     * Same thresholds as the other constructor, plus a display selector that limits which break
     * clocks are built and keeps the sleeper counter from being zeroed by the callers.
     */
    public T10HoursOffDutyRule(int startingTime, boolean noSplitRules, boolean teamDriver, DisplayClockBreak cBreak ) {
        this.startingTime = startingTime;
        this.noSplitRules = noSplitRules;
        this.teamDriver = teamDriver;
        this.cBreak_display = cBreak;
        
        
        CaDeadline deadline = new CaDeadline();
        deadline.cleanSplitTime();
        
        
        if (noSplitRules) {
            MIN_DAILY_OFF_DUTY = _8h;
            MIN_DAILY_SB_DUTY = _8h;
		} else {
	        MIN_DAILY_OFF_DUTY = _10h;
	        MIN_DAILY_SB_DUTY = _10h;
		}
        
        if (teamDriver)	{
        	MIN_SPLIT_SB = _4h;
        	MIN_DAILY_SB_DUTY = _8h;
        } else {
        	MIN_SPLIT_SB = _2h;
        }
    }

    @Override
    public void run(Record record) {
        if (previous == null) {
            previous = record;
            startDate = HosDateUtil.getStartDate(record.getDatetimeOccurrence(), startingTime);
            events = new HashMap<Date, HosEvent>();
        } else {
            addTime(previous, record);
            previous = record;
        }
    }
    
    /**
     * Summarizes the events up to the given date.
     * 
     * @param date date occurrence
     * @return int seconds left on the 10 hours off-duty clock
     */
    public int finish(Date date) {
        summarize(date);
        
        int leftSeconds = 0; 
        if (clockMap.get(Clock.CA_DRIVE_10HOFF) != null) {
			leftSeconds = clockMap.get(Clock.CA_DRIVE_10HOFF).getSeconds();
		} 
        
        return leftSeconds;
    }
    
    @Override
    public Map<Clock, ClockData> summarize(Date date) {
        finalDate = date;
        // With no records at all, a synthetic OFF_DUTY record at date becomes the only record. The
        // zero-length span closed below then gives events its single entry.
        if (previous == null) {
            run(new Record(date, DutyStatus.OFF_DUTY));
        }
        if (previous.getDatetimeOccurrence().after(date)) {
            throw new IllegalArgumentException("The final date must be after the last event.");
        }

        // An open on-duty or driving span refreshes the break clocks the same way addTime does
        // when it closes such a span.
        if (previous.getDutyStatus().equals(DutyStatus.ON_DUTY_NOT_DRIVING) || previous.getDutyStatus().equals(DutyStatus.DRIVING)) {        
        	buildShortBreakClock();
            buildSBSplitBreakClock();
            buildSBShortBreakClock();
            buildOFFShortBreakClock();
            
            
			if (cBreak_display == null) { // Dont reset uppon update display
				cBreak_consecSb = 0;
			}
        }

        // Closing the open span at date with its own status extends the last event to the end of
        // the evaluation window.
        Record last = new Record(date, previous.getDutyStatus());
        addTime(previous, last);

        if (events == null || events.size() == 0) {
            throw new IllegalArgumentException("There must be one or more events.");
        }

        // The seconds left from check() become the CA_DRIVE_10HOFF clock in clockMap, which is
        // returned and shared with finish().
        int leftSeconds = check();
		clockMap.put(Clock.CA_DRIVE_10HOFF,
				new ClockData(Clock.CA_DRIVE_10HOFF, new Long(leftSeconds), (36000L), Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION));
        
        return clockMap;
    }

    /**
     * Scans the events day by day for resets and violations.
     * 
     * @return int seconds left until the off-duty deadline
     */
    private int check() {    
        // HashMap keys have no order. Sorting them puts every later scan in time order, which the
        // cluster marking and the running totals of the reset methods rely on.
        keys = new ArrayList<Date>();
        keys.addAll(events.keySet());
        Collections.sort(keys);
        
        // Cluster flags must be set before any scan, because every scan counts an off or sleeper
        // event outside a 30-minute cluster as zero time.
        buildClusterOffSb();
        
        // Starting lastRestart at startDate means any reset found later replaces it, since
        // replacement needs a strictly later date.
        lastRestart = new RestartData(Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART, startDate);

        Date curDate = startDate;
        Date lastDate = null;
        int days = 1;

        Date finalEvent;
        if (events.size() == 0) {
            finalEvent = startDate;
        } else {
            finalEvent = events.get(keys.get(keys.size() - 1)).getEnd();
        }

        // final date
        while (finalEvent.getTime() > (curDate.getTime() + DAY)) {
            curDate = new Date(curDate.getTime() + DAY);
            days++;
        }
        curDate = startDate;

        /*
         * scan for cycles
         */
        RuleMode ruleMode = RuleMode.STANDARD;
        int time = 0;
        // Window i runs from startDate+i days to startDate+(i+1) days. curDate is its end, and the
        // reset methods take it as the day end.
        for (int i = 0; i < days; i++) {
            lastDate = curDate;
            curDate = new Date(startDate.getTime() + ((i + 1) * DAY));

            // Skips days that end before the last restart, since their rest has already been used.
            if (lastRestart.getDate().after(curDate)) {
                continue; // day ends before the last restart
            }

            List<HosEvent> dayEvents = filterEvents(keys, lastDate, curDate);
            // DEFERRAL set on a first deferral day makes exactly the next day go to the second-day
            // check; after that the mode returns to STANDARD.
            switch (ruleMode) {
            case DEFERRAL:
                checkSecondDayDeferralRule(dayEvents, lastDate, curDate);
                ruleMode = RuleMode.STANDARD;
                break;
            case STANDARD:
                // inViolation is saved first because the reset scan below can clear it when it
                // finds 8 hours off.
                boolean inViolationTmp = inViolation;
                // The first deadline is the day end minus the minimum off time, for example 24:00
                // - 10h = 14:00.
                if (offDeadline == null) {
                    updateOffDeadline(0, curDate, MIN_DAILY_OFF_DUTY);
                }

                /*
                 * 8hOFF C & 2h OFF
                 */
                boolean result = false;
                // The reset scan sets sbTime, offSbTime and c8HoursOffTime, which the branches
                // below read.
                if (!noSplitRules) {
                	result = resetC8hOffSbPlus2hOff(dayEvents, lastDate, curDate);
                }
                else {
                	result = resetC8hOffNoSplit(dayEvents, lastDate, curDate);                	
                }

                if (result) { 
                    ruleMode = RuleMode.STANDARD;
                    break;
                }
                // A violation pending from an earlier day is recorded at offDeadline only when
                // driving continues past it.
                if (inViolationTmp) {
                    Date nextEvent = getNextDrivingEvent(dayEvents, offDeadline, curDate);
                    if (nextEvent != null) {
                        addViolation(new ViolationData(Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION, offDeadline));
                    }
                    ruleMode = RuleMode.STANDARD;
                    break;
                }

                // enough rest after the last event of the day
                HosEvent last8SbEvent = dayEvents.get(dayEvents.size() - 1);
                long time8hSb = curDate.getTime() - last8SbEvent.getEnd().getTime();
                long minimumTime = (c8HoursOffTime) ? _2h : _8h;
                if (last8SbEvent.getEnd().before(curDate) && (time8hSb >= minimumTime)) {
                    break;
                }

                if (!noSplitRules && !teamDriver) {
                    // With no 8h off block and no sleeper piece long enough to split, no reset is
                    // possible. Driving after the deadline is a violation; otherwise the violation
                    // is left pending.
                    if (!c8HoursOffTime && (sbTime == null || sbTime < MIN_SPLIT_SB)) {
                        Date nextEvent = getNextDrivingEvent(dayEvents, offDeadline, curDate);
                        if (nextEvent != null) {
                            addViolation(new ViolationData(Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION, offDeadline));
                        } else {
                            inViolation = true;
                        }
                        ruleMode = RuleMode.STANDARD;
                        break;
                    }

                    /*
                     * check DEFERRAL RULE
                     */
                    checkFirstDayDeferralRule(dayEvents, lastDate, curDate);
                    if (offSbTime >= _8h) {
                        ruleMode = RuleMode.DEFERRAL;
                        break;
                    }

                    /*
                     * std split
                     */
                    if (stdSplittingOffDutyRule(dayEvents, lastDate, curDate)) {
                        ruleMode = RuleMode.STANDARD;
                    }
                    break;
                }

                // 60N & Team Rules
                if (sbTime != null && (sbTime >= MIN_SPLIT_SB)) {
                    if (noSplitRules) {
                        if (_60NSplittingOffDutyRule(dayEvents, lastDate, curDate)) {
                            ruleMode = RuleMode.STANDARD;
                        }
                        break;
                    }
                    if (teamDriver) {
                        if (teamDriverSplittingOffDutyRule(dayEvents, lastDate, curDate)) {
                            ruleMode = RuleMode.STANDARD;
                        }
                    }
                    break;
                }

                // No reset and no qualifying split: the same driving-after-deadline test as above.
                Date nextEvent = getNextDrivingEvent(dayEvents, offDeadline, curDate);
                if (nextEvent != null) {
                    addViolation(new ViolationData(Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION, offDeadline));
                } else {
                    inViolation = true;
                }
                ruleMode = RuleMode.STANDARD;
                break;
            }
        }

        // A violation with no later reset leaves no time on the clock.
        Date lastViolation = getLastViolation();
        if (lastViolation != null) {
            Date lastReset = getLastReset();

            if (lastReset == null) {
                // expired and didn't reset
                return 0;

            } else {
                if (lastReset.before(lastViolation)) {
                    // didn't reset after the last violation
                    return 0;
                }
            }
        }

        // Example: offDeadline 14:00 and finalDate 10:30 give 12,600 seconds left.
        Long left = 0L;
        if (offDeadline != null) {
            left = offDeadline.getTime() - finalDate.getTime();
            left = left / 1000;
        }

        // A passed deadline is overridden when the window ends inside the last scanned day and the
        // last restart is exactly at finalDate; then the full minimum off time, in seconds, is
        // returned.
        if (left < 0) {
            if (finalDate.before(curDate)) {
                if (lastRestart.getDate().equals(finalDate)) {
                    return MIN_DAILY_OFF_DUTY.intValue() / 1000;
                }
            }
        }

        // The local time is never changed from 0, so a deadline at or before finalDate yields 0.
        if (left <= 0) {
            left = Long.valueOf(time);
        } else if (left > 0) {
            left = Long.valueOf(left.intValue());
        }

        return left.intValue();
    }

    /**
     * Returns the events that overlap the period between begin and end.
     */
    private List<HosEvent> filterEvents(List<Date> hosEventKeys, Date begin, Date end) {
        List<HosEvent> ev = new ArrayList<HosEvent>();

        for (Date date : hosEventKeys) {

            HosEvent event = events.get(date);
            if (event.getBegin().before(begin) && event.getEnd().after(end)) {
                ev.add(event);
            } else if (event.getBegin().after(end) || event.getEnd().before(begin)) {
            } else {

                if (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) {
                    if (lastBeginOff == null) {
                        lastBeginOff = event.getBegin();

                    }
                } else {
                    lastBeginOff = null;
                }
                ev.add(event);
            }
        }
        return ev;
    }

    /**
     * Returns the end of the first day after the cut date, counted in whole days from the given date.
     */
    private Date getNextEnd(Date date) {
        Date d = date;

        while (d.before(cutDate)) {
            d = new Date(d.getTime() + DAY);
        }
        d = new Date(d.getTime() + DAY);
        return d;
    }

    /**
     * Returns the begin of the first driving event ending after the given date.
     */
    private Date getNextDrivingEvent(List<HosEvent> hosEvents, Date finalDate, Date d2) {

        for (HosEvent event : hosEvents) {
            if (!event.getEnd().after(finalDate)) {
                continue;
            }
            if (event.getStatus() == DutyStatus.DRIVING) {
                return event.getBegin();
            }
        }

        return null;
    }

    /**
     * Looks for a daily reset in one window. time8h is rest since the last on-duty event,
     * including the part before the window start; timeOffSb is only the in-window part. A reset
     * needs time8h of at least 8h and timeOffSb of at least MIN_DAILY_OFF_DUTY, and it moves
     * cutDate, lastRestart and offDeadline. Example: clustered OFF 14:00-02:00 with the day ending
     * at 24:00 gives 10h inside the day, cutDate 24:00, and offDeadline 14:00 on the next day.
     */
    private boolean resetC8hOffSbPlus2hOff(List<HosEvent> hosEvents, Date begin, Date end) {

        sbTime = null;
        offSbTime = 0L;
        c8HoursOffTime = false;
        long timeOff8h = 0;
        long time8h = 0;
        long timeOffSb = 0;
        boolean conditionReset = false;
        boolean reset = false;

        for (HosEvent event : hosEvents) {

            if (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) {
                // Rest already used by an earlier reset is cut off: events wholly before cutDate
                // are skipped and the others are rebuilt to start at cutDate, keeping their
                // cluster flag.
                if (cutDate != null && cutDate.after(event.getBegin())) {
                    if (cutDate.after(event.getEnd())) {
                        continue;
                    }
                    HosEvent e = new HosEvent(event.getStatus(), new Date(cutDate.getTime()), event.getEnd());
                    e.setClusterOffSb(event.isClusterOffSb());
                    event = e;
                }

            } else {
                // An on-duty or driving event breaks the consecutive rest; while a violation is
                // pending, each driving start is recorded.
                if (inViolation) {
                    if (event.getStatus() == DutyStatus.DRIVING) {
                        addViolation(new ViolationData(Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION, event.getBegin()));
                    }
                }

                time8h = 0;
                timeOff8h = 0;
                continue;
            }

            long timeStd = event.getTimeMiliSeconds();
            long beforeBegin = 0, afterEnd = 0;
            if (event.getBegin().before(begin)) {
                beforeBegin = begin.getTime() - event.getBegin().getTime();
            }

            if (event.getEnd().after(end)) {
                afterEnd = event.getEnd().getTime() - end.getTime();
            }

            // Time outside a 30-minute cluster counts as zero, but the beforeBegin and afterEnd
            // amounts computed above still come off below.
            if (!event.isClusterOffSb()) {
                timeStd = 0;
            }
            long time8hTmp = timeStd - afterEnd;

            if (time8hTmp > 0) {
                DutyStatus ds = event.getStatus();
                time8h += time8hTmp;

                if (ds == DutyStatus.OFF_DUTY) {
                    timeOff8h += time8hTmp;
                }

            }

            timeStd = timeStd - beforeBegin - afterEnd;
            if (timeStd > 0) { // teoricamente as sb s deveriam existir depois dos off ..
                timeOffSb += timeStd;

                // Only the first sleeper piece of the day is kept; the split branches in check()
                // test it against MIN_SPLIT_SB.
                if (event.getStatus() == DutyStatus.SLEEPER_BERTH && sbTime == null) {
                    sbTime = timeStd;
                }

            }

            if (time8h >= _8h) {
                conditionReset = true;
            }

            if (timeOff8h >= _8h) {
                c8HoursOffTime = true;
                inViolation = false;
            }
            cBreak_consecSbOff = Integer.parseInt(String.valueOf(timeOffSb));
            

            // Until the reset condition holds, at most 2h of rest counts, and less than 30 minutes
            // counts as nothing. Example: 1.5h off moves the deadline to day end minus 8.5h.
            offSbTime = validOffTime(conditionReset, timeOffSb);
            updateOffDeadline(validOffTime(conditionReset, timeOffSb), end, MIN_DAILY_OFF_DUTY);

            if (conditionReset && timeOffSb >= MIN_DAILY_OFF_DUTY) {

                // The restart falls where the in-window rest first reached the minimum, found by
                // backing off the excess and the part after the day end from the event end.
                cutDate = new Date(event.getEnd().getTime() - (timeOffSb - MIN_DAILY_OFF_DUTY) - afterEnd);
                RestartData restartData = new RestartData(Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART, cutDate);

                if (restartData.getDate().after(lastRestart.getDate())) {
                    lastRestart = restartData;
                    resets.add(lastRestart);
                }
                offDeadline = new Date(getNextEnd(end).getTime() - MIN_DAILY_OFF_DUTY);
                time8h = 0;
                timeOffSb = 0;

                reset = true;
                conditionReset = false;
            }
        }

        // On the first day, 8 or more hours between the day start and the first event count as a
        // reset, and the deadline becomes the next day end minus the minimum.
        if(begin.equals(startDate) && !reset && (hosEvents.get(0).getBegin().getTime() - begin.getTime()) >= _8h) {
            offDeadline = new Date((end.getTime() + DAY) - MIN_DAILY_OFF_DUTY);
            reset = true;
        }

        // When evaluation ends inside this day and the deadline has already passed, a recent
        // restart still lets the rest fit before the day end. Example: day end 24:00 and finalDate
        // 12:00 leave 12h, so with a 10h minimum the deadline becomes 14:00.
        if(finalDate.before(end) && offDeadline.before(finalDate)) {
            
            Date previousDay = new Date(begin.getTime() - DAY); 
            
            if(!lastRestart.getDate().before(previousDay)) {
                if(end.getTime() - finalDate.getTime() >= MIN_DAILY_OFF_DUTY) {
                        offDeadline = new Date(end.getTime() - MIN_DAILY_OFF_DUTY);
                }
            }
        }

        return reset;
    }

    
    /**
     * Same scan with a fixed 8h threshold and one counter of in-window clustered rest, reset by
     * any on-duty event. Example: OFF 16:00-02:00 with the day ending at 24:00 counts 8h, so
     * cutDate is 24:00 and offDeadline is 16:00 on the next day.
     */
    private boolean resetC8hOffNoSplit(List<HosEvent> hosEvents, Date begin, Date end) {

        sbTime = null;
        offSbTime = 0L;
        c8HoursOffTime = false;
        long timeOff8h = 0;
        long timeOffSb = 0;
        boolean reset = false;

        for (HosEvent event : hosEvents) {

            if (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) {
                if (cutDate != null && cutDate.after(event.getBegin())) {
                    if (cutDate.after(event.getEnd())) {
                        continue;
                    }
                    HosEvent e = new HosEvent(event.getStatus(), new Date(cutDate.getTime()), event.getEnd());
                    e.setClusterOffSb(event.isClusterOffSb());
                    event = e;
                }

            } else {
                if (inViolation) {
                    if (event.getStatus() == DutyStatus.DRIVING) {
                        addViolation(new ViolationData(Violation.TEN_HOUR_OFF_DUTY_TIME_VIOLATION, event.getBegin()));
                    }
                }

                timeOff8h = 0;
                continue;
            }

            long timeStd = event.getTimeMiliSeconds();
            long beforeBegin = 0, afterEnd = 0;
            if (event.getBegin().before(begin)) {
                beforeBegin = begin.getTime() - event.getBegin().getTime();
            }

            if (event.getEnd().after(end)) {
                afterEnd = event.getEnd().getTime() - end.getTime();
            }

            if (!event.isClusterOffSb()) {
                timeStd = 0;
            }
            long time8hTmp = timeStd - afterEnd;

            if (time8hTmp > 0) {
                // Unlike the split variant, only the in-window part is added, so rest before the
                // day start never counts toward the 8 hours.
                timeOff8h += timeStd - beforeBegin - afterEnd;
            }

            timeStd = timeStd - beforeBegin - afterEnd;
            if (timeStd > 0) {
                timeOffSb += timeStd;

                if (event.getStatus() == DutyStatus.SLEEPER_BERTH && sbTime == null) {
                    sbTime = timeStd;
                }

            }

            offSbTime = validOffTime(timeOff8h >= _8h, timeOffSb);

            if (timeOff8h >= _8h) {

                cutDate = new Date(event.getEnd().getTime() - (timeOff8h - _8h) - afterEnd);
                RestartData restartData = new RestartData(Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART, cutDate);

                if (restartData.getDate().after(lastRestart.getDate())) {
                    lastRestart = restartData;
                    resets.add(lastRestart);
                }
                offDeadline = new Date(getNextEnd(end).getTime() - _8h);
                timeOff8h = 0;
                timeOffSb = 0;

                reset = true;
            }
        }

        if(begin.equals(startDate) && !reset && (hosEvents.get(0).getBegin().getTime() - begin.getTime()) >= _8h) {
            offDeadline = new Date((end.getTime() + DAY) - _8h);
            reset = true;
        }

        if(finalDate.before(end) && offDeadline.before(finalDate)) {
            
            Date previousDay = new Date(begin.getTime() - DAY); 
            
            if(!lastRestart.getDate().before(previousDay)) {
                if(end.getTime() - finalDate.getTime() >= _8h) {
                        offDeadline = new Date(end.getTime() - _8h);
                }
            }
        }
        // Stored after the loop, so a reset late in the day leaves only the rest counted after it,
        // possibly 0.
        cBreak_consecSbOff = Integer.parseInt(String.valueOf(timeOff8h));

        return reset;    
    }

    
    /**
     * Counts clustered OFF_DUTY inside the day; sleeper and on-duty events end the consecutive
     * run. validPeriod needs one consecutive OFF run of at least 8h, and drvTime starts the
     * two-day driving total. Example: 9h valid off with day end D moves the deadline to
     * D+24h+9h-20h = D+13h.
     */
    private void checkFirstDayDeferralRule(List<HosEvent> dayEvents, Date begin, Date end) {

        // only OFF periods count here, SB is not counted
        offSbTime = 0L;
        drvTime = 0L;

        boolean validPeriod = false;
        long timeOFF = 0;
        long timeOff8h = 0;
        for (HosEvent event : dayEvents) {
            if (event.getStatus() == DutyStatus.OFF_DUTY) {
                long timeStd = event.getTimeMiliSeconds();
                if (event.getBegin().before(begin)) {
                    timeStd -= (begin.getTime() - event.getBegin().getTime());
                }

                if (event.getEnd().after(end)) {
                    timeStd -= (event.getEnd().getTime() - end.getTime());
                }

                if (!event.isClusterOffSb()) {
                    timeStd = 0;
                }

                if (timeStd > 0) {
                    timeOFF += timeStd;

                    if (event.getStatus() == DutyStatus.OFF_DUTY) {
                        timeOff8h += timeStd;
                    }
                }

                if (timeOff8h >= _8h) {
                    validPeriod = true;
                }

            } else if (event.getStatus() == DutyStatus.DRIVING) {
                long timeStd = event.getTimeMiliSeconds();

                if (event.getBegin().before(begin)) {
                    timeStd -= (begin.getTime() - event.getBegin().getTime());
                }

                if (event.getEnd().after(end)) {
                    timeStd -= (event.getEnd().getTime() - end.getTime());
                }

                if (timeStd > 0) {
                    drvTime += timeStd;
                }

                timeOff8h = 0;
            } else {
                timeOff8h = 0;
            }
        }

        if (validPeriod) {
            offSbTime = timeOFF;
        }

        updateOffDeadline(validOffTime(validPeriod, timeOFF), new Date(end.getTime() + DAY), _20h);
    }

    /**
     * Second deferral day. It starts from the first day's off time and needs at least 8h of
     * consecutive OFF today, and a combined total of at least 20h, for a deferral restart. Driving
     * over both days beyond 26h is recorded at the instant the limit was crossed.
     */
    private boolean checkSecondDayDeferralRule(List<HosEvent> hosEvents, Date begin, Date end) {

        long timeOffSb = offSbTime;
        long timeOff8h = 0;
        long cTimeOff = 0;
        boolean result = false;
        boolean validPeriod = false;
        Date date = null;

        // The first deadline counts only the carried first-day off time. Example: 9h carried and
        // day end 24:00 give 13:00.
        updateOffDeadline(validOffTime(false, 0) + timeOffSb, end, _20h);

        HosEvent event = null;
        for (HosEvent tmpEvent : hosEvents) {
            event = tmpEvent;
            if (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) {

                long timeStd = event.getTimeMiliSeconds();
                long beforeBegin = 0;
                long afterEnd = 0;
                if (event.getBegin().before(begin)) {
                    timeStd -= (begin.getTime() - event.getBegin().getTime());
                    beforeBegin = begin.getTime() - event.getBegin().getTime();
                }

                if (event.getEnd().after(end)) {
                    timeStd -= (event.getEnd().getTime() - end.getTime());
                    afterEnd = event.getEnd().getTime() - end.getTime();
                }

                if (!event.isClusterOffSb()) {
                    timeStd = 0;
                }

                if (timeStd > 0) {
                    timeOff8h += timeStd;

                    if (event.getStatus() == DutyStatus.OFF_DUTY) {
                        cTimeOff += timeStd;
                    }

                }

                if (cTimeOff >= _8h) {
                    validPeriod = true;
                }

                // continue counting off - do not break

                timeOffSb = result ? timeOffSb : offSbTime;

                updateOffDeadline(validOffTime(validPeriod, timeOff8h) + timeOffSb, end, _20h);

                if (!result && validPeriod && offSbTime + timeOff8h >= _20h) {
                    // The restart is placed where the combined off time reached 20h within the
                    // current event.
                    cutDate = new Date(event.getEnd().getTime() - afterEnd - (offSbTime + timeOff8h - _20h));

                    offSbTime += timeOff8h;

                    RestartData restartData = new RestartData(Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART, cutDate);

                    if (restartData.getDate().after(lastRestart.getDate())) {
                        lastRestart = restartData;
                        resets.add(lastRestart);
                    }
                    offDeadline = new Date(getNextEnd(end).getTime() - _10h);
                    result = true;
                }

            } else {
                if (event.getStatus() == DutyStatus.DRIVING) {

                    long timeStd = event.getTimeMiliSeconds();
                    long beforeBegin = 0;
                    if (event.getBegin().before(begin)) {
                        timeStd -= (begin.getTime() - event.getBegin().getTime());
                        beforeBegin = begin.getTime() - event.getBegin().getTime();
                    }

                    if (event.getEnd().after(end)) {
                        timeStd -= (event.getEnd().getTime() - end.getTime());
                    }

                    if (timeStd > 0) {
                        drvTime += timeStd;
                    }

                    // Example: 25h driven before an in-day event starting at 10:00 that adds 2h
                    // gives drvTime 27h, so the violation date is 10:00 + 2h - 1h = 11:00.
                    if (drvTime > _26h) {
                        date = new Date(event.getBegin().getTime() + beforeBegin + timeStd - (drvTime - _26h));
                        break;
                    }
                }

                cTimeOff = 0;
            }
        }

        // These violations go straight into the list, without addViolation's ordering and
        // duplicate checks.
        if (drvTime > _26h) {
            violations.add(new ViolationData(Violation.DEFERRAL_DRIVING_TIME_VIOLATION, date));

        } else if (offSbTime < _20h) {
            // event is null when the day has no events, and then no deferral off violation is
            // checked.
            if (event != null && event.getEnd().after(offDeadline)) {
                Date nextEvent = getNextDrivingEvent(hosEvents, offDeadline, end);
                if (nextEvent != null) {
                    violations.add(new ViolationData(Violation.DEFERRAL_OFF_DUTY_TIME_VIOLATION, offDeadline));

                } else {
                    inViolation = true;

                }
            }
        }

        return result;
    }

    /**
     * Split check for single drivers with split rules on; here MIN_DAILY_OFF_DUTY and
     * MIN_DAILY_SB_DUTY are both 10h. Clustered sleeper pieces of at least MIN_SPLIT_SB are
     * collected; a third piece drops the oldest so the last two are paired. Example: pieces of 5h
     * and then 6h from 16:00 total 11h, so the restart is at 16:00 + 6h - 1h = 21:00.
     */
    private boolean stdSplittingOffDutyRule(List<HosEvent> dayEvents, Date begin, Date end) {

        Long firstSbTime = null;
        Long secondSbTime = null;
        boolean reset = false;

        for (HosEvent event : dayEvents) {

            if (!(event.getStatus() == DutyStatus.SLEEPER_BERTH)) {
                continue;
            }

            if (cutDate != null && cutDate.after(event.getBegin())) {
                if (cutDate.after(event.getEnd())) {
                    continue;
                }
                HosEvent e = new HosEvent(event.getStatus(), new Date(cutDate.getTime()), event.getEnd());
                e.setClusterOffSb(event.isClusterOffSb());
                event = e;
            }
            long timeStd = event.getTimeMiliSeconds();
            long beforeBegin = 0;
            if (event.getBegin().before(begin)) {
                timeStd -= (begin.getTime() - event.getBegin().getTime());
                beforeBegin = begin.getTime() - event.getBegin().getTime();
            }

            if (event.getEnd().after(end)) {
                timeStd -= (event.getEnd().getTime() - end.getTime());
            }
            if (!event.isClusterOffSb()) {
                timeStd = 0;
            }

            if (timeStd >= MIN_SPLIT_SB) {

                if (firstSbTime == null) {
                    firstSbTime = timeStd;
                    updateOffDeadline(firstSbTime, end, MIN_DAILY_OFF_DUTY);

                } else {
                    if (secondSbTime == null) {
                        secondSbTime = timeStd;
                    } else {
                        firstSbTime = secondSbTime;
                        secondSbTime = timeStd;
                    }
                }
            }

            // A first piece that cannot make up the minimum together with the piece that ended the
            // previous split is a violation at its in-day end, and the day gets no reset.
            if (ySbTime != null && firstSbTime != null && secondSbTime == null) {
                if (ySbTime + firstSbTime < MIN_DAILY_OFF_DUTY) {
                    Date date = new Date(event.getBegin().getTime() + beforeBegin + timeStd);
                    ViolationData violationData = new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, date);
                    addViolation(violationData);

                    return false;
                }
            }

            if (firstSbTime != null) {

                Long totalSbTime = firstSbTime;
                if (secondSbTime != null) {
                    totalSbTime = firstSbTime + secondSbTime;
                }

                if (totalSbTime >= MIN_DAILY_OFF_DUTY) {
                    // The restart is placed where the running total reached the minimum inside the
                    // current piece. ySbTime keeps that piece for pairing on the next day.
                    cutDate = new Date(event.getBegin().getTime() + beforeBegin + timeStd - (totalSbTime - MIN_DAILY_OFF_DUTY));
                    ySbTime = timeStd;

                    RestartData restartData = new RestartData(Restart.SPLITTING_OFF_DUTY_TIME_RESTART, cutDate);

                    if (restartData.getDate().after(lastRestart.getDate())) {
                        lastRestart = restartData;
                        resets.add(lastRestart);
                    }

                    offDeadline = new Date(getNextEnd(end).getTime() - MIN_DAILY_OFF_DUTY);
                    reset = true;

                    break;

                } else if (secondSbTime != null) {

                    Date date = event.getEnd();
                    ViolationData violationData = new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, date);
                    addViolation(violationData);
                    break;
                }
            }
        }

        // With a single piece, the deadline is moved earlier by what is still missing. Example: a
        // 3h piece and day end 24:00 give 17:00, and a finalDate at or after that is a violation.
        if (!reset) {
            if (secondSbTime == null && firstSbTime != null) {
                Date deadline = new Date((end.getTime() - MIN_DAILY_SB_DUTY) + firstSbTime);
                offDeadline = deadline;
                if (!finalDate.before(offDeadline)) {
                    ViolationData violationData = new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, offDeadline);
                    addViolation(violationData);
                }
            }
        }

        return reset;
    }
    
    /**
     * Same pairing as the standard split, used only without split rules, with MIN_DAILY_SB_DUTY
     * (8h) as the target and no pairing with the previous day's piece. Example: pieces of 3h and
     * 5h reach 8h and reset.
     */
    private boolean _60NSplittingOffDutyRule(List<HosEvent> dayEvents, Date begin, Date end) {

        Long firstSbTime = null;
        Long secondSbTime = null;
        boolean reset = false;

        for (HosEvent event : dayEvents) {

            if (!(event.getStatus() == DutyStatus.SLEEPER_BERTH)) {
                continue;
            }

            if (cutDate != null && cutDate.after(event.getBegin())) {
                if (cutDate.after(event.getEnd())) {
                    continue;
                }
                HosEvent e = new HosEvent(event.getStatus(), new Date(cutDate.getTime()), event.getEnd());
                e.setClusterOffSb(event.isClusterOffSb());
                event = e;
            }
            long timeStd = event.getTimeMiliSeconds();
            long beforeBegin = 0;
            if (event.getBegin().before(begin)) {
                timeStd -= (begin.getTime() - event.getBegin().getTime());
                beforeBegin = begin.getTime() - event.getBegin().getTime();
            }

            if (event.getEnd().after(end)) {
                timeStd -= (event.getEnd().getTime() - end.getTime());
            }

            if (!event.isClusterOffSb()) {
                timeStd = 0;
            }
            
            if (timeStd >= MIN_SPLIT_SB) {

                if (firstSbTime == null) {
                    firstSbTime = timeStd;
                    updateOffDeadline(firstSbTime, end, MIN_DAILY_SB_DUTY);

                } else {
                    if (secondSbTime == null) {
                        secondSbTime = timeStd;
                    } else {
                        firstSbTime = secondSbTime;
                        secondSbTime = timeStd;
                    }
                }
            }

            if (firstSbTime != null) {

                Long totalSbTime = firstSbTime;
                if (secondSbTime != null) {
                    totalSbTime = firstSbTime + secondSbTime;
                }

                if (totalSbTime >= MIN_DAILY_SB_DUTY) {
                    cutDate = new Date(event.getBegin().getTime() + beforeBegin + timeStd - (totalSbTime - MIN_DAILY_SB_DUTY));
                    ySbTime = timeStd;

                    RestartData restartData = new RestartData(Restart.SPLITTING_OFF_DUTY_TIME_RESTART, cutDate);

                    if (restartData.getDate().after(lastRestart.getDate())) {
                        lastRestart = restartData;
                        resets.add(lastRestart);
                    }

                    offDeadline = new Date(getNextEnd(end).getTime() - MIN_DAILY_SB_DUTY);
                    reset = true;

                    break;

                } else if (secondSbTime != null) {

                    Date date = event.getEnd();
                    ViolationData violationData = new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, date);
                    addViolation(violationData);
                    break;
                }
            }
        }

        if (!reset) {
            if (secondSbTime == null && firstSbTime != null) {
                Date deadline = new Date((end.getTime() - MIN_DAILY_SB_DUTY) + firstSbTime);
                offDeadline = deadline;
                if (!finalDate.before(offDeadline)) {
                    ViolationData violationData = new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, offDeadline);
                    addViolation(violationData);
                }
            }
        }

        return reset;
    }
    
    
    /**
     * Team split. Sleeper pieces of at least 4h are valid, but only the first two count. Off time
     * and short sleeper time stay pending until an on-duty or driving event, which banks them as
     * break time when they reach 30 minutes. A reset needs 8h of valid sleeper and a total of at
     * least 10h with break and pending time.
     */
    private boolean teamDriverSplittingOffDutyRule(List<HosEvent> dayEvents, Date begin, Date end) {

        boolean reset = false;

        int sbsWithoutReset = 0;    	
    	
        long accumulatedBreakTime = 0; 
        long acumulatedInvalidDutyTime = 0;
        long validSbTime = 0;
        
        Date lastValidSbEventEnd = null;
        Date lastIndeterminedDutyEventEnd = null;
        
        for (HosEvent event : dayEvents) {

            if (cutDate != null && cutDate.after(event.getBegin())) {
                if (cutDate.after(event.getEnd())) {
                    continue;
                }
                HosEvent e = new HosEvent(event.getStatus(), new Date(cutDate.getTime()), event.getEnd());
                e.setClusterOffSb(event.isClusterOffSb());
                event = e;
            }
            long timeStd = event.getTimeMiliSeconds();
            
            if (event.getBegin().before(begin)) {
                timeStd -= (begin.getTime() - event.getBegin().getTime());
            }

            if (event.getEnd().after(end)) {
                timeStd -= (event.getEnd().getTime() - end.getTime());
            }

            if ( (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) &&  (!event.isClusterOffSb()  )  ) {
                timeStd = 0;
            }
            
            switch (event.getStatus()) {
			case OFF_DUTY:
				acumulatedInvalidDutyTime += timeStd;
				lastIndeterminedDutyEventEnd = event.getEnd().after(end) ? end : event.getEnd();
				break;
			case SLEEPER_BERTH:
				if (timeStd >= _4h) {
					// only the first two long SB periods count as split periods
					if (sbsWithoutReset < 2) {
						sbsWithoutReset++;
						validSbTime += timeStd;
					} else {
						acumulatedInvalidDutyTime += timeStd;
					}
					lastValidSbEventEnd = event.getEnd().after(end) ? end : event.getEnd();
				} else {
					acumulatedInvalidDutyTime += timeStd;
					lastIndeterminedDutyEventEnd = event.getEnd().after(end) ? end : event.getEnd();
				}
				break;
			case DRIVING:
			case ON_DUTY_NOT_DRIVING:
				if (acumulatedInvalidDutyTime >= _30m) {
					accumulatedBreakTime += acumulatedInvalidDutyTime;
				}
				acumulatedInvalidDutyTime = 0;
				break;
			default:
				break;
			}

            if (validSbTime >= _8h && validSbTime + accumulatedBreakTime + acumulatedInvalidDutyTime >= _10h) {
            	Date validSleeperEnd = lastValidSbEventEnd.after(end) ? end : lastValidSbEventEnd;
            	if (lastIndeterminedDutyEventEnd == null) {
            		lastIndeterminedDutyEventEnd = begin;
            	}
            	Date lastEventEdge = lastIndeterminedDutyEventEnd.after(end) ? end : lastIndeterminedDutyEventEnd;
            	if (!validSleeperEnd.after(lastEventEdge)) {
            		validSleeperEnd = lastEventEdge;
            	}

            	// The added amount is 10h minus the total, which is zero or negative, so the
            	// restart lands at or before the later of the last valid sleeper end and the last
            	// pending rest end. Example: 8.5h valid, 1h break and 1h pending move it 0.5h
            	// back.
            	cutDate = new Date(validSleeperEnd.getTime() + (_10h - validSbTime - accumulatedBreakTime - acumulatedInvalidDutyTime));
            	RestartData restartData = new RestartData(Restart.SPLITTING_OFF_DUTY_TIME_RESTART, cutDate);

                if (restartData.getDate().after(lastRestart.getDate())) {
                    lastRestart = restartData;
                    resets.add(lastRestart);
                }
                offDeadline = new Date(getNextEnd(end).getTime() - _10h);
                reset = true;

                // After a reset the valid sleeper total starts again, but the count of long pieces
                // does not, so a third long piece goes to the pending time.
                validSbTime = 0;
            }
        }

        if (reset) {
        	return true;
        }            

        // no SB period of at least 4 hours
        if (sbsWithoutReset == 0) {
        	// With no long sleeper piece, the deadline is day end minus 10h plus the banked
        	// breaks. Example: 1.5h of breaks give day end minus 8.5h.
        	Date deadLine = new Date(end.getTime() - _10h + accumulatedBreakTime);
        	offDeadline = deadLine;
            if (!finalDate.before(deadLine)) {
                violations.add(new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, deadLine));
            }	
            return false;
        }
        
        if (sbsWithoutReset == 1) {
            // Example: one 5h valid piece and no breaks give a deadline 5h before the day end.
            Date deadLine = new Date(end.getTime() - (_10h - validSbTime) + accumulatedBreakTime);
            offDeadline = deadLine;
            if (!finalDate.before(deadLine)) {
                violations.add(new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, deadLine));
            }	
            return false;
        }
        
        // Two long pieces with less than 2h of breaks put the deadline at the later of the last
        // valid sleeper end and the last pending rest end, both clipped to the day end. Any other
        // outcome leaves offDeadline unchanged.
        if (sbsWithoutReset == 2 && accumulatedBreakTime < _2h) {
        	if (lastValidSbEventEnd == null) {
        		lastValidSbEventEnd = new Date(end.getTime() - _10h);
        	}
        	if (lastValidSbEventEnd.after(end)) {
        		lastValidSbEventEnd = end;
        	}
        	Date lastEventEdge = lastIndeterminedDutyEventEnd != null ? lastIndeterminedDutyEventEnd : begin;
        	if (lastEventEdge.after(end)) {
        		lastEventEdge = end;
        	}
        	Date deadLine = lastValidSbEventEnd.after(lastEventEdge) ? lastValidSbEventEnd : lastEventEdge;
        	
        	offDeadline = deadLine;
            if (!finalDate.before(deadLine)) {
                violations.add(new ViolationData(Violation.SPLITTING_OFF_DUTY_TIME_VIOLATION, deadLine));
            }	
            return false;
        }
        
        return false;
    }    

    /**
     * The last entry is the latest only because resets are appended in time order.
     */
    private Date getLastReset() {
        if (resets.size() > 0) {
            return resets.get(resets.size() - 1).getDate();
        }
        return null;
    }

    private Date getLastViolation() {
        if (violations.size() > 0) {
            return violations.get(violations.size() - 1).getDate();
        }
        return null;
    }

    /**
     * Moves the off-duty deadline forward, never backward.
     * 
     * @param validOffTime
     * @param date
     * @param hours
     */
    private void updateOffDeadline(long validOffTime, Date date, long hours) {

        Date deadline = new Date(date.getTime() + validOffTime - hours);

        if (offDeadline == null) {
            offDeadline = deadline;
        }

        if (deadline.after(offDeadline)) {
            offDeadline = deadline;
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The elapsed value is treated as seconds, as the break counters show when they are turned
     * into instants. The on-duty and driving cases refresh the break clocks, and sleeper and off
     * spans feed the consecutive counters. The driving, sleeper and off cases all clear
     * startOnDutyTime, so on-duty time after any other status starts a new event.
     */
    private void addTime(Record previous2, Record record) {

        int time = HosDateUtil.elapsed(previous2.getDatetimeOccurrence(), record.getDatetimeOccurrence());
        switch (previous2.getDutyStatus()) {
        case ON_DUTY_NOT_DRIVING:
            if (startOnDutyTime == null) {
                startOnDutyTime = previous2.getDatetimeOccurrence();
            }
            events.put(startOnDutyTime, new HosEvent(DutyStatus.ON_DUTY_NOT_DRIVING,
                    startOnDutyTime, record.getDatetimeOccurrence()));
            if (record.getDutyStatus() == DutyStatus.DRIVING || record.getDutyStatus() == DutyStatus.ON_DUTY_NOT_DRIVING) {
                // still going on
            } else {
                startOnDutyTime = null;
            }
            // Any work ends the consecutive off run used by the deferral clocks.
            cBreak_consecOff_deferral = 0;
        	// The order matters: buildOFFShortBreakClock zeroes cBreak_consecOff, so it must run
        	// after the builders that read it.
        	buildShortBreakClock();
            buildSBSplitBreakClock();
            buildSBShortBreakClock();
            buildOFFShortBreakClock();
            
            
			if (cBreak_display == null) { // Dont reset uppon update display
				cBreak_consecSb = 0;
			}        
            break;
        case DRIVING:
            if (startDrvDutyTime == null) {
                startDrvDutyTime = previous2.getDatetimeOccurrence();
            }
            events.put(startDrvDutyTime, new HosEvent(DutyStatus.DRIVING, startDrvDutyTime,
                    record.getDatetimeOccurrence()));
            
            
            if (record.getDutyStatus() == DutyStatus.DRIVING) {
                // still going on
            } else {
                startDrvDutyTime = null;
            }
            startOnDutyTime = null;
            cBreak_consecOff_deferral = 0;
        	buildShortBreakClock();
            buildSBSplitBreakClock();
            buildSBShortBreakClock();
            buildOFFShortBreakClock();
            
            
			if (cBreak_display == null) { // Dont reset uppon update display
				cBreak_consecSb = 0;
			}
            
            break;
        case SLEEPER_BERTH:
            if (startSbDutyTime == null) {
                startSbDutyTime = previous2.getDatetimeOccurrence();
            }
            events.put(startSbDutyTime, new HosEvent(DutyStatus.SLEEPER_BERTH, startSbDutyTime,
                    record.getDatetimeOccurrence()));
            if (record.getDutyStatus() == DutyStatus.SLEEPER_BERTH) {
                // still going on
            } else {
                startSbDutyTime = null;
            }
            startOnDutyTime = null;
            
            // Sleeper time breaks the consecutive off runs and extends the sleeper run by the
            // span's seconds.
            cBreak_consecOff = 0; 
            cBreak_consecOff_deferral = 0; 
            cBreak_consecSb = cBreak_consecSb + time;  
            break;
        case OFF_DUTY:
            if (startOffDutyTime == null) {
                startOffDutyTime = previous2.getDatetimeOccurrence();
            }
            events.put(startOffDutyTime, new HosEvent(DutyStatus.OFF_DUTY, startOffDutyTime,
                    record.getDatetimeOccurrence()));
            if (record.getDutyStatus() == DutyStatus.OFF_DUTY) {
                // still going on
            } else {
                startOffDutyTime = null;
            }
            startOnDutyTime = null;
            
            cBreak_consecOff = cBreak_consecOff + time; 
            cBreak_consecOff_deferral = cBreak_consecOff_deferral + time;
            break;
        default:
            break;
        }
    }

    /**
     * Consecutive off time of at least 8 HOUR units calls T10HoursOffDutyRuleMember.cleanSplitSB.
     */
    private void buildShortBreakClock() {
    	if (cBreak_consecOff >= (HOUR * 8)) {
			T10HoursOffDutyRuleMember.cleanSplitSB();
		}	
	}    
    
    /**
     * A team driver passes the fixed minimum split in seconds (14,400 for 4h) rather than the
     * run's length; a single driver passes the run length once it is at least 2 HOUR units. A run
     * of 10 HOUR units or more calls cleanSplitSB instead. In display mode the sleeper counter is
     * zeroed here; otherwise the caller zeroes it after all builders have read it.
     */
    private void buildSBSplitBreakClock() {
    	if (cBreak_display!=null && !DisplayType.SPLIT.equals(cBreak_display.getType())) {
    		return;
		}
    	
    	
		if (teamDriver) {			
			Long minSplitSec = (MIN_SPLIT_SB / 1000);
			
        	if( cBreak_consecSb >= minSplitSec && (cBreak_consecSb < (HOUR*10)) ) { // CONS. SB between minimum split and 10 hours 
				T10HoursOffDutyRuleMember.setSplitBreakTimeSB(minSplitSec.intValue(), getDateOccurrenceSBBegin());				
        	}

        	if (cBreak_consecSb >= (HOUR*10) ) { // CONS. SB >= 10 hours
				T10HoursOffDutyRuleMember.cleanSplitSB();
        	}
			
		}else{
        	
        	if( cBreak_consecSb >= (HOUR*2) && (cBreak_consecSb < (HOUR*10)) ) { // CONS. SB between 2 and 10 hours 
				T10HoursOffDutyRuleMember.setSplitBreakTimeSB(cBreak_consecSb, getDateOccurrenceSBBegin());				
        	}

        	if (cBreak_consecSb >= (HOUR*10) ) { // CONS. SB >= 10 hours
				T10HoursOffDutyRuleMember.cleanSplitSB();
        	}
		}
		
		if (cBreak_display != null) {
			cBreak_consecSb = 0;
		}
	}

    private void buildSBShortBreakClock() {
       	if (cBreak_display!=null && !DisplayType.SHORT_BREAK.equals(cBreak_display.getType())) {
    		return;
		}
       	
       	
    	// Sleeper runs from half an HOUR up to 2 HOUR units, both ends included, are passed to
    	// setShortBreakTimeSB with the instant the run began.
    	if( cBreak_consecSb >= (HOUR/2) && cBreak_consecSb <= (HOUR*2) ) { // CONS. SB between 0.30 e 2 hours
    		
			T10HoursOffDutyRuleMember.setShortBreakTimeSB(cBreak_consecSb, getDateOccurrenceSBBegin());
		}	
    	
    	if(cBreak_consecOff >= (HOUR*10)) {
    		T10HoursOffDutyRuleMember.cleanSplitSB();
    	}
    	
		if (cBreak_display != null) {
			cBreak_consecSb = 0;
		}
    }
	/**
	 * Off runs from half an HOUR up to 2 HOUR units, both ends included, are passed to
	 * setShortBreakTimeOFF. Unless the early return is taken, cBreak_consecOff is always zeroed
	 * here.
	 */
	private void buildOFFShortBreakClock() {
       	if (cBreak_display!=null && !DisplayType.SHORT_BREAK.equals(cBreak_display.getType())) {
    		return;
		}    	
		
    	if( cBreak_consecOff >= (HOUR/2) && cBreak_consecOff <= (HOUR*2) ) { // CONSECUTIVE OFF between 0.30 e 2 hours
			T10HoursOffDutyRuleMember.setShortBreakTimeOFF(cBreak_consecOff, getDateOccurrenceOFFBegin());
		}
    	
    	if (cBreak_consecOff >= (HOUR*8) ){ //No minimo 8 horas consecutivas de descanso
    		T10HoursOffDutyRuleMember.cleanShortBreakOFF();
    		T10HoursOffDutyRuleMember.cleanSplitSB();
    	} 		
		cBreak_consecOff = 0;
	}
	
	
	/**
	 * The run start is the previous record time minus the run's seconds. Example: 01:00 with 5,400
	 * seconds gives 23:30 of the day before.
	 */
	private Date getDateOccurrenceSBBegin() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(previous.getDatetimeOccurrence());
		calendar.setTimeInMillis(calendar.getTimeInMillis() - (cBreak_consecSb * 1000)); //Remove consecutive time
		return calendar.getTime();
	}
	
	private Date getDateOccurrenceOFFBegin() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(previous.getDatetimeOccurrence());
		calendar.setTimeInMillis(calendar.getTimeInMillis() - (cBreak_consecOff * 1000)); //Remove consecutive time
		return calendar.getTime();
	}    

	/**
     * Marks each run of consecutive OFF/SB events as a cluster when it lasts at least 30 minutes.
     */
    private void buildClusterOffSb() {

        List<HosEvent> events = new ArrayList<HosEvent>();

        int timeOff = 0;
        for (Date date : keys) {
            HosEvent event = this.events.get(date);
            if (event.getStatus() == DutyStatus.OFF_DUTY || event.getStatus() == DutyStatus.SLEEPER_BERTH) {
                timeOff += event.getTimeSeconds();
                events.add(event);
            } else {
                // event reset
                boolean isOff = true;
                if (timeOff < _30m / 1000) {
                    isOff = false;
                }
                for (HosEvent e : events) {
                    e.setClusterOffSb(isOff);
                }
                events.clear();
                timeOff = 0;
            }
        }

        if (!events.isEmpty()) {
            boolean isOff = true;
            if (timeOff < _30m / 1000) {
                isOff = false;
            }

            for (HosEvent event : events) {
                event.setClusterOffSb(isOff);
            }

        }
    }

    /**
     * Appends only when the date is later than the last entry, or equal with a different violation
     * type. Earlier dates are dropped, which keeps the list in time order for getLastViolation.
     */
    private void addViolation(ViolationData violationData) {

        if (violations.size() == 0) {
            violations.add(violationData);
        } else {

            ViolationData old = violations.get(violations.size() - 1);

            if (violationData.getDate().compareTo(old.getDate()) > 0) {
                violations.add(violationData);

            } else if (violationData.getDate().compareTo(old.getDate()) == 0) {
                if (violationData.getViolation() != old.getViolation()) {
                    violations.add(violationData);
                }
            }
        }
    }
    
	/**
	 * Accumulated off short break is capped at 7200, so the result stays between 28,800 and
	 * 36,000. Example: 9,000 accumulated gives 28,800.
	 */
	private int getLeft10HOffFromShortBreak() {
		int t = T10HoursOffDutyRuleMember.getAccumulatedShortBreakOFF();
		if(t > 7200) { //limit 2H
			t = 7200;
		}
		return (36000 - t);
	}	

	private int getLeft10HSbFromShortBreak() {
		int t = T10HoursOffDutyRuleMember.getAccumulatedShortBreakSB();
		if(t > 7200) { //limit 2H
			t = 7200;
		}
		return (36000 - t);
	}	
	/**
	 * Accumulated split sleeper time is capped at 36000, so the result never goes below 0.
	 */
	private int getLeft10HSbFromSplitBreak() {
		int t = T10HoursOffDutyRuleMember.getAccumulatedSplitSB();
		if(t > 36000) { //limit 10H
			t = 36000; 
		}
		return (36000 - t);
	}

	
	@Override
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date date) {
		Map<ClockBreak, ClockBreakData> breaks = new HashMap<ClockBreak, ClockBreakData>();

		//CA_BREAK_OFF_DEFERRAL_10H, CA_BREAK_OFF_DEFERRAL_12H
		long left = ((_10h/1000) - cBreak_consecOff_deferral);
		breaks.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H, left, Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));
		left = ((_12h/1000) - cBreak_consecOff_deferral);
		breaks.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H, left, Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));		
		
		
		//CA_BREAK_OFF_SB_10H
		long left10h = ((_10h - cBreak_consecSbOff)/1000);
		breaks.put(ClockBreak.CA_BREAK_OFF_SB_10H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_SB_10H, (left10h <= 0 ? 0 : left10h), Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
		
		//App SHORT BREAK/SPLIT BREAK End
		DisplayClockBreak dcb = cBreak_display;
		

		if (dcb != null && dcb.getType() != null) {			
			//Short Break	
			if (DisplayType.SHORT_BREAK.equals(cBreak_display.getType())) {
				// Clean Events before Window
				T10HoursOffDutyRuleMember.cleanOutOfWindownOFF(previous.getDatetimeOccurrence());

				//SHORT BREAK TIME
				int shortBreak = 0;
				int shortBreak2h = 0;
				
				// A configured display time wins; otherwise the remaining short-break off time is
				// shown.
				if (dcb.getTimeSeconds() != null) {
					shortBreak = dcb.getTimeSeconds();
				}else{
					shortBreak = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakOFF();
				}				
				shortBreak2h = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakOFF(); //2 Hours break
								
				int left10hSbFromShortBreak = getLeft10HOffFromShortBreak();
				
				if (previous != null && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())){ 					
					// An off run of at least 2 HOUR units uses up the short break and clears it.
					// Otherwise the run is taken from the display and 2h values, and the display
					// value goes to zero once the run covers it.
					if (cBreak_consecOff >= (HOUR*2) ) { // CONS. OFF >= 2 hours
						// 10H DATA
						left10hSbFromShortBreak -= cBreak_consecOff; // 10H 
						T10HoursOffDutyRuleMember.cleanShortBreakOFF();	
						shortBreak = 0;
						shortBreak2h = 0;
					} else 
					if (cBreak_consecOff >= shortBreak) {     // Check if < SHORT OR > SHORT BREAK TIME CONFIGURED					
						// 10H DATA
						left10hSbFromShortBreak -= cBreak_consecOff; // 10H 
						shortBreak2h -= cBreak_consecOff;
						shortBreak = 0;							
					}else{
						// 10H DATA
						left10hSbFromShortBreak -= cBreak_consecOff; // 10H 
						shortBreak -= cBreak_consecOff;
						shortBreak2h -= cBreak_consecOff;
					}
				}	
				
				breaks.put(ClockBreak.CA_BREAK_OFF_10H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, (left10hSbFromShortBreak < 0 ? 0 : left10hSbFromShortBreak), Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
				if (teamDriver) {
					breaks.put(ClockBreak.CA_BREAK_OFF_10H_TEAM, new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H_TEAM, left10hSbFromShortBreak, Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
				} else {
					// For a non-team driver this replaces the clamped entry put above with the
					// unclamped value.
					breaks.put(ClockBreak.CA_BREAK_OFF_10H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, left10hSbFromShortBreak, Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
				}
				

				breaks.put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H, (shortBreak2h < 0 ? 0 : shortBreak2h), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));				
				//SHORT BREAK DISPLAY (2H or SPLIT TO DISPLAY)
				breaks.put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY, new ClockBreakData(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY, (shortBreak < 0 ? 0 : shortBreak), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
				
				
				
				breaks.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H, (shortBreak2h < 0 ? 0 : shortBreak2h), Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));				
				//SHORT BREAK DISPLAY (2H or SPLIT TO DISPLAY)
				breaks.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY, new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY, (shortBreak < 0 ? 0 : shortBreak), Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));				
				
				
			}
			
			// Split display for single drivers. A sleeper run of 10 HOUR units or more clears the
			// split; a run that covers the display time also takes off the accumulated split
			// sleeper time; a shorter run is subtracted from both values.
			if (DisplayType.SPLIT.equals(cBreak_display.getType()) && !teamDriver) { 
				T10HoursOffDutyRuleMember.verifyLastEventSB(previous.getDatetimeOccurrence());
				
				//SPLIT TIME	
				int splitTime = 0;	

				if (cBreak_display != null && cBreak_display.getTimeSeconds() != null) {
					splitTime = cBreak_display.getTimeSeconds();
				}else{
					splitTime = T10HoursOffDutyRuleMember.getLeftTimeFromSbSplits();
				}				
				
				int left10hSbFromSplitBreak = T10HoursOffDutyRuleMember.getLeftTimeFromSbSplits();
				
				if (previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){ 					
					if (cBreak_consecSb >= (HOUR*10) ) { // CONS. SB >= 10 hours
						T10HoursOffDutyRuleMember.cleanSplitSB();	
						splitTime = 0;
						left10hSbFromSplitBreak = 0;
					} else 
					if (cBreak_consecSb >= splitTime) {     // Check if < SHORT OR > SHORT SPLIT TIME CONFIGURED					
						// 10H DATA
						left10hSbFromSplitBreak = left10hSbFromSplitBreak - cBreak_consecSb - T10HoursOffDutyRuleMember.getAccumulatedSplitSB();
						splitTime = 0;							
					}else{
						// 10H DATA
						left10hSbFromSplitBreak -= cBreak_consecSb; // 10H 
						splitTime -= cBreak_consecSb;
					}
				}
				
				//SPLIT BREAK CONFIGURED => ACCUMULATED (*)
				breaks.put(ClockBreak.CA_BREAK_SB_SPLIT_10H, new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_10H, (left10hSbFromSplitBreak < 0 ? 0 : left10hSbFromSplitBreak), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));				
				
				//SPLIT BREAK DISPLAY (* or SPLIT TO DISPLAY)
				breaks.put(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY, new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY, (splitTime < 0 ? 0 : splitTime), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
				
			}

			// Team split display: the same cases, but a covering run is subtracted only once and
			// the team remaining split time is used.
			if (DisplayType.SPLIT.equals(cBreak_display.getType()) && teamDriver) { 
				T10HoursOffDutyRuleMember.verifyLastEventSB(previous.getDatetimeOccurrence());
				
				//SPLIT TIME	
				int splitTime = 0;	

				if (cBreak_display != null && cBreak_display.getTimeSeconds() != null) {
					splitTime = cBreak_display.getTimeSeconds();
				}else{
					splitTime = T10HoursOffDutyRuleMember.getLeftTimeFromSbTeamSplits();
				}				
				
				int left10hSbFromSplitBreak = T10HoursOffDutyRuleMember.getLeftTimeFromSbTeamSplits();

				int left8hSbShortBreak = T10HoursOffDutyRuleMember.getAccumulatedShortBreakSB();
			
				if (previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){ 					
					if (cBreak_consecSb >= (HOUR*10) ) { // CONS. SB >= 10 hours
						T10HoursOffDutyRuleMember.cleanSplitSB();	
						splitTime = 0;
						left10hSbFromSplitBreak = 0;
					} else {
					if (cBreak_consecSb >= splitTime) {     // Check if < SHORT OR > SHORT SPLIT TIME CONFIGURED					
						// 10H DATA
						left10hSbFromSplitBreak -= cBreak_consecSb; // 10H 
						splitTime = 0;
					}else{
						// 10H DATA
						left10hSbFromSplitBreak -= cBreak_consecSb; // 10H 
						splitTime -= cBreak_consecSb;
						}
					}
				}
				
				//SPLIT BREAK CONFIGURED => ACCUMULATED (*)
				breaks.put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H, new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H, (left10hSbFromSplitBreak < 0 ? 0 : left10hSbFromSplitBreak), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));				
				
				//SPLIT BREAK DISPLAY (* or SPLIT TO DISPLAY)
				breaks.put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY, new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY, (splitTime < 0 ? 0 : splitTime), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
				
			}			
			
			// For SHORT_BREAK both this block and the off block above run, so off and sleeper
			// short-break clocks are both reported.
			if (DisplayType.SHORT_BREAK.equals(cBreak_display.getType())) { 
				//SHORT BREAK TIME	
				int shortBreak = 0;			
				
				if (cBreak_display != null && cBreak_display.getTimeSeconds() != null) {
					shortBreak = cBreak_display.getTimeSeconds();
				}else{
				shortBreak = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakSB();
				}				
				int left2hSbFromShortBreak = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakSB(); //2 Hours break
				
				
				//CONS. SB == 0, event => SB_X
				if (previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){ 					
					// A sleeper run of at least 2 HOUR units clears the sleeper short break;
					// otherwise the run is taken from the display and 2h values.
					if (cBreak_consecSb >= (HOUR*2) ) { // CONS. SB >= 2 hours
						T10HoursOffDutyRuleMember.cleanShortBreakSB();						
						shortBreak = 0;
						left2hSbFromShortBreak = 0;
					} else 
					if (cBreak_consecSb >= shortBreak) {     // Check if < SHORT OR > SHORT BREAK TIME CONFIGURED					
						left2hSbFromShortBreak -= cBreak_consecSb;
						shortBreak = 0;						
					}else{
						shortBreak -= cBreak_consecSb;
						left2hSbFromShortBreak -= cBreak_consecSb;
					}
				}
				
				//SHORT BREAK DISPLAY (2H or SHORT BREAK TO DISPLAY)
				breaks.put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H, new ClockBreakData(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H, (left2hSbFromShortBreak < 0 ? 0 : left2hSbFromShortBreak), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));				
				
				breaks.put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY, new ClockBreakData(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY, (shortBreak < 0 ? 0 : shortBreak), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
				
			}

			return breaks;
		}	
		

    	
    	//CONS. OFF, event => OFF_X
		if (previous != null && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())){
			// Clean Events before Window
            T10HoursOffDutyRuleMember.cleanOutOfWindownOFF(previous.getDatetimeOccurrence());			
            int left10hOff = getLeft10HOffFromShortBreak();
            if (left10hOff <= (HOUR*0)) {
                T10HoursOffDutyRuleMember.cleanShortBreakOFF();
            }
            int left10hCons = left10hOff - cBreak_consecOff;
	
            if(teamDriver) {
                breaks.put(ClockBreak.CA_BREAK_OFF_10H_TEAM, new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H_TEAM, left10hCons ,Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
            } else {
                breaks.put(ClockBreak.CA_BREAK_OFF_10H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, (left10hCons < 0 ? 0 : left10hCons), Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
            }
		}
    	
    	
		//CONS. SB, event => SB_X
		if (previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){ 
			// Clean Events before Window
            T10HoursOffDutyRuleMember.cleanOutOfWindownSB(previous.getDatetimeOccurrence());			
 
            // When the short-break credit leaves exactly HOUR*10, the remaining split sleeper time
            // is used instead.
            int left10hSb = getLeft10HSbFromShortBreak(); 
            final int HOUR_10 = HOUR*10;
            if(left10hSb == HOUR_10){
            	left10hSb = getLeft10HSbFromSplitBreak();
            }
            
            final int HOURS_8 = HOUR*8;

            //Reset Short Break ou Reset Split Break
            if( left10hSb <= (HOUR*0) ) {
                T10HoursOffDutyRuleMember.cleanShortBreakSB();
                T10HoursOffDutyRuleMember.cleanSplitSB();
            }
            
            // The 8h clock is the smaller of the 10h value and 8 HOUR units; both then lose the
            // current sleeper run.
            int left8h = (left10hSb <= HOURS_8) ? left10hSb : HOURS_8;
            left10hSb = (left10hSb - cBreak_consecSb);            
            left8h = (left8h - cBreak_consecSb);

            if(teamDriver) {
                breaks.put(ClockBreak.CA_BREAK_SB_TEAM_10H, new ClockBreakData(ClockBreak.CA_BREAK_SB_TEAM_10H, left10hSb, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                breaks.put(ClockBreak.CA_BREAK_SB_TEAM_8H, new ClockBreakData(ClockBreak.CA_BREAK_SB_TEAM_8H, (left8h >= 0 ? left8h : 0), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                
            } else {
                breaks.put(ClockBreak.CA_BREAK_SB_10H, new ClockBreakData(ClockBreak.CA_BREAK_SB_10H, (left10hSb < 0 ? 0 : left10hSb), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                breaks.put(ClockBreak.CA_BREAK_SB_8H, new ClockBreakData(ClockBreak.CA_BREAK_SB_8H, (left8h >= 0 ? left8h : 0), Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
            }
		}

		return breaks;
	}	

	/**
	 * Examples: (false, 3h) gives 2h, (true, 3h) gives 3h, (true, 20min) gives 0, and (false, 0)
	 * gives 0.
	 */
	private long validOffTime(boolean validperiod, long offtime) {
		
		if (!validperiod && offtime > _2h) {
			offtime = _2h;
		}
		
		if (offtime < _30m) {
			offtime = 0;
		}

		return offtime;
	}    

	
    /**
     * Kept across the day loop in check(); DEFERRAL lasts for exactly one following day.
     */
    enum RuleMode {
        /**
         * Standard time validation.
         */
        STANDARD,

        /**
         * Deferral time validation
         */
        DEFERRAL

    };
}
