package com.pellenex.eld.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tracks the passenger 15-hour on-duty and 10-hour driving totals from a stream of records applied
 * one at a time; each record closes the period opened by the one before it.
 */
public class FifteenTenHourRule implements Rule {
	
	//input
	private Date previousDate, currentDate;
	private DutyStatus previousDutyStatus, currentDutyStatus;

	//output
	List<ViolationData> lastRecordRuleViolations = null;
	List<RestartData> lastRecordRuleResets = null;
	
	//elements
	long sleeperBerthOffDutyBasicReset = 0;//online
	boolean basicReset = false;
	
	/**
	 * Driving and on-duty-not-driving both count toward 15 hours; only driving counts toward 10
	 * hours.
	 */
	long totalFifteenAccumulated = 0;//online
	long totalTenAccumulated = 0;//online
	
	@Override
	public void applyRecord(Record record) {
		//reset violations/reset
		lastRecordRuleViolations = new ArrayList<ViolationData>();
		lastRecordRuleResets = new ArrayList<RestartData>();
		
		//current becomes previous
		previousDate = currentDate;
		previousDutyStatus = currentDutyStatus;
		
		//take new record elements
		currentDate = record.getDatetimeOccurrence();
		currentDutyStatus = record.getDutyStatus();
		
		//diff is not needed if this is the first record we apply...base condition
		/*
		 * The order of records is not checked at this point.
		 */
		if(previousDate!=null && previousDutyStatus!=null){
			// The period belongs to the previous status; a record earlier than the one before
			// gives a negative diff, which lowers the totals.
			long diff = currentDate.getTime() - (previousDate.getTime());
			
			//process previous and online reset elements
			switch(previousDutyStatus){
				case DRIVING:{
					// Any on-duty period breaks the off-duty run, so shorter rests never add up to
					// a reset.
					sleeperBerthOffDutyBasicReset = 0;
					totalFifteenAccumulated += diff;
					totalTenAccumulated += diff;
					break;
				}
				case ON_DUTY_NOT_DRIVING:{
					sleeperBerthOffDutyBasicReset = 0;
					totalFifteenAccumulated += diff;
					break;
				}
				case SLEEPER_BERTH: {
					sleeperBerthOffDutyBasicReset += diff;
					break;
				}
				case OFF_DUTY:{
					sleeperBerthOffDutyBasicReset += diff;
					break;
				}
			}
		
			//8 hours of off duty / sleeper berth make a basic reset
			if(sleeperBerthOffDutyBasicReset >= 8*3600*1000) basicReset = true;
			
			//passenger reset: clear the accumulated counters
			if(basicReset){
				
				// The reset is dated at the current record, which is where the 8-hour rest ends.
				totalFifteenAccumulated = 0;
				totalTenAccumulated = 0;
				
				//reset basic
				sleeperBerthOffDutyBasicReset = 0;
				basicReset = false;
				
				//set last record as reset date
				RestartData d = new RestartData(Restart.DRIVING_PASSENGER_RESTART,currentDate);
				lastRecordRuleResets.add(d);
			}
			
			//apply violation rules
			switch(previousDutyStatus){
				case DRIVING:{
					
					//precondition
					if(totalFifteenAccumulated > 15*3600*1000){
						// Example: 14h before plus a 2h drive gives 16h, so the limit was crossed
						// 1h before currentDate.
						Date au = new Date();
						//already over the limit before this period, set previous date as occurrence
						if(totalFifteenAccumulated - diff > 15*3600*1000)
							au.setTime(previousDate.getTime());
						//limit crossed during this period, calculate the crossing time
						else au.setTime(currentDate.getTime()-(totalFifteenAccumulated-15*3600*1000));
						
						ViolationData d = new ViolationData(Violation.DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION,au);
						lastRecordRuleViolations.add(d);
					}
					if(totalTenAccumulated > 10*3600*1000){
						Date au = new Date();
						if(totalTenAccumulated - diff > 10*3600*1000)
							au.setTime(previousDate.getTime());
						else au.setTime(currentDate.getTime()-(totalTenAccumulated-10*3600*1000));
						ViolationData d = new ViolationData(Violation.DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION,au);
						lastRecordRuleViolations.add(d);
					}
					break;
				}
				case SLEEPER_BERTH:{
					break;
				}
				case ON_DUTY_NOT_DRIVING:{
					break;
				}
				case OFF_DUTY:{
					break;
				}
			}
		}
	}
	
	@Override
	public void updateViolationList(List<ViolationData> violationList) {
		violationList.addAll(lastRecordRuleViolations);
	}
	

	@Override
	public void updateResetList(List<RestartData> restartList) {
		restartList.addAll(lastRecordRuleResets);
	}
	
	@Override
	public void updateDeadline(Deadline deadline) {

		// Remaining time is reported in seconds and floored at 0, so an exceeded limit shows 0
		// rather than a negative value.
		if(15*3600*1000-totalFifteenAccumulated > 0) deadline.getClockMap().put(Clock.US_PASSENGER_ON_DUTY_15H,new ClockData(Clock.US_PASSENGER_ON_DUTY_15H,(15*3600*1000-totalFifteenAccumulated)/1000));
		else deadline.getClockMap().put(Clock.US_PASSENGER_ON_DUTY_15H,new ClockData(Clock.US_PASSENGER_ON_DUTY_15H,0));
		
		if(10*3600*1000-totalTenAccumulated > 0) deadline.getClockMap().put(Clock.US_PASSENGER_DRIVE_10H,new ClockData(Clock.US_PASSENGER_DRIVE_10H,(10*3600*1000-totalTenAccumulated)/1000));
		else deadline.getClockMap().put(Clock.US_PASSENGER_DRIVE_10H,new ClockData(Clock.US_PASSENGER_DRIVE_10H,0));
	}

	
}
