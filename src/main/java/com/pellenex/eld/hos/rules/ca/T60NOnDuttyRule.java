/*
 * Tracks hours-of-service clocks by replaying duty-status records in time order. Each run call
 * charges the time since the previous record to that record's status, then checks for restarts and
 * violations, then makes the new record the previous one. The running counters are work shift
 * (18h), split reset (16h), driving (15h) and on-duty (15h), plus consecutive off-duty and
 * sleeper-berth totals and up to two sleeper-berth split periods. A restart refills all of them.
 * Split-break data lives in static T60NOnDuttyRuleMember calls, and summarize and summarizeBreak
 * report remaining time once at least one record has been run.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.rules.ca.member.T60NOnDuttyRuleMember;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Instance state is cumulative across calls, so one instance follows one driver's records in
 * chronological order.
 */
public class T60NOnDuttyRule extends AbstractRule implements HosRule{

	
	
	private static final long serialVersionUID = 1L;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat dfDay = new SimpleDateFormat("yyyyMMdd");
	boolean isOfforSleep = false;
	boolean checkViolationNow = false;
	boolean isLastEvent = false;
	boolean teamDriver = false;

	/**
	 * Remaining-time counters are in the unit returned by HosDateUtil.elapsed, treated as seconds
	 * (multiplied by 1000 for milliseconds), and may go negative once a limit is passed.
	 */
	private int timeWorkShiftLeft = 18*HOUR; // 18h
	private int timeWorkShiftSplitResetLeft = 16*HOUR; // 16h
	private int timeDrivingLeft = 15*HOUR; //15h
	private int timeOnDutyLeft = 15*HOUR; //15h
	private int resetTime = 8*HOUR; 
	/**
	 * Shortest sleeper-berth stay that counts as a split; becomes 4h for team drivers in the
	 * constructor.
	 */
	private int minSleepBerthTime = 2*HOUR;
	private Date dateStartWorkWindow = null;
	private int consecTimeOff = 0;
	private int consecTimeSb = 0;
	/**
	 * The two retained sleeper-berth split lengths; zero means the slot is empty, and their sum
	 * reaching 8h triggers a split restart.
	 */
	private Integer split1_sbTime = 0;
	private Integer split2_sbTime = 0;
	private Date split1_sbDate = null;
	private Date split2_sbDate = null;
	//Clock Breaks
	private int cBreak_consecOff = 0;
	private int cBreak_consecSb = 0;
	
	private DisplayClockBreak cBreak_display = null;
	
	
	public T60NOnDuttyRule(int startingTime, boolean teamDriver, DisplayClockBreak cBreak_display){
		//Clean Splits
		CaDeadline deadline = new CaDeadline();
		deadline.cleanSplitTime();
		this.startingTime = startingTime;
		this.teamDriver = teamDriver;
		this.cBreak_display = cBreak_display;
		
		if(teamDriver){
			this.minSleepBerthTime = 4*HOUR;
		}
	}
 

	/**
	 * The first record only anchors previous and startDate, so no time is charged until a second
	 * record arrives.
	 */
	@Override
	public void run(Record record) {
		
		if(previous == null){
			//first run
			previous = record;
			startDate = HosDateUtil.getStartDate(record.getDatetimeOccurrence(),startingTime);
			Date startDate = this.startDate;
			DutyStatus status = record.getDutyStatus();
		}else{		
			calculateCycleTime(previous.getDatetimeOccurrence(), previous.getDutyStatus(), 
					record.getDatetimeOccurrence(), record.getDutyStatus(), record, false);
		}
	}
	
