/*
 * Tracks a driver's on-duty and driving time over a rolling seven-day window against a 70-hour
 * allowance, fed one duty-status record at a time. run keeps the previous record and hands each
 * interval to calculateCycleTime. calculateCycleTime splits the time at the configured day start,
 * counts consecutive off-duty and sleeper time toward a 36-hour restart, and closes a day when the
 * calendar date changes. Closing a day goes through checkViolations, which stores the day's total
 * in mapDays and recomputes cycleLeft; restartDay then carries spill-over time into the new day.
 * summarize replays the open interval up to a given time and reports the remaining cycle time.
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
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Enforces the 70 hour / 7 day cycle, restarted by 36 consecutive hours of rest.
 */
public class T70Hours7DayCycleRule extends AbstractRule implements HosRule
{
    private static final long serialVersionUID = 1L;
    
    /**
     * df compares calendar days, dfDay builds the yyyyMMdd keys of mapDays, and dfTimeStart gives
     * a time of day that HosDateUtil turns into seconds; all three use the default time zone.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dfDay = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dfTimeStart = new SimpleDateFormat("HHmmss");
    
    // days data
    private int cycleLeft = 70 * HOUR;
    /**
     * Date under which a deferred day will be recorded; it is set together with
     * startingTimeValidate and cleared when that day is finally closed.
     */
    private Date dStartTime = null;
    /**
     * Closed days keyed by yyyyMMdd, so iteration runs oldest first; checkViolations never leaves
     * more than six entries after a close, and a second close on the same key overwrites that
     * day's seconds.
     */
    private SortedMap<String, Integer> mapDays = new TreeMap<String, Integer>();
    /**
     * Seconds of on-duty and driving time charged to the day still open.
     */
    private int onDutyTimeDay = 0;
    /**
     * Time-of-day seconds of an interval's end on the following date, taken as the share of that
     * interval belonging to the next day; zero when that time is before startingTime, and moved
     * into onDutyTimeDay by restartDay.
     */
    private int onDutyTimeToNexDay = 0;
    private boolean restTimeConsecutive = false;
    /**
     * Holds at most one estimated moment per day at which driving used up the cycle;
     * checkViolations raises a violation from its first entry once cycleLeft is negative, and
     * restartDay empties it.
     */
    List<Date> lsDriveDayViolation = new ArrayList<Date>();
    /**
     * Running seconds of uninterrupted off-duty and sleeper time, reset by on-duty or driving
     * intervals and after each 36-hour restart.
     */
    private int consecutiveSleepAndOffDuty = 0;
    /**
     * True while a day close is deferred because the new day's start has not been reached; it
     * forces the close check on every later interval.
     */
    private boolean startingTimeValidate = false;
    
    /**
	 * Construct a new T70Hours7DayCycleRule with the specified Starting Time in seconds of the day.
	 * 
	 * @param startingTime The starting time in seconds.
	 */
	public T70Hours7DayCycleRule(int startingTime)
	{
		// startingTime is inherited from AbstractRule and serves as the day boundary in seconds of
		// the day, for example 21600 for a 06:00 start.
		this.startingTime = startingTime;
	}

	/**
	 * Process the specified Record.
	 * 
	 * @param record The Record to process.
	 */
	@Override
	public void run(Record record)
	{
	    // The first record only opens the log: nothing is counted until a second record gives an
	    // interval, and startDate is derived from this record and startingTime.
	    if (previous == null)
        {
            previous = record;
            startDate = HosDateUtil.getStartDate(record.getDatetimeOccurrence(), startingTime);
            Date startDateAux = startDate;
            DutyStatus duty = record.getDutyStatus();
            return;
        }
	    // Each interval is charged by the status it started with, running from the previous
	    // record's time to this one's.
	    calculateCycleTime(previous.getDatetimeOccurrence(), previous.getDutyStatus(), 
	            record.getDatetimeOccurrence(), record.getDutyStatus(), record, false);
	}
	
