/*
 * Tracks a driver's remaining daily time by feeding each duty-status record, paired with the
 * record before it, through calculateTime. calculateTime charges the elapsed interval to
 * string-keyed counters in timeValues according to the status held during that interval. It also
 * builds up consecutive and short off-duty rest, and resets the counters once the rest sums pass
 * the thresholds or the day boundary is crossed. Along the way it switches between STANDARD and
 * DEFERRAL modes. summarize closes the open interval up to a final date and reports three clocks,
 * while summarizeBreak reports remaining break time from local counters and static accumulators in
 * T10HoursOffDutyRuleMember. Every interval is measured from the shared previous record, so the
 * order of calls defines the intervals.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.rules.ca.member.T10HoursOffDutyRuleMember;
import com.pellenex.eld.hos.util.HosDateUtil;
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

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as previous, resets, violations, startingTime and HOUR, and the printLog method, are
 * used here but declared in the superclass; resets collects RestartData entries as rest thresholds
 * are met.
 */
public class T10HoursRefinedRule extends AbstractRule implements HosRule {

    private static final long serialVersionUID = 1L;

    /**
     * Set once, when the first record arrives, to that record's day start shifted by startingTime;
     * that first interval is measured from it.
     */
    private Date                       dateDayStart       = null;
    private RestartData                lastRestart;
    private Long                       drvTime;
    private Long                       ySbTime;
    private Long                       sbTime;
    private Long                       offSbTime;
    private Date                       finalDate;
    private Date                       offDeadline;
    private Boolean                    c8HoursOffTime;

    /**
     * Live counters, measured in the same unit as HOUR. Keys like "dayLeft", "d", "on" and "ws"
     * count down and may go negative on overrun, while "c.rest", "sh" and "def.sh" count up. The
     * increase and decrease helpers unbox get(), so every key they touch must first be put by
     * setupClockValues.
     */
    private Map<String, Integer> timeValues = new HashMap<String, Integer>();

    /**
     * Selects which short-rest counter off-duty time feeds ("sh" or "def.sh") and which rest sums
     * close the day in calculateTime and adjustTimerEndDay.
     */
    enum RuleMode {
        STANDARD, DEFERRAL
    }

    /**
     * Becomes DEFERRAL when a day ends after 8 to under 10 hours of summed rest. It returns to
     * STANDARD after a 12-hour deferral rest, or after a day-end rest of 10 hours or more.
     */
    private RuleMode ruleMode               = RuleMode.STANDARD;

    /**
     * Set by summarize before the final interval is processed, so that restart keeps the break
     * counters that summarizeBreak still reads; nothing in this class clears it again.
     */
    boolean          isLastEvent            = false;
    private Date     cutDate;
    private Date     lastBeginOff;

    /**
     * Durations in units of HOUR: _30m and _2h bound a short rest, _8h and _10h are the daily off
     * minimums, and _4h and _2h are the split sleeper minimums.
     */
    private static final int  _30m                = HOUR / 2;
    private static final int  _2h                 = HOUR * 2;
    private static final int  _4h                 = HOUR * 4;
    private static final long DAY                 = 86400000L;
    private static final long _12h                = HOUR * 12;
    private static final int _24h                = HOUR * 24;
    private static final int  _10h                = HOUR * 10;
    private static final int  _8h                 = HOUR * 8;
    private static final long _20h                = 72000000L;
    private static final long _26h          =  93600000L;

    /**
     * These int clocks are separate from timeValues. restart assigns them, getFinalClockTime and
     * checkViolations read them, and calculateTime only changes timeWorkShiftSplitResetLeft.
     */
    private int                        timeWorkShiftLeft        = HOUR * 16;
    private int                        timeWorkShiftSplitResetLeft       = HOUR * 14;
    private RestartData                restartLastDay         = null;
    /**
     * restart sets this to a full 24 hours, or, when singleDay is set, to 24 hours minus the off
     * time carried from the next day.
     */
    private int                        timeDayLeft_24H              = HOUR * 24;
    // gives the off time in the current day

    private int                        timeOff_dayCurrent      = 0;
    // gives the off time in the next day
    private int                        timeOff_dayNext      = 0;
    private int                        timeDrivingLeft          = HOUR * 13;
    private int                        timeOnDutyLeft           = HOUR * 14;
    private int                        resetTimeWorkshift  = HOUR * 8;

    private int                        requiredOffDay = HOUR * 10;

    private boolean                             hasToRewardNextDay        = false;

    private boolean                            day_NotCompleted_10H_Off      = false;

    private int                        requiredRest_2Days     = HOUR * 20;

    /**
     * consecTimeSb grows with every sleeper-berth interval, and each sleeper-berth interval sets
     * consecTimeOff to zero.
     */
    private int                        consecTimeOff           = 0;
    private int                        consecTimeSb           = 0;

    private boolean                    inViolation             = false;
    private Map<Clock, ClockData> clockMap                = new HashMap<Clock, ClockData>();

    /**
     * Summary vars
     */
    private List<Date> keys;


    // Break variables
    private int                        cBreak_consecOff        = 0;
    /**
     * Length of the open sleeper-berth period. It grows in the sleeper branch of calculateTime and
     * is zeroed by restart (unless isLastEvent is set) and by the break-clock builders when a
     * display is configured. summarizeBreak subtracts it as the still-running last event.
     */
    private int                        cBreak_consecSb        = 0;
    private int                        cBreak_consecSbOff      = 0;
    /**
     * Deferral break variable
     */
    private int                        cBreak_consecOff_deferral   = 0;


    /**
     * Optional; when null, summarizeBreak picks its clocks from the last duty status. Otherwise
     * its type chooses the SHORT_BREAK or SPLIT outputs, and its getTimeSeconds, when not null,
     * overrides the display timer.
     */
    private DisplayClockBreak cBreak_display            = null;

    /**
     * Chooses a 4-hour split sleeper minimum instead of 2 hours, forces the 8-hour sleeper
     * minimum, and switches summarizeBreak to the team clock keys.
     */
    private boolean teamDriver;


