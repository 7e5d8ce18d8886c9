/*
 * Tracks three work-shift limits from pairs of consecutive duty-status records: a 16-hour elapsed
 * shift window, 13 hours of driving and 14 hours on duty. checkViolations takes each interval off
 * these counters. They reset after 8 hours of accumulated off-duty time or after a qualifying pair
 * of sleeper periods, and violations are filed only for driving intervals. summarize closes the
 * open interval up to a date and returns the drive and shift clocks, under different keys for team
 * drivers. summarizeBreak reports the time still needed to reach an 8-hour break.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.hos.util.HosEvent;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T16HoursRule extends AbstractRule implements HosRule {

	private static final long serialVersionUID = 1L;
	/**
	 * _1stSB is the last sleeper period long enough to qualify; _2ndSB briefly holds the next one
	 * while the pair is tested.
	 */
	private HosEvent _1stSB, _2ndSB;

	/**
	 * Start of the current shift; it is the lower bound for the violations that cleanViolations
	 * removes after a split-sleeper reset.
	 */
	private Date lastWorkshiftReset;
	private boolean teamDriver = false;
	private int shiftLeft = 16 * HOUR;
	private int timeDrivingLeft = 13 * HOUR;
	private int timeOnDutyLeft = 14 * HOUR;
	/**
	 * cOffTime sums off-duty intervals until an ending record with ordinal above 1 clears it;
	 * cBreak_consecOff sums off-duty time until driving or on-duty time clears it, and it feeds
	 * the break clock.
	 */
	private int cOffTime = 0;
	private int cBreak_consecOff = 0;
	private int RESET_8H= 8 * HOUR;

	public T16HoursRule(int startingTime, boolean teamDriver) {
		super();
		this.startingTime = startingTime;
		this.teamDriver = teamDriver;
	}

	@Override
	public void run(Record current) {

		if (previous == null) {
			previous = current;
			startDate = HosDateUtil.getStartDate(current.getDatetimeOccurrence(), startingTime);
			lastWorkshiftReset = startDate;

		} else {
			checkViolations(previous.getDatetimeOccurrence(), previous.getDutyStatus(),
					current.getDatetimeOccurrence(), current.getDutyStatus(), current);
			

		}
	}

	private void checkViolations(Date start, DutyStatus status, Date datetimeOccurrence, DutyStatus dutyStatusEnumeration, Record current) {
		int elapsed = HosDateUtil.elapsed(start, datetimeOccurrence);
		// shiftLeft drops for every status, off-duty and sleeper included, so it measures wall
		// time since the shift reset.
		shiftLeft -= elapsed;
		switch (status) {
		case DRIVING:
			timeDrivingLeft -= elapsed;
			timeOnDutyLeft -= elapsed;
			cBreak_consecOff = 0;
			break;
		case ON_DUTY_NOT_DRIVING:
			timeOnDutyLeft -= elapsed;
			cBreak_consecOff = 0;
			break;
		case OFF_DUTY:
			cOffTime += elapsed;
			cBreak_consecOff+= elapsed;
			break;
		case SLEEPER_BERTH:

			// Team drivers need sleeper periods of at least 4h that together reach 8h; others need
			// at least 2h each that together reach 10h. A solo 3h then 7h pair resets the shift;
			// 3h then 6h does not, and the 6h period becomes the first of the next pair.
			int RULE_SB_PERIOD = teamDriver ? (4 * HOUR) : (2 * HOUR);
			int RULE_SB_SUM_PERIOD = teamDriver ? (8 * HOUR) : (10 * HOUR);
			if( elapsed >= RULE_SB_PERIOD){ //período mínimo no sleeper berth
				if (_1stSB == null) { // inicializa o valor 
					_1stSB = new HosEvent(DutyStatus.SLEEPER_BERTH, start, datetimeOccurrence);
				} else {// evento já foi inicializado
					if (_2ndSB == null) { //fim do combo
						_2ndSB = new HosEvent(DutyStatus.SLEEPER_BERTH, start, datetimeOccurrence);
						if(_1stSB.getTimeSeconds() + _2ndSB.getTimeSeconds()>= RULE_SB_SUM_PERIOD){ // atingiu o requisito de parada combinada
							// Violations from the shift start to the start of the second sleeper
							// period are dropped, and the new shift begins at its end.
							cleanViolations(lastWorkshiftReset, start);
							lastWorkshiftReset = datetimeOccurrence;
							restart();
						} 
						_1stSB = _2ndSB;
						_2ndSB = null;
					}
				}
			}
			break;
		}
		
		// With 8h off accumulated and an ending record whose ordinal exceeds 1, the counters reset
		// and the method returns early, so this interval gets no violation check.
		if (cOffTime >= HOUR * 8 && current.getDutyStatus().ordinal() > 1) {
			restart();
			resets.add(new RestartData(Restart.WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_RESTART,
					datetimeOccurrence));
			previous = current;
			lastWorkshiftReset = datetimeOccurrence;
			cOffTime = 0;
			return;
		} else if (current.getDutyStatus().ordinal() > 1) {
			cOffTime = 0;
		}
		
		if (status.equals(DutyStatus.DRIVING)) {
			if (shiftLeft < 0) {
				// ultrapassed is the part of the interval driven before the window ran out. If 1h
				// was left and 3h was driven, shiftLeft is -2h and the violation is dated start
				// plus 1h; if nothing was left, it is dated at start.
				int ultrapassed = shiftLeft + elapsed;// atual - expirado
				Date violationTime = (DutyStatus.DRIVING.equals(status)) ? start : datetimeOccurrence;

				if (ultrapassed > 0) {
					Date violationDate = new Date(start.getTime() + (ultrapassed * 1000));
					addViolationCurrentDate(Violation.WORK_SHIFT_16HOURS_VIOLATION, violationDate, current);
				} else {
					addViolationCurrentDate(Violation.WORK_SHIFT_16HOURS_VIOLATION, violationTime, current);
				}
			} else if (timeDrivingLeft < 0) {
				addViolationCurrentDate(Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION, datetimeOccurrence, current);
			} else if (timeOnDutyLeft < 0) {
				addViolationCurrentDate(Violation.WORK_SHIFT_14HOURS_ONDUTY_VIOLATION, datetimeOccurrence, current);
			} 
		}
		previous = current;
	}

	private void restart() {
		shiftLeft = 16 * HOUR;
		timeDrivingLeft = 13 * HOUR;
		timeOnDutyLeft = 14 * HOUR;
	}

	private void cleanViolations(Date min, Date max) {
		List<ViolationData> newViolationsCollection = new ArrayList<>();
		for(ViolationData v : violations){
			if(v.getDate().before(min) || max.before(v.getDate())){
				newViolationsCollection.add(v);
			}
		}
		violations = newViolationsCollection;
	}

	@Override
	public Map<Clock, ClockData> summarize(Date date) {
		if (previous == null) {
			throw new IllegalArgumentException("There must be a previous event.");
		}
		Date start = previous.getDatetimeOccurrence();
		DutyStatus status = previous.getDutyStatus();
		Record recFinal = new Record(date, status);
		// Only a date after the last record forms an interval.
		if (start.before(date))
			checkViolations(start, status, date, status, recFinal);
		

		// Unlike in checkViolations, the 8h reset here does not depend on the status ordinal.
		if (cOffTime >= HOUR * 8) {
			restart();
			resets.add(new RestartData(Restart.WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_RESTART, date));
			previous = recFinal;
			lastWorkshiftReset = date;
			cOffTime = 0;
		}
		return getFinalClockTime();
	}

	/**
	 * Moves the time back by whichever counter is negative, checked in the same order as the
	 * caller. For example, a timeDrivingLeft of -1800 dates the violation 30 minutes before the
	 * interval end, while a 16-hour overrun keeps the given time.
	 */
	private void addViolationCurrentDate(Violation violation, Date timeViolation, Record current){
		Date date;
		if(shiftLeft < 0){
			date = new Date(timeViolation.getTime());
		}else if(timeDrivingLeft < 0){
			date = new Date(timeViolation.getTime() + (timeDrivingLeft * 1000));
		}else if(timeOnDutyLeft < 0 ){
			date = new Date(timeViolation.getTime() + (timeOnDutyLeft * 1000));
		}else{
			date = timeViolation;
		}
		violations.add(new ViolationData(violation, date));
		previous = current;
	}
	
	private Map<Clock, ClockData> getFinalClockTime() {
		Map<Clock, ClockData> map = new HashMap<Clock, ClockData>();
		// Team and solo shifts report the same values under different clock keys.
		if (teamDriver) {
			map.put(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT,
					new ClockData(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT,
							timeDrivingLeft <= 0 ? 0 : timeDrivingLeft, Integer.valueOf(HOUR*13),
							Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION));
			map.put(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT,
					new ClockData(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT,
							shiftLeft > 0 ? shiftLeft : 0, Integer.valueOf(HOUR*16),
							Violation.WORK_SHIFT_16HOURS_VIOLATION));
		} else {
			map.put(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT, new ClockData(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT,
					timeDrivingLeft <= 0 ? 0 : timeDrivingLeft, Integer.valueOf(HOUR*13),
					Violation.WORK_SHIFT_13HOURS_DRIVE_VIOLATION));
			map.put(Clock.CA_16H_WORK_SHIFT_LEFT, new ClockData(Clock.CA_16H_WORK_SHIFT_LEFT, shiftLeft > 0 ? shiftLeft : 0,
					Integer.valueOf(HOUR*16), Violation.WORK_SHIFT_16HOURS_VIOLATION));
		}
		return map;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isTeamDriver() {
		return teamDriver;
	}

	public void setTeamDriver(boolean teamDriver) {
		this.teamDriver = teamDriver;
	}

	@Override
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date date) {
		Map<ClockBreak, ClockBreakData> map = new HashMap<ClockBreak, ClockBreakData>();		
		if (previous != null 
				&& (DutyStatus.OFF_DUTY.equals(previous.getDutyStatus()) 
				|| DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus()))) {
				// The clock is shown only while the last status is off-duty or sleeper, but only
				// off-duty time counts toward it: after 5h off, 3h remain, and the value never
				// goes below 0.
				long timeLeft = RESET_8H - cBreak_consecOff;
			if (teamDriver) {
				map.put(ClockBreak.CA_BREAK_OFF_8H_TEAM,
						new ClockBreakData(ClockBreak.CA_BREAK_OFF_8H_TEAM, timeLeft < 0 ? 0 : timeLeft,
								Restart.WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_RESTART));
				
			} else {
				map.put(ClockBreak.CA_BREAK_OFF_8H, new ClockBreakData(ClockBreak.CA_BREAK_OFF_8H, timeLeft < 0 ? 0 : timeLeft, 
						Restart.WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_RESTART));
			}
		}
		return map;
	}

}
