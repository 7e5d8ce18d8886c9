/*
 * Tracks a rolling 14-day total of driving and on-duty time against a 120-hour limit, from a
 * stream of duty-status records. run pairs each record with the one before it and hands the
 * interval to calculateCycleTime, which adds working time to the open day and counts consecutive
 * off-duty and sleeper time. At each day boundary, checkViolations files the day's total in
 * mapDays and lowers cycleLeft; once 13 days are stored, each new day pushes out the oldest. A
 * 72-hour consecutive rest restarts the whole cycle, and summarize closes the open interval with
 * biso set to true and returns the remaining cycle time.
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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class T120Hours14DayCycleRule extends AbstractRule implements HosRule{
	
	private static final long serialVersionUID = 1L;
	
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Keys in yyyyMMdd sort lexically in date order, so the TreeMap's first key is the oldest
	 * stored day, which is the one dropped when the window slides.
	 */
	SimpleDateFormat dfDateKey = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat dfTimeStart = new SimpleDateFormat("HHmmss");
	
	/**
	 * A day close can be deferred when a date change is seen before startingTime is reached.
	 * startingTimeValidate keeps the boundary check running on later intervals, and dStartTime
	 * keeps the first deferred start, whose date keys the stored day.
	 */
	private Date dStartTime = null;
	private boolean startingTimeValidate = false;
	
	private final int HOURS_72_CONSECUTIVE = 72 * HOUR;  
	/**
	 * Remaining cycle time in seconds. checkViolations lowers it, and it goes back to 120 hours
	 * when the window is full or when restart runs.
	 */
	private int cycleLeft = 120 * HOUR;
	private SortedMap<String,Integer> mapDays = new TreeMap<String,Integer>();
	private int onDutyTimeDay = 0;
	/**
	 * Holds the part of an interval that crosses the date into the next day; restartDay moves it
	 * into onDutyTimeDay after the day closes.
	 */
	private int onDutyTimeToNexDay = 0;
	
	/**
	 * Holds at most one entry, the first moment the limit was crossed while driving on the open
	 * day; restartDay clears it.
	 */
	List<Date> lsDriveDayViolation = new ArrayList<Date>();
	private boolean restTimeConsecutive = false;
	private int consecutiveSleepAndOffDuty = 0;
	/**
	 * Once true, validateRest24H reports nothing, because the 24-hour rest requirement counts as
	 * met.
	 */
	private boolean cycleRestMin24hConsecutive = false;
	
	public T120Hours14DayCycleRule(int startingTime) {		
		super();
		this.startingTime = startingTime;
	}
	
	@Override
	public void run(Record current) {
		
		// The first record only seeds previous and startDate, since no interval exists yet.
		if (previous == null) {
			previous = current;
			startDate = HosDateUtil.getStartDate(current.getDatetimeOccurrence(), startingTime);
			return;
		}	
		calculateCycleTime(previous.getDatetimeOccurrence(), previous.getDutyStatus(),
				current.getDatetimeOccurrence(), current.getDutyStatus(), current, false);
	}

	private void calculateCycleTime(Date start, DutyStatus status, Date datetimeOccurrence, DutyStatus dutyStatusEnumeration, Record atual,boolean biso ) {
		int elapsed = HosDateUtil.elapsed(start, datetimeOccurrence);
		boolean sameDay = df.format(start).equals(df.format(datetimeOccurrence));
		
		switch (status) {
		case DRIVING:
			// When the interval crosses a date, ts is the time of day at its end. If that is
			// before startingTime nothing carries over; otherwise ts carries over. With
			// startingTime 0 and a drive from 22:00 to 02:00, the 02:00 portion carries to the
			// next day and the rest stays on this one.
			if (!sameDay) {
				int ts = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(datetimeOccurrence));
				onDutyTimeToNexDay = ts < startingTime ? 0 : ts; //se passar meia noite, e o proximo dia comecar antes do start trava nas 0:00
			}
			onDutyTimeDay += elapsed - onDutyTimeToNexDay; 
			// cycleLeft already has the stored days taken off, so H is how far today's total goes
			// past the limit. Adding H seconds (negative) to the interval end finds the crossing:
			// with 10h left and 11h on duty, H is -1h and the violation lands 1h before the end.
			if (mapDays.size() < 13) {
				int H = cycleLeft - onDutyTimeDay;
				if(H < 0 && lsDriveDayViolation.isEmpty() && status.equals(DutyStatus.DRIVING) ){	
					Date violationDate = new Date(datetimeOccurrence.getTime() + (H * 1000));
					lsDriveDayViolation.add(violationDate);	
				}
		    } else if (lsDriveDayViolation.isEmpty()){ 
				//dia 14
		    	int sumDays = 0;
				Collection<Integer> lsValues = mapDays.values();
				for (Integer i : lsValues) {
					sumDays+=i;
				}
				int H = (120 * HOUR) - sumDays - onDutyTimeDay;
				if( H < 0){
					Date violationDate = new Date(datetimeOccurrence.getTime() + (H * 1000));
					lsDriveDayViolation.add(violationDate);
				}			
			}
			consecutiveSleepAndOffDuty = 0;
			break;
		case ON_DUTY_NOT_DRIVING:
			if (!sameDay) {
				int ts = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(datetimeOccurrence));
				onDutyTimeToNexDay = ts < startingTime ? 0 : ts; //se passar meia noite, e o proximo dia comecar antes do start trava nas 0:00
			}
			onDutyTimeDay +=  elapsed - onDutyTimeToNexDay;
			consecutiveSleepAndOffDuty = 0;
			break;
		case OFF_DUTY:
			consecutiveSleepAndOffDuty += elapsed;
			break;
		case SLEEPER_BERTH:
			// A sleeper period counts toward the consecutive off-duty run used by the restart check below.
			consecutiveSleepAndOffDuty += elapsed;
			break;
		}
		
		// A restart needs 72h of combined off-duty and sleeper time and an ending record whose
		// ordinal exceeds 1, or the summarize call. The day close below still runs before
		// restart() clears the map.
		if (consecutiveSleepAndOffDuty >= HOURS_72_CONSECUTIVE 
				&& (atual.getDutyStatus().ordinal() > 1 || biso)) { // para off maiores que a 1, e sleep para fechar todos os pendentes ao final
			restTimeConsecutive = true;
			resets.add(new RestartData(Restart.CONSECUTIVE_72H_CONSECUTIVE_REST_RESTART, atual.getDatetimeOccurrence()));
			consecutiveSleepAndOffDuty = 0;
			cycleRestMin24hConsecutive = true;
		} else if( !cycleRestMin24hConsecutive && consecutiveSleepAndOffDuty >= 24*HOUR) {
			cycleRestMin24hConsecutive = true;
		}
		
		// The day-close check runs on a date change, while a deferred close is pending, or at
		// summarize. The day closes only when the end time of day plus today's on-duty time
		// reaches startingTime; otherwise it waits.
		if (!df.format(start).equals(df.format(datetimeOccurrence)) || startingTimeValidate || biso) {	
			validateRest24H(biso, datetimeOccurrence);
			//Avaliacao 00:01 pra frente
			int D = HosDateUtil.getStartingTimeInSeconds(dfTimeStart.format(datetimeOccurrence)) + onDutyTimeDay;
			//incompleto do dia anterior
			if (biso || D >= startingTime) {
				checkViolations(start, status, elapsed, biso);
				// Must follow checkViolations, because it overwrites onDutyTimeDay with the
				// carried-over time.
				restartDay();
				startingTimeValidate = false;
				dStartTime = null;
				printLog("day: " + df.format(start));
				printLog(biso ? "":"mapDays:  " + mapDays);
			} else {
				startingTimeValidate = true;
				dStartTime = dStartTime != null ? dStartTime : start; //se dstarttime tiver mantem, senao aplica o start
			}
		}
		
		if (restTimeConsecutive){
			printLog(">>> RESTART_CYCLE");
			restart();
		}
		previous = atual;
	}

	/**
	 * Reports the missing 24-hour-rest violation at data, reading the stored day sum before the
	 * current day is filed.
	 */
	private void validateRest24H(boolean biso, Date data) {
		Integer sumMapDays = getSumMapDays();
		 if (!cycleRestMin24hConsecutive) {
			 // Before 13 days are stored, the check runs only at summarize and includes today's
			 // time. Once 13 days are stored, the stored sum alone is checked. 70 hours is the
			 // threshold used in both cases.
			 if (mapDays.size()<13) { //dias 1 a 14
				 Integer driveH = sumMapDays + onDutyTimeDay;
				 if(biso && driveH > 70 * HOUR){ //ultimo dia
					 addViolationCurrentDate(Violation.CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION, data);
				 }
			 } else { //outros dias
				 if(sumMapDays > 70 * HOUR){
					 addViolationCurrentDate(Violation.CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION, data);
				 }
			 }
		 }
	}

	/**
	 * Files onDutyTimeDay under the key of start, or of dStartTime when the close was deferred.
	 * With 13 days already stored, the sum of the 13 stored days plus today is taken from a fresh
	 * 120 hours and the oldest key is removed. Otherwise only today's total is taken off the
	 * running cycleLeft.
	 */
	private void checkViolations(Date start, DutyStatus status, int elapsed, boolean biso) {
		Date d = start;
		if (startingTimeValidate) {
			d = dStartTime;
		}
		int sumDays = 0;
		if (mapDays.size() == 13) {
			cycleLeft = 120 * HOUR; //fim do ciclo de 14 dias
			Collection<Integer> lsValues = mapDays.values();
			for (Integer i : lsValues) {
				sumDays+=i;
			}
			sumDays += onDutyTimeDay;
			//Sliding Window 14 days
			mapDays.put(dfDateKey.format(d), onDutyTimeDay);
			if (biso) {
				sumDays = 0;
				lsValues = mapDays.values();
				for (Integer i : lsValues) {
					sumDays += i;
				}
			}
			Object[] ObjectKeys = mapDays.keySet().toArray();
			mapDays.remove(ObjectKeys[0]);
			printLog(">>>>>>>> shift");
		} else {
			mapDays.put(dfDateKey.format(d), onDutyTimeDay);
		}
		
		// If cycleLeft was 120h and a 10h day closes with fewer than 13 days stored, 110h remain.
		// On the 14th close, with 100h stored and 12h today, cycleLeft is 120h minus 112h, which
		// is 8h.
		cycleLeft -= sumDays == 0 ? onDutyTimeDay : sumDays;
		
		// A cycle violation is filed only for a day on which a driving overrun was recorded, and
		// it is dated at that overrun.
		if (cycleLeft < 0 && ! lsDriveDayViolation.isEmpty()) {
			addViolationCurrentDate(Violation.CYCLE_14DAYS_120H_VIOLATION, lsDriveDayViolation.get(0));
		}
	}

	@Override
	public Map<Clock, ClockData> summarize(Date date) {
		if(previous == null){
			throw new IllegalArgumentException("There must be a previous event.");	
		}
		
		Date start = previous.getDatetimeOccurrence();
		DutyStatus status = previous.getDutyStatus();
		// Repeats the previous status as the current one on a synthetic record at date, and biso
		// true forces the day close and allows the restart check.
		calculateCycleTime(start, status, date, status, new Record(date, status), true);
		return getFinalClockTime();
	}

	private Map<Clock, ClockData> getFinalClockTime() {
		Map<Clock, ClockData> map = new HashMap<Clock, ClockData>();
		
		map.put(Clock.CA_120H_14DAYS_CYCLE_LEFT, new ClockData(Clock.CA_120H_14DAYS_CYCLE_LEFT, cycleLeft <= 0 ? 0 : cycleLeft, Violation.CYCLE_14DAYS_120H_VIOLATION));
		return map;
	}
	
	private void addViolationCurrentDate(Violation violation, Date date){
		violations.add(new ViolationData(violation, date));
		printLog(date + " " + violation);
	}
	
	/**
	 * Leaves onDutyTimeToNexDay, lsDriveDayViolation, cycleRestMin24hConsecutive and
	 * consecutiveSleepAndOffDuty as they are.
	 */
	private void restart() {
		cycleLeft = 120 * HOUR;
		mapDays = new TreeMap<String,Integer>();
		onDutyTimeDay = 0;
		restTimeConsecutive = false;
	}
	
	private void restartDay() {
		onDutyTimeDay = onDutyTimeToNexDay;
		onDutyTimeToNexDay = 0;
		lsDriveDayViolation = new ArrayList<Date>();
	}

	private Integer getSumMapDays() {
		Collection<Integer> lsValues = mapDays.values();
		Integer sumDays = 0;
		for(Integer i: lsValues){
			sumDays+=i;
		}
		return sumDays;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	@Override
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date date) {
		// This rule has no break clocks; callers get null rather than an empty map.
		return null;
	}
	
}