    /**
     * Counters are seeded first; the split and sleeper minimums are then chosen with teamDriver
     * applied last. For example, us8h false with teamDriver true gives 10h off duty, 8h sleeper
     * and a 4h split, while us8h true with teamDriver false gives 8h, 8h and 2h.
     */
    public T10HoursRefinedRule(int startingTime, boolean us8h, boolean teamDriver)
    {
        super();

        setupClockValues();

        this.startingTime = startingTime;
        this.teamDriver = teamDriver;

        // The CaDeadline instance is created only for its cleanSplitTime call and is not kept.
        CaDeadline deadline = new CaDeadline();
        deadline.cleanSplitTime();

        if(us8h){
            this.MIN_DAILY_SB_DUTY = this.MIN_DAILY_OFF_DUTY = _8h;
        }else{
            this.MIN_DAILY_SB_DUTY = this.MIN_DAILY_OFF_DUTY =  _10h;
        }

        if(teamDriver){
            this.MIN_SPLIT_SB = _4h;
            this.MIN_DAILY_SB_DUTY = _8h;
        }
        else{
            this.MIN_SPLIT_SB = _2h;
        }
    }

    /**
     * Java gives these fields 0 until a constructor assigns them. MIN_SPLIT_SB is what
     * calculateTime and buildSBSplitBreakClock compare sleeper periods against.
     */
    private int MIN_DAILY_OFF_DUTY;
    private int MIN_DAILY_SB_DUTY;
    private int MIN_SPLIT_SB ;

    /**
     * Same setup as the other constructor, with display data kept for summarizeBreak; the two
     * bodies repeat the same threshold logic, so a change to one must be mirrored in the other.
     */
    public T10HoursRefinedRule(int startingTime, boolean us8h, boolean teamDriver, DisplayClockBreak displayData)
    {
        super();

        setupClockValues();

        this.startingTime = startingTime;
        this.teamDriver = teamDriver;
        this.cBreak_display = displayData;

        CaDeadline deadline = new CaDeadline();
        deadline.cleanSplitTime();

        if(us8h){
            this.MIN_DAILY_SB_DUTY = this.MIN_DAILY_OFF_DUTY = _8h;
        }else{
            this.MIN_DAILY_SB_DUTY = this.MIN_DAILY_OFF_DUTY =  _10h;
        }

        if(teamDriver){
            this.MIN_SPLIT_SB = _4h;
            this.MIN_DAILY_SB_DUTY = _8h;
        }
        else{
            this.MIN_SPLIT_SB = _2h;
        }

    }

    /**
     * Defines the full key set of timeValues and each key's starting value. reset and
     * resetDeferral restore subsets of these same values, so all three places must agree. The
     * def.d and def.on limits cover two days' worth of driving and on-duty time.
     */
    private void setupClockValues()
    {
        timeValues.put("dayLeft", HOUR * 24);
        timeValues.put("d", HOUR*13);
        timeValues.put("on", HOUR * 14);
        timeValues.put("ws", HOUR * 16);
        timeValues.put("ws.sb", HOUR * 16);
        timeValues.put("ws.rest", HOUR * 14);
        timeValues.put("sb1", HOUR * 0);
        timeValues.put("sh", HOUR * 0);
        timeValues.put("c.rest", HOUR*0);
        timeValues.put("def.d", HOUR * 26);
        timeValues.put("def.on", HOUR*28);
        timeValues.put("def.sh", HOUR * 0);
        timeValues.put("60n.d", HOUR*15);
        timeValues.put("60n.on", HOUR*15);
        timeValues.put("60n.ws", HOUR*18);
        timeValues.put("60n.ws.split", HOUR*16);
    }

    /**
     * Pairs each incoming record with the one before it. The record's own status only takes effect
     * for the next interval, because time is charged by the status that was held until this
     * record's timestamp.
     */
    @Override
    public void run(Record record)
    {
        Date d1;
        DutyStatus s1;

        // On the first record there is no earlier event, so the interval runs from the computed
        // day start to this record and is treated as off duty. For example, with startingTime 0, a
        // first record at 07:30 is preceded by a 7.5-hour off-duty interval from local midnight,
        // and an initial 10-hour restart is logged at the day start.
        if (null == previous) {
            previous = record;
            dateDayStart = getStartDayDate(record.getDatetimeOccurrence(), startingTime);
            resets.add(new RestartData(Restart.BREAK_REQUIRED_10H_OFF_DAY_RESTART, dateDayStart));
            restart(dateDayStart, false);
            d1 = dateDayStart;
            s1 = DutyStatus.OFF_DUTY;
        }
        else {
            // Later records measure from the previous record's time and status.
            d1 = previous.getDatetimeOccurrence();
            s1 = previous.getDutyStatus();
        }

        calculateTime(d1, s1, record.getDatetimeOccurrence(), record.getDutyStatus(), record, false);
    }