    private void calculateCycleTime(Date dateFrom, DutyStatus statusFrom, Date dateTo, DutyStatus statusTo,
            Record record, boolean summary)
    {
        // count by duty
        int elapsed = HosDateUtil.elapsed(dateFrom, dateTo);
        // Intervals that cross a calendar date split their on-duty time between the two days.
        boolean sameDay = df.format(dateFrom).equals(df.format(dateTo));
        switch (statusFrom)
        {
            case ON_DUTY_NOT_DRIVING : // include all time on duty not driving
                if (!sameDay)
                {
                    // Example with startingTime 0: driving from 22:00 to 02:00 gives elapsed
                    // 14400; if the end time yields 7200, the carry is 7200 and the old day keeps
                    // 7200. An end time before startingTime carries nothing.
                    int startingTimeToND = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(dateTo));
                    if (startingTimeToND < startingTime)
                    {
                        startingTimeToND = 0;
                    }
                    onDutyTimeToNexDay = startingTimeToND;
                }
                onDutyTimeDay += elapsed - onDutyTimeToNexDay;

                consecutiveSleepAndOffDuty = 0; // break
                break;
            case DRIVING :
                if (!sameDay)
                {
                    int startingTimeToND = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(dateTo));
                    if (startingTimeToND < startingTime)
                    {
                        startingTimeToND = 0;
                    }
                    onDutyTimeToNexDay = startingTimeToND;
                }
                onDutyTimeDay += elapsed - onDutyTimeToNexDay;

                // With fewer than six closed days the estimate compares today's time with
                // cycleLeft directly; a negative shouldStay means the limit passed that many
                // seconds before dateTo. Example: cycleLeft 3600 and onDutyTimeDay 5400 give
                // -1800, so the estimate is 30 minutes before dateTo.
                if (mapDays.size() < 6)
                {
                    int shouldStay = cycleLeft - onDutyTimeDay;
                    if (shouldStay < 0 && lsDriveDayViolation.isEmpty()
                            && statusFrom.equals(DutyStatus.DRIVING))
                    {
                        Date dViol = new Date(dateTo.getTime() + (shouldStay * 1000));
                        lsDriveDayViolation.add(dViol);
                    }
                }
                else
                {
                    // With six closed days the allowance is 70 hours minus those six days and
                    // today; as above, only the first overrun per day is kept.
                    if (lsDriveDayViolation.isEmpty())
                    {
                        int sum = 0;
                        for (Integer time : mapDays.values())
                        {
                            sum += time;
                        }

                        int shouldStay = (70 * HOUR) - sum - onDutyTimeDay;
                        if (shouldStay < 0)
                        {
                            Date dViol = new Date(dateTo.getTime() + (shouldStay * 1000));
                            lsDriveDayViolation.add(dViol);
                        }
                    }
                }