	/**
	 * Charges elapsed time from date to dateNext according to status, the status that was in force
	 * over that interval; forceSplit closes a sleeper-berth stay even when the next status is
	 * still sleeper berth.
	 */
	private void calculateCycleTime(Date date, DutyStatus status, Date dateNext, DutyStatus statusNext, Record record, boolean forceSplit){
		
		int elapsed = HosDateUtil.elapsed(date, dateNext);
		
		switch (status) {
			case DRIVING:
				timeDrivingLeft -= elapsed;
				timeOnDutyLeft -= elapsed;	
				
				timeWorkShiftLeft -= elapsed;	
				timeWorkShiftSplitResetLeft -= elapsed;	
				// Any work breaks both consecutive-rest streaks, so rest before and after it never
				// adds up toward a restart.
				consecTimeSb = 0;
				consecTimeOff = 0;
				// Runs at the end of every driving or on-duty interval, turning the rest counted
				// since the last work into split-break data and then clearing it.
				buildSBSplitBreakClock();
				break;
			case ON_DUTY_NOT_DRIVING:
				timeOnDutyLeft -= elapsed;
				
				timeWorkShiftLeft -= elapsed;	
				timeWorkShiftSplitResetLeft -= elapsed;	
				consecTimeSb = 0;
				consecTimeOff = 0;
				buildSBSplitBreakClock();
				break;
			case OFF_DUTY:
					timeWorkShiftLeft -= elapsed;						
					timeWorkShiftSplitResetLeft -= elapsed;									
					consecTimeSb = 0;
					// Off-duty still consumes the shift and split-reset windows but extends the
					// consecutive off streak.
					consecTimeOff += elapsed;
					
					//Clock Breaks
					cBreak_consecOff += elapsed;
					
				break;
			case SLEEPER_BERTH:
				
				// Sleeper time consumes only the work shift here; the split-reset window is
				// charged below only for stays too short to count.
				timeWorkShiftLeft -= elapsed;
				
				consecTimeSb += elapsed;
				
				// A stay is judged once, when it ends, so consecutive sleeper records are summed
				// first. Example: with a 2h minimum, a 1.5h stay is charged to split reset, while
				// a 3h stay becomes a split.
				if(forceSplit || !statusNext.equals(DutyStatus.SLEEPER_BERTH)){
					if(consecTimeSb < minSleepBerthTime){
						timeWorkShiftSplitResetLeft -= consecTimeSb;
					}else{
						buildSBSplits(consecTimeSb, date);
					}
				}
				
				//Clock Breaks
				cBreak_consecSb += elapsed;
				// Sleeper time does not continue an off-duty streak, so mixing off and sleeper
				// time never reaches the 8h off restart.
				consecTimeOff = 0;
				
				break;
	
			default:
				break;
		}
				
		// Restarts are checked before violations, so a restart in this interval refills the clocks
		// before they are tested.
		checkRestarts(status, date, dateNext, false);
		checkViolations(date, status, dateNext, statusNext, record);	
		this.previous = record;
	}
 
	/**
	 * Refills every clock and empties both splits; the new work window starts at the end of the
	 * resting interval.
	 */
	private void restart(Date dateRestart){
		timeWorkShiftLeft = 18*HOUR;
		timeWorkShiftSplitResetLeft = 16*HOUR;
		timeDrivingLeft = 15*HOUR;
		timeOnDutyLeft = 15*HOUR;
		
		split1_sbTime = 0;
		split2_sbTime = 0;
		split1_sbDate = null;
		split2_sbDate = null;
		
		this.dateStartWorkWindow = dateRestart;
		
		// During summarize the final, possibly incomplete interval must not wipe the shared split
		// data or the break counters that summarizeBreak still reads.
		if(!isLastEvent){
			restartSplit();
			//Clock Breaks
			cBreak_consecOff = 0;
			cBreak_consecSb = 0;
		}
		
	}
	
	/**
	 * Stores a finished sleeper stay in one of two slots, replacing a slot when both are full.
	 */
	public void buildSBSplits(int secondsSbCycle, Date dateSB){
		
		// Team drivers count at most minSleepBerthTime per stay; the excess is charged to the
		// split-reset window. Example: 6h with a 4h minimum charges 2h and stores 4h.
		if(secondsSbCycle > minSleepBerthTime && teamDriver){
			if(!isLastEvent){
				timeWorkShiftSplitResetLeft -= secondsSbCycle-minSleepBerthTime;
			}
			secondsSbCycle = minSleepBerthTime;
		}
		
		// Splits are kept only while the 16h split-reset window has time left; otherwise both are
		// discarded.
		if(timeWorkShiftSplitResetLeft >= 0){
			if(split1_sbTime == 0){
				split1_sbTime = secondsSbCycle;
				split1_sbDate = dateSB;
			}else if(split2_sbTime == 0){
				split2_sbTime = secondsSbCycle;
				split2_sbDate = dateSB;
			}else{
				// When the stored pair already reaches 8h, only the second slot is replaced.
				if(split1_sbTime+split2_sbTime >= 8*HOUR){
					
					split2_sbTime = secondsSbCycle;
					split2_sbDate = dateSB;
					
				}else{
					// A stay longer than both keeps the larger old split plus the new one.
					// Example: 2h, 3h, then 4h gives 3h and 4h.
					if(secondsSbCycle > split1_sbTime && secondsSbCycle > split2_sbTime){
						if(split1_sbTime < split2_sbTime){
							 split1_sbTime = split2_sbTime;
							 split1_sbDate = split2_sbDate;
						}
						split2_sbTime = secondsSbCycle;
						split2_sbDate = dateSB;
					}else if(secondsSbCycle > split1_sbTime){
						split1_sbTime = split2_sbTime;
						split1_sbDate = split2_sbDate;
					
						split2_sbTime = secondsSbCycle;
						split2_sbDate = dateSB;
					}else{
						
						// Otherwise the new stay replaces the second slot.
						split2_sbTime = secondsSbCycle;
						split2_sbDate = dateSB;
					}
				}
					
			}
		}else{
			// The split-reset window has run out, so the stored splits no longer count.
			cleanSleeperBerthSplits();	
		}
		
	}
	