    /**
     * Charges the interval d1 to d2 in status s1 to the counters, then handles rest and day-end
     * bookkeeping. s2 is read only in the sleeper branch, and summary is true only when called
     * from summarize. The record becomes previous at the end, so the next interval starts at d2.
     */
    private void calculateTime(Date d1, DutyStatus s1, Date d2, DutyStatus s2, Record record, final boolean summary)
    {
        // Elapsed time is in the counters' unit; the code elsewhere multiplies these values by
        // 1000 to get Date milliseconds, so they are handled as seconds.
        int elapsed = HosDateUtil.elapsed(d1, d2);

        // Subtract from totals
        decreaseTime(new String[]{"dayLeft", "ws"}, elapsed);

        // DRIVING has no break, so a driving interval runs the driving subtractions and then every
        // on-duty subtraction as well.
        switch (s1) {
            case DRIVING: {
                decreaseTime(new String[]{"d", "def.d"}, elapsed);
                // no break
            }
            case ON_DUTY_NOT_DRIVING: {
                decreaseTime(new String[]{"on", "def.on", "ws.sb", "ws.rest"}, elapsed);
                // Any driving or on-duty time ends the consecutive rest that the off-duty branch
                // measures.
                setTime("c.rest", 0);
                this.cBreak_consecOff = 0;
            }
            break;
            // A sleeper-berth interval changes no timeValues counter, so it neither adds to nor
            // clears "c.rest". Pieces shorter than MIN_SPLIT_SB are taken off
            // timeWorkShiftSplitResetLeft instead.
            case SLEEPER_BERTH: {
                this.consecTimeSb += elapsed;
                if(elapsed >= MIN_SPLIT_SB ){
                    if(!summary &&  s2.equals(DutyStatus.SLEEPER_BERTH)){
                    }
                }
                else{
                    this.timeWorkShiftSplitResetLeft -= elapsed;
                }

                this.cBreak_consecSb += elapsed;
                // Sleeper time breaks the consecutive off-duty counts kept in these fields.
                this.consecTimeOff = 0;
                this.cBreak_consecOff = 0;
            }
            break;
            // "c.rest" sums back-to-back off-duty intervals until a driving or on-duty interval
            // zeroes it. offDutyLen is the length of this single interval, which decides whether
            // it counts as a short rest.
            case OFF_DUTY: {
                increaseTime("c.rest", elapsed);
                this.cBreak_consecOff += elapsed;
                final int offDutyLen = elapsed;

                // Rest is only evaluated while the current day still has time left; once "dayLeft"
                // is at or below zero, adjustTimerEndDay handles the interval instead.
                if(timeValues.get("dayLeft") > 0){
                    if (ruleMode.equals(RuleMode.STANDARD))  {
                        // A single off period of 30 minutes to 2 hours counts as a short rest. For
                        // example, 45 minutes adds 45 minutes to "sh", while 20 minutes only adds
                        // to "c.rest".
                        if(offDutyLen <= _2h && offDutyLen >= _30m){
                            increaseTime("sh", elapsed);
                        }
                        else if(offDutyLen > _2h && timeValues.get("c.rest") < HOUR*8){
                            increaseTime("sh", elapsed);
                            if (timeValues.get("sh") > _2h) {
                                setTime("sh", _2h);
                            }
                        }
                        // resets typical or second reset
                        else if(timeValues.get("c.rest") >= HOUR*8) {
                            if(timeValues.get("dayLeft") == 0){
                                resetDay();
                            }

                            // A reset needs at least 8 hours of consecutive rest plus any short
                            // rest, totalling 10 hours. For example, 8.5 hours now plus 1.5 hours
                            // in "sh" gives 10 hours, so a 10-hour restart is logged at d2. reset
                            // does not zero "c.rest", so it keeps counting until the next on-duty
                            // time.
                            if(timeValues.get("c.rest") + timeValues.get("sh") >= HOUR * 10){
                                resets.add(new RestartData(Restart.BREAK_REQUIRED_10H_OFF_DAY_RESTART, d2));
                                reset();
                                resetDeferral();
                            }
                        }
                    }
                    else if (ruleMode.equals(RuleMode.DEFERRAL)) {
                        // deferral/typical reset on second day
                        if(offDutyLen <= _2h && offDutyLen >= _30m){
                            // Short pieces in deferral mode go to "def.sh", which resetDeferral
                            // clears but reset does not.
                            increaseTime("def.sh", elapsed);
                        }

                        // With at least 8 hours of consecutive rest, the rest is summed with
                        // "def.sh". 12 hours or more completes the deferral and returns to
                        // STANDARD. 10 hours or more resets the counters but leaves the mode
                        // unchanged; for example, 9 hours plus 1 hour of def.sh gives 10 hours,
                        // and the mode stays DEFERRAL.
                        if (timeValues.get("c.rest") >= HOUR * 8) {
                            // Sum up
                            int summedShift = timeValues.get("c.rest") + timeValues.get("def.sh");

                            // This branch is checked before the 10-hour one, so a sum that passes
                            // both thresholds logs only the deferral-completed restart.
                            if (summedShift >= HOUR * 12) {
                                // second consecutive reset, restore normal daily driving limits
                                resets.add(new RestartData(Restart.DEFERRAL_COMPLETED_RESTART, d2));
                                ruleMode = RuleMode.STANDARD;
                                reset();
                                resetDeferral();
                            }
                            else if (summedShift >= HOUR * 10)  {
                                // Resets both the daily and deferral counters but stays in
                                // DEFERRAL.
                                resets.add(new RestartData(Restart.BREAK_REQUIRED_10H_OFF_DAY_RESTART, d2));
                                reset();
                                resetDeferral();
                            }
                        }
                        else if(offDutyLen > _2h){
                            // An off period longer than 2 hours that has not yet built 8 hours of
                            // consecutive rest still counts, capped at 2 hours. For example, 3
                            // hours off right after on-duty time leaves "def.sh" at 2 hours.
                            increaseTime("def.sh", elapsed);
                            if (timeValues.get("def.sh") > _2h) {
                                setTime("def.sh", _2h);
                            }
                        }
                    }
                }

                // If it ran past the end of the day, create that separately and remove the amount, but leave the remainder
                if (timeValues.get("dayLeft") <= 0) {
                    // Only off-duty intervals reach this check. Driving, on-duty and sleeper
                    // intervals leave "dayLeft" negative until a later off-duty interval gets
                    // here.
                    adjustTimerEndDay(elapsed, d2);
                }
            }
            break;
        }

        // Logs every counter after each interval; see printTimers.
        printTimers(s1, elapsed);

        // Check for restarts
        checkRestarts(s1, d1, d2, false);

        // In a summary call, previous becomes the synthetic record at finalDate, so a later call
        // measures from there.
        previous = record;
    }

    /**
     * Splits the final off-duty interval at the day boundary and uses the part before the boundary
     * to decide how the day closes. If that part is under 8 hours, nothing changes and "dayLeft"
     * stays negative.
     */
    private void adjustTimerEndDay(int elapsed, Date d2)
    {
        // Overrun past the day end, as a positive amount; it is 0 when "dayLeft" is not negative.
        int elapsedResting = (timeValues.get("dayLeft")>=0?0:(timeValues.get("dayLeft")*-1));
        // The part of this interval that fell before the day end. For example, with 1 hour of day
        // left and a 3-hour off interval, "dayLeft" becomes -2 hours, the overrun is 2 hours and
        // this part is 1 hour.
        int elapsedMore = elapsed - elapsedResting;
        int elapsedShort = (
                ruleMode.equals(
                        RuleMode.STANDARD
                ) ? timeValues.get(
                        "sh"
                ) : timeValues.get(
                        "def.sh"
                )
        );


        // The short rest counter taken is the one for the current mode: "sh" in STANDARD, "def.sh"
        // in DEFERRAL.
        int finalTime = elapsedMore;

        // A rest of at least 8 hours closes the day
        if(finalTime >= HOUR * 8){
            // Add the short rest already taken
            finalTime += elapsedShort;

            // For example, 9 hours before the boundary plus 1.5 hours of short rest gives 10.5
            // hours, so a 10-hour restart is logged; 9 hours plus 0.5 hours gives 9.5 hours, which
            // switches to DEFERRAL.
            if (finalTime >= HOUR * 10) {
                // Typical or second day reset
                if(finalTime >= HOUR * 12){
                    resets.add(new RestartData(Restart.DEFERRAL_COMPLETED_RESTART, d2));
                }
                else {
                    resets.add(new RestartData(Restart.BREAK_REQUIRED_10H_OFF_DAY_RESTART, d2));
                }

                // reset before day start
                reset();
                resetDeferral();
                // resetDay runs while the old mode is still set, so if the day was in DEFERRAL,
                // the overrun is still carried into "ws" and the short counters before the mode
                // returns to STANDARD.
                resetDay();
                ruleMode = RuleMode.STANDARD;
            }
            else {
                // Deferral off duty time day
                ruleMode = RuleMode.DEFERRAL;
                // The mode is set to DEFERRAL before resetDay, so resetDay takes its deferral path
                // and carries the overrun into the new day's work shift and short rest.
                resetDay();
            }
        }
    }