                consecutiveSleepAndOffDuty = 0; // break
                break;
            case OFF_DUTY :
                // Off-duty and sleeper time are added to the rest; on-duty or driving time resets it.
                consecutiveSleepAndOffDuty += elapsed;
                break;
            case SLEEPER_BERTH :
                // Sleeper time counts toward the rest like off-duty time.
                consecutiveSleepAndOffDuty += elapsed;
                break;
            default :
                break;
        }

        // verify rest of cycle
        if (consecutiveSleepAndOffDuty >= (36 * HOUR)
                && (statusTo.ordinal() > 1 || summary))
        {
            // Reached when 36 hours of rest have built up and either the next status's ordinal
            // exceeds 1 or this is a summary; the restart is logged at dateTo, but the cycle is
            // reset only after the day-close step below.
            restTimeConsecutive = true;
            resets.add(new RestartData(Restart.CONSECUTIVE_36H_CONSECUTIVE_REST_RESTART, dateTo));
            consecutiveSleepAndOffDuty = 0;

        }

        // In summary mode this makes the synthetic record built by summarize the new previous.
        previous = record;

        if (!df.format(dateFrom).equals(df.format(dateTo)) || startingTimeValidate || summary)
        {
            // dailyWorking adds the open day's seconds to the end time of day; below startingTime
            // outside summary, the close is deferred. Example: startingTime 21600, end 01:00
            // (3600) and 3600 on duty give 7200, so the day stays open.
            int startTime = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(dateTo));
            int dailyWorking = startTime + onDutyTimeDay;
            
            if (!summary && (dailyWorking < startingTime))
            {
                startingTimeValidate = true;
                
                // The first deferred interval's start date is kept so the day is later stored
                // under it.
                Date dStart = (dStartTime != null) ? dStartTime : dateFrom;
                dStartTime = dStart; // new date start!
            }
            else
            {
                // checkViolations must run before restartDay, which replaces onDutyTimeDay with
                // the carry for the new day.
                checkViolations(dateFrom, statusFrom, summary);
                restartDay();
                
                startingTimeValidate = false;
                dStartTime = null;
                printLog("day: " + df.format(dateFrom));
                printLog(summary ? "" : "mapDays:  " + mapDays);
            }
        }

        // Applied after the day close so the closing day is recorded before mapDays and the
        // counters are wiped.
        if (restTimeConsecutive)
        {
            printLog(">>> RESTART_CYCLE");
            cycleLeft = 70 * HOUR; // reset cycle
            mapDays = new TreeMap<String, Integer>();
            onDutyTimeDay = 0;
            
            restTimeConsecutive = false;
        }
    }

    /**
     * Stores the open day and recomputes cycleLeft. With six days stored, cycleLeft is rebuilt as
     * 70 hours minus the last seven days and the oldest day is dropped; otherwise the day's time
     * is subtracted. Example: six days of 36000 plus 7200 today give out 223200, leaving cycleLeft
     * 28800.
     */
    private void checkViolations(Date date, DutyStatus status, boolean summary)
    {
        // A deferred day is stored under the date captured when it was deferred.
        if (startingTimeValidate)
            date = dStartTime;
        
        int out = 0;
        if (mapDays.size() == 6)
        {
            cycleLeft = 70 * HOUR; // restart every 7 day
            int sum = 0;
            for (Integer time : mapDays.values())
            {
                sum += time;
            }
            
            // need to check for the last day
            out = sum + onDutyTimeDay;
            mapDays.put(dfDay.format(date), onDutyTimeDay);
            
            if (summary)
            {
                // In summary mode the total is taken after the put, so an existing entry for the
                // same day is counted once rather than added to onDutyTimeDay.
                sum = 0;
                for (Integer time : mapDays.values())
                {
                    sum += time;
                }
                out = sum;
            }
            
            // keys[0] is the smallest yyyyMMdd key, the oldest stored day.
            Object[] keys = mapDays.keySet().toArray();
            mapDays.remove(keys[0]); // shift day first
            printLog(">>>>>>>> shift");
        }
        else
        {
            mapDays.put(dfDay.format(date), onDutyTimeDay);
            out = 0;
        }

        // out is zero when the window branch was skipped or its total is zero; the day's own time
        // is deducted then.
        cycleLeft -= (out == 0) ? onDutyTimeDay : out;
        // A violation needs both a negative cycle and a driving overrun estimated during the day,
        // and it is stamped at that estimate rather than at the close time.
        if (cycleLeft < 0 && !lsDriveDayViolation.isEmpty())
        {
            Date dViolation = lsDriveDayViolation.get(0);
            addViolationCurrentDate(Violation.CYCLE_7DAYS_70H_VIOLATION, dViolation);
        }
        printLog("");
    }
    
    private void addViolationCurrentDate(Violation violation, Date date)
    {
        violations.add(new ViolationData(violation, date));
        printLog(date + " " + violation);
    }
    
    /**
     * Starts the next day with the carried seconds and clears the carry and the day's overrun
     * estimates.
     */
    private void restartDay()
    {
        this.onDutyTimeDay = onDutyTimeToNexDay;
        this.onDutyTimeToNexDay = 0;
        
        this.lsDriveDayViolation = new ArrayList<Date>();
    }
    
    /**
     * Closes the interval from the last record up to date as though the last status continued,
     * forcing a day close, then reports the remaining cycle time. Throws IllegalArgumentException
     * before any record has been run. Each call changes the rule's state, since it goes through
     * calculateCycleTime.
     */
    @Override
    public Map<Clock, ClockData> summarize(Date date)
    {
        // We need at least the first event of the log.
        if (previous == null)
        {
            throw new IllegalArgumentException("There must be a previous event.");
        }
        Date dPrevious = previous.getDatetimeOccurrence();
        DutyStatus dutyStatus = previous.getDutyStatus();
        
        calculateCycleTime(dPrevious, dutyStatus, date, dutyStatus, new Record(date, dutyStatus), true);
        
        return getFinalClockTime();
    }
    

    /**
     * Reports cycleLeft in seconds, floored at zero, under the cycle-left clock.
     */
    private Map<Clock, ClockData> getFinalClockTime()
    {
        Map<Clock, ClockData> data = new HashMap<Clock, ClockData>();
        
        // calculate left
        int clockLeftTmp = cycleLeft;
        clockLeftTmp =  clockLeftTmp <= 0 ? 0 : clockLeftTmp;

        data.put(Clock.CA_70H_7DAYS_CYCLE_LEFT, 
                new ClockData(
                        Clock.CA_70H_7DAYS_CYCLE_LEFT, 
                        clockLeftTmp, 
                        Violation.CYCLE_7DAYS_70H_VIOLATION));

        return data;
    }

    /**
     * Returns null rather than a map.
     */
    @Override
    public Map<ClockBreak, ClockBreakData> summarizeBreak(Date datetimeOccurrence)
    {
        return null;
    }
    
    public Date getStartDate()
    {
        return startDate;
    }

}