	private void cleanSleeperBerthSplits(){
		split1_sbTime = 0;
		split1_sbDate = null;
		split2_sbTime = 0;
		split2_sbDate = null;
	}
	
	private Date getDateEndWorkWindow(){
		
		Date dateEndWorkWindow = null;
		
		if(dateStartWorkWindow != null){
			Calendar dateEndWorkWindowIns = Calendar.getInstance();  
			dateEndWorkWindowIns.setTime(dateStartWorkWindow);
			dateEndWorkWindowIns.add(Calendar.HOUR, 24); 
			dateEndWorkWindow = dateEndWorkWindowIns.getTime();
		}
		
		return dateEndWorkWindow;
	}
	
	
	private void checkViolations(Date date, DutyStatus status, Date dateNext, DutyStatus statusNext, Record record){
		int elapsed = HosDateUtil.elapsed(date, dateNext);
		if(status.equals(DutyStatus.DRIVING) ){
			
			
			if(timeWorkShiftLeft < 0){
				Date datePL = null;
				if((timeWorkShiftLeft+elapsed) > 0){
					// The limit ran out inside this interval, so the violation is dated when the
					// clock crossed zero. Example: elapsed 3600 and counter -1200 gives dateNext
					// minus 1200 seconds; otherwise it is dated at the interval start.
					datePL = new Date(dateNext.getTime() + (timeWorkShiftLeft*1000) );// Colocar Time em millisegundos  
				}else{
					datePL = new Date(dateNext.getTime() - (elapsed*1000) );
				}
				violations.add(new ViolationData(Violation.DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N, datePL));
			}
			
			if(timeDrivingLeft < 0){
				Date datePL = null;
				if((timeDrivingLeft+elapsed) > 0){
					datePL = new Date(dateNext.getTime() + (timeDrivingLeft*1000) );// Colocar Time em millisegundos  
				}else{
					datePL = new Date(dateNext.getTime() - (elapsed*1000) );
				}
				violations.add(new ViolationData(Violation.DRIVING_MORE_THAN_15H_VIOLATION_60N, datePL));
			}else if (timeOnDutyLeft < 0){
				Date datePL = null;
				if((timeOnDutyLeft+elapsed) > 0){
					datePL = new Date(dateNext.getTime() + (timeOnDutyLeft*1000) );// Colocar Time em millisegundos  
				}else{
					datePL = new Date(dateNext.getTime() - (elapsed*1000) );
				}
				violations.add(new ViolationData(Violation.DRIVING_AFTER_ON_DUTY_15H_VIOLATION_60N, datePL));
			}
		}
	}
	
	private void restartSplit(){	
		T60NOnDuttyRuleMember.cleanSplitSB();
	}
	
	/**
	 * Estimates when the rest period began by counting cBreak_consecSb seconds back from the
	 * previous record's time.
	 */
	private Date getDateOccurrenceSBBegin(){
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(previous.getDatetimeOccurrence());
		cal.setTimeInMillis(cal.getTimeInMillis() - (cBreak_consecSb * 1000));
		return cal.getTime();
	}
	