    /**
     * Records at most one work-shift violation and one of the driving-limit or on-duty-limit
     * violations for a driving interval in STANDARD mode, timestamped where the limit was passed.
     */
    private void checkViolations(Date d1, DutyStatus s1, Date d2, DutyStatus s2, Record record)
    {
        // Length of this interval, used to place a violation at its start when the whole interval
        // is past the limit.
        int len = HosDateUtil.elapsed(d1, d2);

        if (s1.equals(DutyStatus.DRIVING) && ruleMode.equals(RuleMode.STANDARD)) {
            if (timeValues.get("ws") < 0) {
                Date date;

                // If the int clock plus this interval is positive, the limit was crossed inside
                // the interval. The negative counter then moves d2 back by the overrun; for
                // example, a "ws" of -1800 gives d2 minus 1800 seconds. Otherwise the violation is
                // dated at the interval's start.
                if ((timeWorkShiftLeft + len) > 0) {
                    int elapsedResting = timeValues.get("ws");
                    date = new Date(d2.getTime() + (elapsedResting * 1000));
                }
                else {
                    date = new Date(d2.getTime() - (len * 1000));
                }

                violations.add(new ViolationData(Violation.DRIVE_AFTER_16H_WORK_WINDOW_VIOLATION, date));
            }

            // The driving and on-duty checks are if/else if, so an exceeded driving limit hides
            // the on-duty violation for the same interval.
            if (timeValues.get("d") < 0) {
                Date date;

                if ((timeDrivingLeft + len) > 0) {
                    int elapsedResting = timeValues.get("d");
                    date = new Date(d2.getTime() + (elapsedResting * 1000));
                }
                else {
                    date = new Date(d2.getTime() - (len * 1000));
                }

                violations.add(new ViolationData(Violation.DRIVING_MORE_THAN_13H_VIOLATION, date));
            }
            else if (timeValues.get("on") < 0) {
                Date date;

                if ((timeOnDutyLeft + len) > 0) {
                    int elapsedResting = timeValues.get("on");
                    date = new Date(d2.getTime() + (elapsedResting * 1000));
                }
                else {
                    date = new Date(d2.getTime() - (len * 1000));
                }

                violations.add(new ViolationData(Violation.DRIVE_AFTER_14H_ON_DUTY_VIOLATION, date));
            }
        }
    }

    /**
     * Restores the int clocks to full day values; it is called once from run with singleDay false.
     * With singleDay set, off time already counted for the next day moves into the current day.
     * For example, 3 hours of next-day off gives 21 hours of day left, 3 hours of current off, and
     * 0 next.
     */
    private void restart(Date date, boolean singleDay)
    {
        timeWorkShiftLeft = HOUR * 16;
        timeDrivingLeft = HOUR * 13;
        timeOnDutyLeft = HOUR * 14;
        timeDayLeft_24H = HOUR * 24;

        if (singleDay) {
            // move leftover day to current day
            timeDayLeft_24H = HOUR * 24 - timeOff_dayNext;
            timeOff_dayCurrent = timeOff_dayNext;
            timeOff_dayNext = 0;
        }

        // Break counters are cleared here too, unless the final summary is running, in which case
        // summarizeBreak still needs them.
        this.timeWorkShiftSplitResetLeft = HOUR*14;
        // Break counters are kept once the last event is processed
        if (!isLastEvent) {
            cBreak_consecOff = 0;
            cBreak_consecSb = 0;
        }
    }

    /**
     * Writes the status and the interval in whole hours, then one line per counter. The integer
     * division truncates, and HashMap iteration order is not fixed.
     */
    private void printTimers(DutyStatus status, int elapsed)
    {
        printLog(status.name() + " : " + elapsed / HOUR + "H");
        printLog("-------------------------");

        for (String k : timeValues.keySet()) {
            printLog(String.format("%-15s", k) + " : " + timeValues.get(k) / HOUR);
        }

        printLog("-------------------------");
    }

    /**
     * Extends the last status to finalDate through a synthetic record with that status, so the
     * open interval is charged like any other. It needs at least one processed record and throws
     * otherwise.
     */
    @Override
    public Map<Clock, ClockData> summarize(Date finalDate)
    {
        if (null == previous) {
            throw new IllegalArgumentException("There must be a previous event.");
        }

        Date d1 = previous.getDatetimeOccurrence();
        DutyStatus s1 = previous.getDutyStatus();
        Record r2 = new Record(finalDate, s1);

        // Set before calculateTime so that any restart during this final interval keeps the break
        // counters.
        isLastEvent = true;

        calculateTime(d1,s1,finalDate,s1,r2,true);

        return getFinalClockTime();
    }

    /**
     * For final summary
     */
    private Map<Clock, ClockData> getFinalClockTime()
    {
        // Builds a new map on each call from the int clocks, with negatives reported as 0, full
        // limits of 15, 15 and 18 hours, and the violation tied to each clock.
        Map<Clock, ClockData> timeData = new HashMap<Clock, ClockData>();

        // returns 60N timers
        timeData.put(Clock.CA_60N_ON_DUTY_LEFT, new ClockData(Clock.CA_60N_ON_DUTY_LEFT,
        		timeOnDutyLeft <= 0 ? 0 : timeOnDutyLeft, HOUR*15, Violation.DRIVING_AFTER_ON_DUTY_15H_VIOLATION_60N));
        timeData.put(Clock.CA_60N_DRIVE_LEFT, new ClockData(Clock.CA_60N_DRIVE_LEFT, timeDrivingLeft <= 0 ? 0 : timeDrivingLeft, HOUR*15, Violation.DRIVING_MORE_THAN_15H_VIOLATION_60N));
        timeData.put(Clock.CA_60N_WORK_SHIFT_LEFT, new ClockData(Clock.CA_60N_WORK_SHIFT_LEFT, timeWorkShiftLeft > 0 ? timeWorkShiftLeft : 0, HOUR * 18, Violation.DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N));

        return timeData;
    }

