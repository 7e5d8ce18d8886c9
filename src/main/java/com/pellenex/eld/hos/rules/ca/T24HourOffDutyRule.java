/*
 * Tracks the Canadian 24-hour off-duty requirement by adding up consecutive off-duty time between
 * successive events. It remembers when the latest 24 hours was completed and flags driving more
 * than 13 days after that point, or after the start date if no such break exists. For the
 * CA_C120H14DAYS cycle it also sums driving and on-duty time since the last completed break and
 * flags driving once that passes 70 hours. run handles each event against the previous one.
 * summarize closes the span up to the end time and builds the remaining-time clock, and
 * summarizeBreak reports how much of the 24 hours is still needed while the driver rests.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.rules.AbstractRule;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Cycle;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.HosRule;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class T24HourOffDutyRule extends AbstractRule implements HosRule {

    private static final long serialVersionUID = 1L;
    
    private static final long RESET_24H = HOUR * 24;
	/**
	 * Compared against differences of Date.getTime values, so it is in milliseconds.
	 */
	private static final long _13DAYS = 1123200000L;

    /**
     * When the latest 24-hour off-duty period was completed; null until one is reached.
     */
    private Date lastc24hoff;
        
	private Map<Clock, ClockData> clockMap = new HashMap<Clock, ClockData>();
    private Cycle cycle;
    /**
     * Consecutive off-duty time, built from differences of HosDateUtil.getSeconds values.
     */
    private int c24hoff = 0;
    
    // Only for 120h14d cycle
    private int d70hOnDuty = 0;
	
	public T24HourOffDutyRule(int startingTime, Cycle cycle) {
        this.startingTime = startingTime;
        this.cycle = cycle;        
        
        // Rejects any cycle whose country is not CA.
        if (!cycle.getCountry().equals("CA") ) {
            throw new IllegalArgumentException("Only Canadian Cycle allowed!");
        }
	}
	
	@Override
	public void run(Record currentEvent) {

        if (null == previous) {                        
            previous = currentEvent;
            startDate = HosDateUtil.getStartDate(previous.getDatetimeOccurrence(), startingTime);                
            d70hOnDuty = 0;
            lastc24hoff = null;
            return;
        }

        // addTime runs first, so a break completed by this span already moves the 13-day start
        // used by the check below.
        addTime(previous, currentEvent, false);

        violationC24hOff(previous, currentEvent);

        if (cycle == Cycle.CA_C120H14DAYS) {
            violationC24hOff70hOnDuty(previous, currentEvent);
        }

        previous = currentEvent;
	}

	@Override
	public Map<Clock, ClockData> summarize(Date endTime) {
		if (previous == null) {
			throw new IllegalArgumentException("There must be a previous event.");
		}
		
		if (previous.getDatetimeOccurrence().after(endTime)) {
			throw new IllegalArgumentException("The final date must be after the last event.");
		}
		
        Record currentEvent = new Record(endTime, previous.getDutyStatus());

        addTime(previous, currentEvent, true);

        violationC24hOff(previous, currentEvent);

        if (cycle == Cycle.CA_C120H14DAYS) {
           violationC24hOff70hOnDuty(previous, currentEvent);
		   clockMap.put(Clock.CA_DRIVE_24HOFF, new ClockData(Clock.CA_DRIVE_24HOFF, (HOUR * 70) - d70hOnDuty, (HOUR * 24), Violation.CONSECUTIVE_24H_OFF_DUTY_VIOLATION));
        }else{        
			int deadline = getDeadline();
			int elapsed = HosDateUtil.getSeconds(endTime);
			// Time left until the 312-hour deadline, shown as zero once it has passed.
			clockMap.put(Clock.CA_DRIVE_24HOFF, new ClockData(Clock.CA_DRIVE_24HOFF, (deadline < elapsed) ? 0 : deadline - elapsed, (HOUR * 24), Violation.CONSECUTIVE_24H_OFF_DUTY_VIOLATION));
        }

        return clockMap;
	}

    private int getDeadline() {

        // get c24h +13 day
        int deadline;

        if (lastc24hoff != null) {
            // The deadline is 312 hours after the last completed break, or after startDate if no
            // break was completed.
            deadline = HosDateUtil.getSeconds(lastc24hoff) + (HOUR * 312);
        } else {
            deadline = HosDateUtil.getSeconds(startDate) + (HOUR * 312);
        }

        return deadline;
    }

    private void addTime(Record fromRecord, Record toRecord, boolean summary) {
		
        int time = HosDateUtil.getSeconds(toRecord.getDatetimeOccurrence()) - HosDateUtil.getSeconds(fromRecord.getDatetimeOccurrence());
        
        switch (fromRecord.getDutyStatus()) {
        case DRIVING:
		case ON_DUTY_NOT_DRIVING:
        	d70hOnDuty += time;
			break;
		case OFF_DUTY:
			c24hoff += time;
			break;
		default:
			break;
        }

        // Reaching 24 hours clears the on-duty total. A restart is recorded only if the next
        // status has an ordinal above 1, or if this is the summary span.
        if (c24hoff >= (HOUR * 24)) {        	
        	lastc24hoff = toRecord.getDatetimeOccurrence();
        	d70hOnDuty = 0;
			if (toRecord.getDutyStatus().ordinal() > 1 || summary) {
				resets.add(new RestartData(Restart.CONSECUTIVE_24H_OFF_DUTY_RESTART, lastc24hoff));
			}	
        }
        
        // The off-duty count is cleared by any status other than off duty, except sleeper berth
        // after 24 hours was already reached. Sleeper time is never added to the count.
        if (toRecord.getDutyStatus() != DutyStatus.OFF_DUTY) {
        	if ((toRecord.getDutyStatus() != DutyStatus.SLEEPER_BERTH) || (toRecord.getDutyStatus() == DutyStatus.SLEEPER_BERTH && c24hoff < (HOUR * 24))) {        		
        		c24hoff = 0;
        	}
        }
	}
	
	private void violationC24hOff(Record fromRecord, Record toRecord) {

        // Original Date
        Date start = startDate;

        if (lastc24hoff != null) {
            start = lastc24hoff;
        }

        // No violation until more than 13 days have passed since the start or the last break, and
        // only a driving span triggers one.
        if ((toRecord.getDatetimeOccurrence().getTime() - start.getTime()) <= _13DAYS) {
            return;
        }
        
        if (fromRecord.getDutyStatus() != DutyStatus.DRIVING) {
            return;
        }

        // 13 days after the start or the last 24 hour off duty period
        Date violationDate = new Date(start.getTime() + (HOUR * 312 * 1000));
            
        // The violation is dated at the 13-day deadline, not at the driving event.
        ViolationData vData = new ViolationData(Violation.CONSECUTIVE_24H_OFF_DUTY_VIOLATION, violationDate);
        violations.add(vData);
	}
        
	private void violationC24hOff70hOnDuty(Record fromRecord, Record toRecord) {		        		       
		if (fromRecord.getDutyStatus() == DutyStatus.DRIVING) {
			// Dated at the start of the driving span in which the 70-hour total is exceeded.
			if (d70hOnDuty > (HOUR * 70)) {
		        ViolationData vData = new ViolationData(Violation.CONSECUTIVE_24H_OFF_DUTY_VIOLATION, fromRecord.getDatetimeOccurrence());
		        violations.add(vData);
			}
		}
	}	

  @Override
  public Map<ClockBreak, ClockBreakData> summarizeBreak(Date summaryDate) {
    Map<ClockBreak, ClockBreakData> clockBreakMap = new HashMap<ClockBreak, ClockBreakData>();
    if (previous != null && (DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())
                          || DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus()))) {
      // Reported only while the last status is off duty or sleeper berth, and shown as zero once
      // 24 hours is reached; otherwise the map is empty.
      long remaining = RESET_24H - c24hoff;
      clockBreakMap.put(ClockBreak.CA_BREAK_REQUIRED_24H, new ClockBreakData(ClockBreak.CA_BREAK_REQUIRED_24H, remaining < 0 ? 0 : remaining, Restart.CONSECUTIVE_24H_OFF_DUTY_RESTART));
    }
    return clockBreakMap;
  }
}