	/**
	 * Only rest between the minimum and 8h is recorded as a split; 8h or more, or an exhausted
	 * split-reset window, clears the shared split data.
	 */
	private void buildSBSplitBreakClock(){
		if(timeWorkShiftSplitResetLeft >= 0){
			
			if(teamDriver){
				//Found a break follow the rules ON,FOD/SB 8H or SB 2H/OFF 8H
				if(cBreak_consecSb >= minSleepBerthTime && cBreak_consecSb < 8*HOUR){
					// Team drivers record the capped minimum length, not the full stay.
					T60NOnDuttyRuleMember.setSplitBreakTimeSB(minSleepBerthTime, getDateOccurrenceSBBegin());
				}
				if(cBreak_consecSb >= 8*HOUR){
					
					T60NOnDuttyRuleMember.cleanSplitSB();
				}
			}else{		
				if(cBreak_consecSb >= 2*HOUR && cBreak_consecSb < 8*HOUR){
					//Found a break follow the rules ON,FOD/SB 8H or SB 2H/OFF 8H
					T60NOnDuttyRuleMember.setSplitBreakTimeSB(cBreak_consecSb, getDateOccurrenceSBBegin());
				}
				if(cBreak_consecSb >= 8*HOUR){
					
					T60NOnDuttyRuleMember.cleanSplitSB();
				}
			}
		}else{
			
			T60NOnDuttyRuleMember.cleanSplitSB();
		}
		
		// Clearing here ensures each rest period is reported once.
		cBreak_consecSb = 0;
		cBreak_consecOff = 0;
	}
	
	/**
	 * Both restart kinds are dated at dateNext, the end of the resting interval.
	 */
	private void checkRestarts(DutyStatus status, Date date, Date dateNext, Boolean setDateEndWorkWindow){
		/*
		 * 8 consecutive hours in SB, SB splits adding up to 8 hours,
		 * or 8 consecutive hours OFF trigger a restart.
		 */
		if(status.equals(DutyStatus.SLEEPER_BERTH)){
			
			// Time still needed from splits, floored at zero. Example: splits of 3h and 5h give
			// zero, so a split restart fires.
			int split8H = (8*HOUR) - (split1_sbTime + split2_sbTime); 
			split8H = split8H <= 0 ? 0 : split8H;
			
			// All callers in this class pass false, so this subtraction is skipped.
			if(setDateEndWorkWindow){
				split8H -= consecTimeSb;
			}
			
			
			if(consecTimeSb >= resetTime){
				
				resets.add(new RestartData(Restart.SLEEPER_BERTH_8H_CONSECUTIVE_REST_18H_RESTART_60N, dateNext));
				restart(dateNext);
				
			}else if(split8H <= 0){
				resets.add(new RestartData(Restart.SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N, dateNext));
				restart(dateNext);
			}
		}
		
		if(status.equals(DutyStatus.OFF_DUTY)){
			
			if(consecTimeOff >= resetTime){
				resets.add(new RestartData(Restart.CONSECUTIVE_8H_CONSECUTIVE_REST_IN_SPLIT_18H_RESTART_60N, dateNext));
				restart(dateNext);
			}
		}
		
	}
	
	/**
	 * Throws IllegalArgumentException unless run has been called at least once.
	 */
	@Override
	public Map<Clock, ClockData> summarize(Date date) {
			
		if(previous == null){
			throw new IllegalArgumentException("There must be a previous event.");
		}
		
		Date datePrevious = previous.getDatetimeOccurrence();
				
		DutyStatus status = previous.getDutyStatus();
		Record record = new Record(date, status);
		// These flags are never cleared in this class, so later run calls keep last-event
		// behaviour.
		checkViolationNow = true;
		isLastEvent = true;
		// Closes the open interval at date with the same status, replacing previous with a
		// synthetic record, so calling summarize mutates the rule.
		calculateCycleTime(datePrevious, status, date, status, record, true);		 
		
		return getFinalClockTime();
	}
 
	/**
	 * Negative counters are reported as zero, each paired with its full limit and related
	 * violation.
	 */
	private Map<Clock, ClockData> getFinalClockTime(){
		Map<Clock, ClockData> finalClockTime = new HashMap<Clock, ClockData>();
		
		finalClockTime.put(Clock.CA_60N_ON_DUTY_LEFT, new ClockData(Clock.CA_60N_ON_DUTY_LEFT, timeOnDutyLeft > 0?timeOnDutyLeft:0, (15*HOUR), Violation.DRIVING_AFTER_ON_DUTY_15H_VIOLATION_60N));
		
		finalClockTime.put(Clock.CA_60N_DRIVE_LEFT, new ClockData(Clock.CA_60N_DRIVE_LEFT, timeDrivingLeft > 0?timeDrivingLeft:0, (15*HOUR), Violation.DRIVING_MORE_THAN_15H_VIOLATION_60N));
		
		finalClockTime.put(Clock.CA_60N_WORK_SHIFT_LEFT, new ClockData(Clock.CA_60N_WORK_SHIFT_LEFT, timeWorkShiftLeft > 0?timeWorkShiftLeft:0, (18*HOUR), Violation.DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N));
		
		return finalClockTime;
	}
	