    /**
     * Clears the member's split-sleeper accumulator once the open off period reaches 8 hours.
     */
    private void buildShortBreakClock()
    {
        if (cBreak_consecOff >= HOUR*8) {
            T10HoursOffDutyRuleMember.cleanSplitSB();
        }
    }

    /**
     * Registers a sleeper period as a split piece in T10HoursOffDutyRuleMember, with its start
     * date worked back from previous; a period of 10 hours or more clears the split instead.
     */
    private void buildSBSplitBreakClock()
    {

        if(cBreak_display == null || DisplayType.SPLIT.equals(cBreak_display.getType()))
        {
            // Team drivers register a fixed MIN_SPLIT_SB length for any period from MIN_SPLIT_SB
            // up to under 10 hours. Other drivers register the actual length for periods from 2
            // hours up to under 10 hours; for example, 3 hours is registered as 3 hours starting 3
            // hours before previous.
            if(teamDriver){
                if(cBreak_consecSb >= MIN_SPLIT_SB && cBreak_consecSb < HOUR*10){
                    T10HoursOffDutyRuleMember.setSplitBreakTimeSB(MIN_SPLIT_SB,getDateOccurrenceSBBegin());
                }

                if(cBreak_consecSb >= HOUR*10){
                    T10HoursOffDutyRuleMember.cleanSplitSB();
                }
            }
            else{
                if(cBreak_consecSb >= (HOUR*2) && cBreak_consecSb < HOUR*10){
                    T10HoursOffDutyRuleMember.setSplitBreakTimeSB(cBreak_consecSb,getDateOccurrenceSBBegin());
                }

                if(cBreak_consecSb >= HOUR*10){
                    T10HoursOffDutyRuleMember.cleanSplitSB();
                }
            }

            // With a display configured, the counter is consumed once registered, so the same
            // period is not added again.
            if(cBreak_display != null) {
                cBreak_consecSb = 0;
            }
        }
    }


    /**
     * A sleeper period from 30 minutes up to and including 2 hours is registered as a sleeper
     * short break. The split is cleared once the off counter reaches 10 hours.
     */
    private void buildSBShortBreakClock()
    {
        if(cBreak_display == null || DisplayType.SHORT_BREAK.equals(cBreak_display.getType()))
        {
            if(cBreak_consecSb >= (HOUR/2) && cBreak_consecSb <= (HOUR*2)){
                T10HoursOffDutyRuleMember.setShortBreakTimeSB(cBreak_consecSb,getDateOccurrenceSBBegin());
            }

            if(cBreak_consecOff >= HOUR*10){
                T10HoursOffDutyRuleMember.cleanSplitSB();
            }

            if(cBreak_display != null) {
                cBreak_consecSb = 0;
            }
        }

    }

    /**
     * An off period from 30 minutes up to and including 2 hours is registered as an off-duty short
     * break, and 8 hours or more clears both the short-break and split accumulators. The off
     * counter is always zeroed when this block runs.
     */
    private void buildOFFShortBreakClock()
    {
        if(cBreak_display == null || DisplayType.SHORT_BREAK.equals(cBreak_display.getType()))
        {

            if(cBreak_consecOff >= (HOUR/2) && cBreak_consecOff <= (HOUR*2)){
                T10HoursOffDutyRuleMember.setShortBreakTimeOFF(cBreak_consecOff,getDateOccurrenceOFFBegin());
            }

            if(cBreak_consecOff >= HOUR*8){
                T10HoursOffDutyRuleMember.cleanShortBreakOFF();
                T10HoursOffDutyRuleMember.cleanSplitSB();
            }

            cBreak_consecOff = 0;
        }

    }