	public Date getStartDate(){
		return startDate;
	}
	
	public boolean isTeamDriver(){
		return teamDriver;
	}
	
	public void setTeamDriver(boolean teamDriver){
		this.teamDriver = teamDriver;
	}
	
	
	//clock break
	@Override
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date date) {
		// Break counters reflect the last processed interval, so calling summarize first brings
		// them up to date.
		Map<ClockBreak, ClockBreakData> finalClockBreakTime = new HashMap<ClockBreak, ClockBreakData>();
		
		//OFFDUTY
		if(previous != null && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())){
			// Off time still needed for the 8h restart; the same value is published under both the
			// solo and team keys.
			long leftOff = (resetTime) - cBreak_consecOff; 
			finalClockBreakTime.put(ClockBreak.CA_BREAK_OFF_60N, 
					new ClockBreakData(ClockBreak.CA_BREAK_OFF_60N, leftOff >= 0?leftOff:0,
							Restart.CONSECUTIVE_8H_CONSECUTIVE_REST_IN_SPLIT_18H_RESTART_60N));
			
			finalClockBreakTime.put(ClockBreak.CA_BREAK_OFF_60N_TEAM, 
					new ClockBreakData(ClockBreak.CA_BREAK_OFF_60N_TEAM, leftOff >= 0?leftOff:0,
							Restart.CONSECUTIVE_8H_CONSECUTIVE_REST_IN_SPLIT_18H_RESTART_60N));
		}
		
		//SLEEPERBERTH
		if(previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){
			long leftSb = (resetTime) - cBreak_consecSb; 
			finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N, 
					new ClockBreakData(ClockBreak.CA_BREAK_SB_60N, leftSb >= 0?leftSb:0,
							Restart.SLEEPER_BERTH_8H_CONSECUTIVE_REST_18H_RESTART_60N));
			
			finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N_TEAM, 
					new ClockBreakData(ClockBreak.CA_BREAK_SB_60N_TEAM, leftSb >= 0?leftSb:0,
							Restart.SLEEPER_BERTH_8H_CONSECUTIVE_REST_18H_RESTART_60N));
		}
		
		
		// SB SPLIT - SPLIT/DISPLAY
		if(cBreak_display != null && cBreak_display.getType() != null && DisplayType.SPLIT.equals(cBreak_display.getType())){
			
			// This branch reads previous without a null check, so a record must have been run
			// first.
			T60NOnDuttyRuleMember.verifyLastEventSB(previous.getDatetimeOccurrence(), cBreak_consecSb);
				
			//display time, falling back to the time left from the splits
			int displayLeft = cBreak_display != null && cBreak_display.getTimeSeconds() != null?cBreak_display.getTimeSeconds():T60NOnDuttyRuleMember.getLeftTimeFromSplitsSB();	
			// A display time from cBreak_display takes precedence over the split time for the
			// display value only.
			int splitLeft = T60NOnDuttyRuleMember.getLeftTimeFromSplitsSB();		
				
			//INTERNAL COUNTERS(SPLIT ONLY)
			if(previous != null && DutyStatus.SLEEPER_BERTH.equals(previous.getDutyStatus())){
				
				// While still in sleeper berth, the ongoing stay is subtracted from both values.
				// Example: display 2h and 30 minutes of sleeper time leave 1.5h.
				if(cBreak_consecSb >= resetTime){
					T60NOnDuttyRuleMember.cleanSplitSB();
					displayLeft = 0;
					splitLeft = 0;
				}else if(cBreak_consecSb >= displayLeft){
					displayLeft = 0;
					splitLeft -= cBreak_consecSb;
				}else{
					displayLeft -= cBreak_consecSb;
					splitLeft -= cBreak_consecSb;
				}
			} 
			
			finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H,
					new ClockBreakData(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H, 
							splitLeft < 0?0:splitLeft,
									Restart.SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N));
			
			finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY,
					new ClockBreakData(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY, 
							displayLeft < 0?0:displayLeft,
									Restart.SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N));
			
			// Team keys repeat the same computed values.
			if(teamDriver){
				finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H, 
						new ClockBreakData(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H, 
								splitLeft < 0?0:splitLeft,
										  Restart.SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N));
				
				finalClockBreakTime.put(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY,
						new ClockBreakData(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY, 
								displayLeft >= 0 ?displayLeft:0,
										Restart.SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N));
				 
			}
		}
		return finalClockBreakTime;
	}

}