    /**
     * Start of the open sleeper period, found as the previous record's time minus the counter,
     * converted to milliseconds. For example, previous at 14:00 with a counter of 7200 gives
     * 12:00. It is only right while previous is the record that ends that period.
     */
    private Date getDateOccurrenceSBBegin()
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(previous.getDatetimeOccurrence());
        cal.setTimeInMillis(cal.getTimeInMillis() - (this.cBreak_consecSb * 1000));
        return cal.getTime();
    }

    /**
     * Start of the open off period, worked out the same way from cBreak_consecOff.
     */
    private Date getDateOccurrenceOFFBegin()
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(previous.getDatetimeOccurrence());
        cal.setTimeInMillis(cal.getTimeInMillis() - (this.cBreak_consecOff * 1000));
        return cal.getTime();
    }

    /**
     * The accumulated off-duty short break is capped at 7200 before being taken from 36000. For
     * example, 5400 gives 30600, and 9000 is capped so the result is 28800.
     */
    private int getLeft10HOffFromShortBreak()
    {
        //10h - shortBreak.getLeftTime() decreasing the shortBreak on summary
        int shortBreakOFF = T10HoursOffDutyRuleMember.getAccumulatedShortBreakOFF();
        shortBreakOFF = shortBreakOFF > 7200 ? 7200 : shortBreakOFF;

        return 36000 - shortBreakOFF;
    }

    /**
     * Same as the off-duty version, but for sleeper short breaks; for example, an accumulation of
     * 1800 gives 34200.
     */
    private int getLeft10HSbFromShortBreak()
    {
        int shortBreakSB = T10HoursOffDutyRuleMember.getAccumulatedShortBreakSB();
        shortBreakSB = shortBreakSB > 7200 ? 7200 : shortBreakSB;

        return 36000 - shortBreakSB;
    }

    /**
     * Here the split accumulation is capped at the full 36000, so the result never goes below 0.
     */
    private int getLeft10HSbFromSplitBreak()
    {
        int splitBreakSB = T10HoursOffDutyRuleMember.getAccumulatedSplitSB();
        splitBreakSB = splitBreakSB > 36000 ? 36000 : splitBreakSB;

        return 36000 - splitBreakSB;
    }

    /**
     * Builds a new map of remaining break times. The deferral entries and the combined sleeper/off
     * 10-hour entry are always present. Other entries depend on the display type or, without one,
     * on the last duty status. The open period's counter is taken off the member accumulators'
     * remaining time, and because the display branches read previous, at least one record must
     * have been processed.
     */
    @Override
    public Map<ClockBreak, ClockBreakData> summarizeBreak(Date finalDate) {
        Map<ClockBreak, ClockBreakData> timeData = new HashMap<ClockBreak, ClockBreakData>();
        // Open off period length at which the short-break timers count as fully used.
        final int curTimeToUse = HOUR * 2;

        // returns 60N timers
        timeData.put(
                ClockBreak.CA_BREAK_OFF_DEFERRAL_10H,
                new ClockBreakData(
                        ClockBreak.CA_BREAK_OFF_DEFERRAL_10H,
                        (long) (_10h / 1000 - cBreak_consecOff_deferral),
                        Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART
                )
        );
        // Both deferral clocks subtract the same deferral counter, from 10-hour and 12-hour bases
        // divided by 1000.
        timeData.put(
                ClockBreak.CA_BREAK_OFF_DEFERRAL_12H,
                new ClockBreakData(
                        ClockBreak.CA_BREAK_OFF_DEFERRAL_12H,
                        _12h / 1000 - cBreak_consecOff_deferral,
                        Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART
                )
        );

        // Negative results are not divided, and the put below reports them as 0.
        long breakTime = (HOUR*10) - cBreak_consecSbOff;
        if (breakTime > 0) {
            breakTime = breakTime / 1000;
        }

        timeData.put(
                ClockBreak.CA_BREAK_OFF_SB_10H,
                new ClockBreakData(
                        ClockBreak.CA_BREAK_OFF_SB_10H,
                        breakTime > 0 ? breakTime : 0,
                        Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART
                )
        );
        // These are separate if blocks, not else if: SHORT_BREAK runs both the off-duty block and
        // the sleeper short-break block further down, while SPLIT runs exactly one of the team or
        // non-team blocks.
        if (null != cBreak_display && null != cBreak_display.getType()) {
            if(DisplayType.SHORT_BREAK.equals(cBreak_display.getType())){
                // Entries outside the window ending at the last event are pruned before any
                // remaining time is read.
                T10HoursOffDutyRuleMember.cleanOutOfWindownOFF(previous.getDatetimeOccurrence());

                int shortBreakTimer;

                // A display-supplied timer overrides the computed one for the display entries
                // only; the 2-hour and 10-hour figures always come from the member.
                if (null != cBreak_display.getTimeSeconds()) {
                    shortBreakTimer = cBreak_display.getTimeSeconds();
                } else {
                    shortBreakTimer = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakOFF();
                }
                int left2HOffTimer = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakOFF();
                int left10HOffFromShortBreak = getLeft10HOffFromShortBreak();
                // Special processing if last event
                if (null != previous && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())){
                    // If 2 hours, then set all of them to 0 and clear the timers
                    if (cBreak_consecOff >= curTimeToUse) {
                        // All short timers drop to 0, but the 10-hour figure is still reduced by
                        // the open period. For example, 28800 left with 9000 open leaves 19800.
                        shortBreakTimer = 0;
                        left2HOffTimer = 0;
                        left10HOffFromShortBreak -= cBreak_consecOff;
                        T10HoursOffDutyRuleMember.cleanShortBreakOFF();
                    }
                    else if (cBreak_consecOff >= shortBreakTimer) {
                        shortBreakTimer = 0;
                        left2HOffTimer -= cBreak_consecOff;
                        left10HOffFromShortBreak -= cBreak_consecOff;
                    }
                    else {
                        // Otherwise all three timers drop by the open period.
                        shortBreakTimer -= cBreak_consecOff;
                        left2HOffTimer -= cBreak_consecOff;
                        left10HOffFromShortBreak -= cBreak_consecOff;
                    }
                }

                // For a non-team driver this entry is replaced a few lines down by the same value
                // without the clamp, since map keys are unique. For a team driver this clamped
                // entry stays and the team entry is added unclamped.
                timeData.put(ClockBreak.CA_BREAK_OFF_10H,
                        new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, left10HOffFromShortBreak < 0 ? 0
                                : left10HOffFromShortBreak, Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
                if(teamDriver)
                    timeData.put(ClockBreak.CA_BREAK_OFF_10H_TEAM,
                            new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H_TEAM, left10HOffFromShortBreak,
                                    Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
                else
                    timeData.put(ClockBreak.CA_BREAK_OFF_10H,
                            new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, left10HOffFromShortBreak,
                                    Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
                // The standard and deferral short-break entries carry the same values under
                // different restart types.
                timeData.put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H,
                        new ClockBreakData(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H, left2HOffTimer < 0 ? 0
                                : left2HOffTimer, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY,
                        new ClockBreakData(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY, shortBreakTimer < 0 ? 0
                                : shortBreakTimer, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H,
                        new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H, left2HOffTimer < 0 ? 0
                                : left2HOffTimer, Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY,
                        new ClockBreakData(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY, shortBreakTimer < 0 ? 0
                                : shortBreakTimer, Restart.DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART));
            }

            if(DisplayType.SPLIT.equals(cBreak_display.getType()) && !teamDriver)
            {
                // The member's sleeper state is checked against the last event time before the
                // split figures are read.
                T10HoursOffDutyRuleMember.verifyLastEventSB(previous.getDatetimeOccurrence());
                int cBreakSbDisplay, left10HSbFromSplit;
                if(null != cBreak_display && null != cBreak_display.getTimeSeconds() ){
                    cBreakSbDisplay = cBreak_display.getTimeSeconds();
                } else {
                    cBreakSbDisplay = T10HoursOffDutyRuleMember.getLeftTimeFromSbSplits();
                }

                // Remaining 10-hour split time, which the open sleeper period is taken off below.
                left10HSbFromSplit = T10HoursOffDutyRuleMember.getLeftTimeFromSbSplits();

                // Special processing if last event
                if (null != previous && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())) {
                    // A sleeper period of 10 hours or more satisfies the rest by itself, so both
                    // figures become 0 and the split is cleared.
                    if (this.cBreak_consecSb >= HOUR*10) {
                        cBreakSbDisplay = 0;
                        left10HSbFromSplit = 0;
                        T10HoursOffDutyRuleMember.cleanSplitSB();
                    }
                    else if (cBreak_consecSb >= cBreakSbDisplay) {
                        // When the open period covers the display timer, the 10-hour figure drops
                        // by both the open period and the accumulated split time.
                        cBreakSbDisplay = 0;
                        left10HSbFromSplit -= (cBreak_consecSb + T10HoursOffDutyRuleMember.getAccumulatedSplitSB());
                    }
                    else {
                        // Otherwise both figures drop by the open period alone.
                        cBreakSbDisplay -= cBreak_consecSb;
                        left10HSbFromSplit -= cBreak_consecSb;
                    }
                }

                // Negative results are reported as 0.
                timeData.put(ClockBreak.CA_BREAK_SB_SPLIT_10H,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_10H, left10HSbFromSplit < 0 ? 0 : left10HSbFromSplit,
                                Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY, cBreakSbDisplay < 0 ? 0 : cBreakSbDisplay,
                                Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
            }

            if(DisplayType.SPLIT.equals(cBreak_display.getType()) && teamDriver)
            {
                // Team splits read the team-specific remaining times from the member after the
                // same last-event check.
                T10HoursOffDutyRuleMember.verifyLastEventSB(previous.getDatetimeOccurrence());

                int cBreakSbDisplay, left8HSbFromSplit;

                if(null != cBreak_display && null != cBreak_display.getTimeSeconds())
                    cBreakSbDisplay = cBreak_display.getTimeSeconds();
                else
                    cBreakSbDisplay = T10HoursOffDutyRuleMember.getLeftTimeFromSbTeamSplits();

                left8HSbFromSplit = T10HoursOffDutyRuleMember.getLeftTimeFromSbTeamSplits();

                T10HoursOffDutyRuleMember.getAccumulatedShortBreakSB();

                // Special processing if last event
                if (null != previous && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())) {
                    // A sleeper berth period of 10 hours or more clears the split
                    if (this.cBreak_consecSb >= HOUR*10) {
                        // The 8-hour team figure and the display both become 0 and the split
                        // accumulator is cleared.
                        cBreakSbDisplay = 0;
                        left8HSbFromSplit = 0;
                        T10HoursOffDutyRuleMember.cleanSplitSB();
                    }
                    else if (cBreak_consecSb >= cBreakSbDisplay) {
                        // Unlike the non-team branch, only the open period is subtracted here, not
                        // the accumulated split.
                        cBreakSbDisplay = 0;
                        left8HSbFromSplit -= cBreak_consecSb;
                    }
                    else {
                        cBreakSbDisplay -= cBreak_consecSb;
                        left8HSbFromSplit -= cBreak_consecSb;
                    }
                }

                // Negative results are reported as 0.
                timeData.put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H, left8HSbFromSplit < 0 ? 0 : left8HSbFromSplit,
                                Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY, cBreakSbDisplay < 0 ? 0 : cBreakSbDisplay,
                                Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
            }

            // Sleeper short breaks use a 2-hour threshold. For example, 2.5 hours of open sleeper
            // sets both timers to 0 and clears the accumulator, while 45 minutes against a
            // 60-minute display leaves 15 minutes shown.
            if(DisplayType.SHORT_BREAK.equals(cBreak_display.getType())){
                int shortBreakSBTimer, left2HSbFromShortBreak;

                if(cBreak_display.getTimeSeconds() != null){
                    shortBreakSBTimer = cBreak_display.getTimeSeconds();
                }
                else {
                    shortBreakSBTimer = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakSB();;
                }

                left2HSbFromShortBreak = T10HoursOffDutyRuleMember.getLeftTimeFromShortBreakSB();

                // Special processing if last event
                if (null != previous && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())) {
                    if (cBreak_consecSb >= (HOUR*2)) {
                        shortBreakSBTimer = 0;
                        left2HSbFromShortBreak = 0;
                        T10HoursOffDutyRuleMember.cleanShortBreakSB();
                    }
                    else if (cBreak_consecSb >= shortBreakSBTimer) {
                        shortBreakSBTimer = 0;
                        left2HSbFromShortBreak -= cBreak_consecSb;
                    }
                    else {
                        shortBreakSBTimer -= cBreak_consecSb;
                        left2HSbFromShortBreak -= cBreak_consecSb;
                    }
                }

                // Negative results are reported as 0.
                timeData.put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H, left2HSbFromShortBreak < 0 ? 0
                                : left2HSbFromShortBreak, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                timeData.put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY,
                        new ClockBreakData(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY, shortBreakSBTimer >= 0 ? shortBreakSBTimer
                                : 0, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
            }
        }
        else{
            // Without display data, only a last status of OFF_DUTY or SLEEPER_BERTH produces
            // entries here.
            int left10HOffFromShortBreak ,left10HSbFromShortBreak, cBreakSbDisplay;

            if(previous != null  && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())){
                T10HoursOffDutyRuleMember.cleanOutOfWindownOFF(previous.getDatetimeOccurrence());
                // Time left toward 10 hours after the accumulated short breaks; when it reaches 0,
                // the short-break accumulator is cleared.
                left10HOffFromShortBreak = getLeft10HOffFromShortBreak();

                if(left10HOffFromShortBreak <= HOUR*0)
                    T10HoursOffDutyRuleMember.cleanShortBreakOFF();

                // The open off period is subtracted last. For example, 28800 left with 3600 open
                // gives 25200.
                int resultForClockValue = left10HOffFromShortBreak - cBreak_consecOff;

                // The team entry is not clamped, so it can go negative; the non-team entry is
                // clamped at 0.
                if(teamDriver)
                    timeData.put(ClockBreak.CA_BREAK_OFF_10H_TEAM,
                            new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H_TEAM, resultForClockValue,
                                    Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
                else
                    timeData.put(ClockBreak.CA_BREAK_OFF_10H,
                            new ClockBreakData(ClockBreak.CA_BREAK_OFF_10H, resultForClockValue < 0 ? 0
                                    : resultForClockValue, Restart.TEN_HOUR_OFF_DUTY_TIME_RESTART));
            }

            if(previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){

                // Sleeper entries are pruned to the last event's window before the short-break
                // figure is read.
                T10HoursOffDutyRuleMember.cleanOutOfWindownSB(previous.getDatetimeOccurrence());
                left10HSbFromShortBreak = getLeft10HSbFromShortBreak();
                int max8H = HOUR*8;

                // When the short-break calculation comes back as a full HOUR * 10, the split-break
                // figure is used instead.
                if(left10HSbFromShortBreak == HOUR*10){
                    left10HSbFromShortBreak = getLeft10HSbFromSplitBreak();
                }

                cBreakSbDisplay = left10HSbFromShortBreak;

                // The 8-hour clock is capped by what is left of the 10 hours. For example, 10
                // hours left with 3 hours open gives 7 hours and 5 hours, and 6 hours left with 1
                // hour open gives 5 hours for both.
                max8H = left10HSbFromShortBreak <= max8H? left10HSbFromShortBreak : max8H;
                int left2HShortBreakSb = cBreakSbDisplay - cBreak_consecSb;
                int left8HShortBreakSb = max8H - cBreak_consecSb;


                // Once nothing is left, both sleeper accumulators are cleared.
                if(left10HSbFromShortBreak <= HOUR*0){
                    T10HoursOffDutyRuleMember.cleanShortBreakSB();
                    T10HoursOffDutyRuleMember.cleanSplitSB();
                }

                // Team drivers get the 10-hour figure unclamped and the 8-hour figure clamped.
                // Non-team drivers get both clamped at 0.
                if(teamDriver) {
                    timeData.put(ClockBreak.CA_BREAK_SB_TEAM_10H, new ClockBreakData(ClockBreak.CA_BREAK_SB_TEAM_10H,
                            left2HShortBreakSb, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                    timeData.put(ClockBreak.CA_BREAK_SB_TEAM_8H, new ClockBreakData(ClockBreak.CA_BREAK_SB_TEAM_8H,
                            left8HShortBreakSb >= 0? left8HShortBreakSb : 0, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                } else {
                    timeData.put(ClockBreak.CA_BREAK_SB_10H,
                            new ClockBreakData(ClockBreak.CA_BREAK_SB_10H, left2HShortBreakSb < 0 ? 0
                                    : left2HShortBreakSb, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                    timeData.put(ClockBreak.CA_BREAK_SB_8H,
                            new ClockBreakData(ClockBreak.CA_BREAK_SB_8H, left8HShortBreakSb >= 0 ? left8HShortBreakSb
                                    : 0, Restart.SPLITTING_OFF_DUTY_TIME_RESTART));
                }

            }
        }
        return timeData;
    }

    /**
     * get() is unboxed, so a key missing from timeValues throws NullPointerException.
     */
    public void increaseTime(String key, Integer value)
    {
        int left = timeValues.get(key);
        timeValues.put(key, left + value);
    }

    /**
     * Adds the same amount to each listed key in turn.
     */
    public void increaseTime(String[] keys, Integer value)
    {
        for (String k : keys) {
            int left = timeValues.get(k);
            timeValues.put(k, left + value);
        }
    }

    /**
     * get() is unboxed, so the key must already exist; results may go below zero, and the day-end
     * logic relies on that overrun.
     */
    public void decreaseTime(String key, Integer value)
    {
        int left = timeValues.get(key);
        timeValues.put(key, left - value);
    }

    public void decreaseTime(String[] keys, Integer value)
    {
        for (String k : keys) {
            int left = timeValues.get(k);
            timeValues.put(k, left - value);
        }
    }

    /**
     * Puts the value under each key and adds any key not yet present.
     */
    public void setTime(String[] keys, Integer value)
    {
        for (String k : keys) {
            timeValues.put(k, value);
        }
    }

    public void setTime(String key, Integer value)
    {
        timeValues.put(key, value);
    }


    /**
     * Restores the daily limits and clears "sh" while leaving "dayLeft", "c.rest" and the deferral
     * counters untouched. The values must match setupClockValues.
     */
    private void reset()
    {
        // Retain dayLeft
        setTime("d", HOUR*13);
        setTime("on", HOUR*14);
        setTime("ws", HOUR*16);
        setTime("ws.sb", HOUR*16);
        setTime("ws.rest", HOUR*14);
        setTime("sb1", HOUR*0);
        setTime("sh", HOUR*0);
    }

    /**
     * Restores the two-day deferral limits and clears "def.sh", again leaving "dayLeft" as it is.
     */
    private void resetDeferral()
    {
        // Retain dayLeft
        setTime("def.d", HOUR*26);
        setTime("def.on", HOUR*28);
        setTime("def.sh", HOUR*0);
    }

    /**
     * Starts a new day and carries any overrun past the old day's end into it.
     */
    private void resetDay()
    {
        // Regardless
        reset();

        // Calculate overage
        int amt = timeValues.get("dayLeft") * -1;
        // For example, a "dayLeft" of -2 hours gives 22 hours for the new day.
        setTime("dayLeft", HOUR * 24 - amt);
        // In STANDARD the deferral counters are reset too. In DEFERRAL they are kept, and the
        // overrun is taken off the fresh 16-hour work shift.
        if (ruleMode.equals(RuleMode.STANDARD)) {
            resetDeferral();
        }
        else {
            // "Deferral" ruleMode, work shift is still 16
            setTime("ws", HOUR*16 - amt);

            // Add any amount of short off to deferral
            if(amt >= _30m && amt <= (HOUR*2)){
                // reset has just zeroed "sh", so it ends up equal to the overrun, while "def.sh"
                // is added to. For example, a 1-hour overrun gives "sh" 1 hour and raises "def.sh"
                // by 1 hour.
                increaseTime("sh", amt);
                increaseTime("def.sh", amt);
            }
            else if(amt > HOUR*2 && amt < HOUR*8){
                // An overrun between 2 and 8 hours fills both short counters to their 2-hour cap.
                setTime("sh", HOUR*2);
                setTime("def.sh", HOUR*2);
            }
        }
    }

    /**
     * Returns local midnight of the given date, in the default time zone, shifted by startingTime
     * seconds. If the date falls before that offset on its own day, the result is later than the
     * date.
     */
    public static Date getStartDayDate(Date d, int startingTime)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // The SECOND field was just set to 0, so only startingTime is added. For example, 3600
        // gives 01:00.
        c.add(Calendar.SECOND, c.get(Calendar.SECOND) + startingTime);

        return c.getTime();
    }

    private void checkRestarts(final DutyStatus s1, final Date d1, final Date d2, final Boolean summary)
    {
    }

}
