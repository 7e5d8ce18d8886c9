package com.pellenex.eld.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Tracks the 14-hour window, 11 hours of driving inside it and 8 hours driving without a 30-minute
 * break, including the split sleeper berth case.
 */
public class ForteenElevenHourRule implements Rule {

	private static final long  HALF_HOUR = 1800000L;
	private static final long  HOUR = 3600000L;

	// input
	private Date previousDate, currentDate;
	private DutyStatus previousDutyStatus, currentDutyStatus;

	private Date windowStart = null;

	// output
	List<ViolationData> violationList = null;
	List<RestartData> resetList = null;

	// elements
	long totWindow = 0; // online

	/**
	 * Consecutive off-duty plus sleeper berth; 30 minutes clears the break counter and 10 hours is
	 * a full reset.
	 */
	long mixConsecSBnOFF = 0;
	boolean basicReset = false;

	/**
	 * Consecutive sleeper berth only; 8 hours of it counts as one half of a split.
	 */
	long consecSB = 0;
	boolean first8hSB = false;
	/**
	 * Sleeper berth time taken out of the 14-hour window; while it exceeds the window it is
	 * ignored.
	 */
	long accMin8hSB = 0; // online
	Date first8hSBDate;
	long sbAndOff = 0;

	boolean splittingMode = false;

	Date min2hSbOffDate;

	long timeSinceLast30mOff = 0;

	long totDriving = 0; // used for 11 hours driving

	// -----------------------------------structures

	private SortedMap<Long, Long> drivingTime = new TreeMap<Long, Long>(); // time,duration

	// -----------------------------------record process

	@Override
	public void applyRecord(Record record) {
		// reset violations/reset
		violationList = new ArrayList<ViolationData>();
		resetList = new ArrayList<RestartData>();


		// current becomes previous
		previousDate = currentDate;
		previousDutyStatus = currentDutyStatus;

		// take new record elements
		currentDate = record.getDatetimeOccurrence();
		currentDutyStatus = record.getDutyStatus();

		// init values
		if(previousDate==null){
			// The first record only opens the window; nothing is counted until a second record
			// gives a period.
			windowStart = record.getDatetimeOccurrence();
			return;
		}
		
		// calculate elapsed
		long diff = currentDate.getTime() - previousDate.getTime();

		// put data for elapsed record period
		switch (previousDutyStatus) {
		case DRIVING:
			mixConsecSBnOFF = 0; // online
			consecSB = 0;

			totDriving += diff;
			totWindow += diff;
			// A second period starting at the same millisecond replaces the earlier entry.
			drivingTime.put(previousDate.getTime(), diff);

			break;

		case ON_DUTY_NOT_DRIVING:
			mixConsecSBnOFF = 0; // online
			consecSB = 0;

			totWindow += diff;
			break;
		case OFF_DUTY:
			mixConsecSBnOFF += diff;
			consecSB = 0;
			sbAndOff += diff;
			// Off time counts toward the window only once the window holds some on-duty time.
			if(totWindow!=0)
				totWindow += diff;
			break;
		case SLEEPER_BERTH:
			mixConsecSBnOFF += diff;
			consecSB += diff;
			
			sbAndOff += diff;
			if(totWindow!=0)
				totWindow += diff;

			break;
		}
		
		timeSinceLast30mOff += diff;

		// a half hour break restarts the 8 hours driving counter
		if (mixConsecSBnOFF >= 30*60*1000) { // half hour
			timeSinceLast30mOff = 0;
			// Ordinals above 1 are taken as the resting statuses; the restart is reported only
			// while the current record is still resting.
			if(record.getDutyStatus().ordinal()>1){
				RestartData d = new RestartData(Restart.OFF_30_MINUTES_RESTART,record.getDatetimeOccurrence());
				resetList.add(d);
			}
		}

		// DETECT BASIC RESET
		if (mixConsecSBnOFF >= 10*60*60*1000) // 10hours
			basicReset = true; // apply reset with all elements to 0
		// DETECT 8hours RESET
		else {
			// 8 hours reset
			if (consecSB >= 8*60*60*1000) { // this is 8hours of real consecutive
											// SB only
				accMin8hSB += consecSB;
				if (first8hSB == true) {
					// second period: set outcome as "splitting" instead of reset
					splittingMode = true;
					min2hSbOffDate = currentDate;
				} else {
					
					//remember the first 8h sleeper berth period
					first8hSB = true;
					first8hSBDate = currentDate;
				}
				// reset this parcial
				consecSB = 0;
				sbAndOff = 0;

			} else if (mixConsecSBnOFF >= 2 * 60 * 60 * 1000 && currentDutyStatus.ordinal()>1) { // 2 hours min consecutive OFF/SB
				splittingMode = true;
				min2hSbOffDate = currentDate;
				consecSB = 0;
				sbAndOff = 0;
			}

		}

		// DO FINALLY reset conditions actions
		if (basicReset) {
			totWindow = 0; // online
			mixConsecSBnOFF = 0;
			consecSB = 0;
			first8hSB = false;
			accMin8hSB = 0; // online
			first8hSBDate = null;
			sbAndOff = 0;
			splittingMode = false;

			min2hSbOffDate = null;

			timeSinceLast30mOff = 0;

			totDriving = 0; // used for 11 hours driving
			drivingTime.clear(); // online

			windowStart = currentDate;
			
			// While the driver is back on duty the flag stays set, so the reset is repeated on the
			// next record.
			if(record.getDutyStatus().ordinal()>1){
				RestartData d = new RestartData(Restart.DRIVING_WINDOW_BASIC_RESTART,currentDate);
				resetList.add(d);
				basicReset = false;
			}
				

		} else if (first8hSB && splittingMode) {
			// split sleeper berth: move the window start to the current record

			// the 8h sleeper berth period ended after the shorter break
			if (first8hSBDate.getTime() > min2hSbOffDate.getTime()) {
				windowStart = record.getDatetimeOccurrence();
				
				if(record.getDutyStatus().ordinal()>1){
					accMin8hSB = 0;
					sbAndOff = 0;
	
					splittingMode = false;
	
					min2hSbOffDate = null;
	
					first8hSB = false;
					first8hSBDate = null;
					
					RestartData d = new RestartData(Restart.DRIVING_WINDOW_CONTROL_POINT_RESTART,record.getDatetimeOccurrence());
					resetList.add(d);
				}

			} else {
				// the shorter break ended after the 8h sleeper berth period
				windowStart = record.getDatetimeOccurrence();
				
				if(record.getDutyStatus().ordinal()>1){

					accMin8hSB = 0;
	
					splittingMode = false;
	
					consecSB = 0;
					first8hSB = false;
					first8hSBDate = null;
					
					RestartData d = new RestartData(Restart.DRIVING_WINDOW_CONTROL_POINT_RESTART,record.getDatetimeOccurrence());
					resetList.add(d);
				}


			}
			//always reset reach counter
			timeSinceLast30mOff = 0;
			
		}
		
		
		
		//recompute total driving and window inside the current window
		totDriving=sumDrivingTimeInsideWindow(windowStart);
		// The window is always recomputed from windowStart, which overrides the running totals
		// above.
		totWindow=currentDate.getTime()-windowStart.getTime();
		long _1Wmin8h = totWindow;
		// Example: a 16h window with 8h of sleeper berth counts as 8h toward the 14-hour limit.
		if (totWindow>= accMin8hSB) _1Wmin8h -= accMin8hSB;
		
		// detect violations
		switch (previousDutyStatus) {
		case DRIVING:
			if (Long.compare(_1Wmin8h,(14*60*60*1000))>0) {
				Date au = new Date();
				// already over the limit before this period, set previous date as occurrence
				if (Long.compare(_1Wmin8h-diff,(14*60*60*1000))>0)
					au.setTime(previousDate.getTime());
				// limit crossed during this period, calculate the crossing time
				else
					au.setTime(currentDate.getTime()
							- (_1Wmin8h - (14*60*60*1000)));


				ViolationData d = new ViolationData(
						Violation.DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION, au);
				violationList.add(d);
			}
			
			if (Long.compare(timeSinceLast30mOff,(8*60*60*1000))>0) {
				Date au = new Date();
				// already over the limit before this period, set previous date as occurrence
				if (Long.compare(timeSinceLast30mOff-diff,(8*60*60*1000))>0)
					au.setTime(previousDate.getTime());
				// limit crossed during this period, calculate the crossing time
				else
					au.setTime(currentDate.getTime()
							- (timeSinceLast30mOff - (8*60*60*1000)));

				ViolationData d = new ViolationData(Violation.DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION, au);
				violationList.add(d);
			}
			
			
			if(Long.compare(totDriving,( 11*60*60*1000))>0){
				Date au = new Date();
				if(Long.compare(totDriving-diff,(11*60*60*1000))>0)
					au.setTime(previousDate.getTime());
				else au.setTime(currentDate.getTime()-(totDriving-(11*60*60*1000)));

				ViolationData d = new ViolationData(Violation.DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION,au);
				violationList.add(d);
			}

			break;
		}
		
	}
	
	
	
	
	//brings the totalDrivingTime in the actual window
	//perform some cleanup to periods outside of current window
	private long sumDrivingTimeInsideWindow(Date newWindowStart) {
		
		long total = 0;
		
		//purge log
		Iterator<Map.Entry<Long, Long>> iter = drivingTime.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long,Long> entry = iter.next();
		    // Periods ending before the window are removed for good, so moving the window back
		    // cannot bring them back.
		    if(entry.getKey()+entry.getValue() < newWindowStart.getTime()){
		    	iter.remove();
		    }
		    //count only the part of the period inside the window
		    else{
		    	// Example: a 3h drive starting 1h before the window start counts as 2h.
		    	if(entry.getKey()<newWindowStart.getTime()) total += entry.getValue()-(newWindowStart.getTime()-entry.getKey());
		    	else total += entry.getValue();
		    }
		}

		return total;
	}
	
	//------------------------------------------------------------------

	@Override
	public void updateViolationList(List<ViolationData> violationList) {
		violationList.addAll(this.violationList);
	}

	@Override
	public void updateResetList(List<RestartData> restartList) {
		restartList.addAll(this.resetList);
	}

	@Override
	public void updateDeadline(Deadline deadline) {
		
		// Uses the window as of the last applied record, not the present time.
		long windowF = totWindow;
		long windowT = 14*60*60*1000;
		long _1Wmin8h = windowF;
		if(windowF>= accMin8hSB) _1Wmin8h-=accMin8hSB;

		if(windowT-_1Wmin8h>0) deadline.getClockMap().put(Clock.US_ON_DUTY_14H,new ClockData(Clock.US_ON_DUTY_14H,(windowT-_1Wmin8h)/1000));
		else deadline.getClockMap().put(Clock.US_ON_DUTY_14H,new ClockData(Clock.US_ON_DUTY_14H,0));
		
		if(8*60*60*1000-timeSinceLast30mOff > 0) deadline.getClockMap().put(Clock.US_DRIVE_8H,new ClockData(Clock.US_DRIVE_8H,((8*60*60*1000)-timeSinceLast30mOff)/1000));
		else deadline.getClockMap().put(Clock.US_DRIVE_8H,new ClockData(Clock.US_DRIVE_8H,0));
		
		if(11*60*60*1000-totDriving > 0)deadline.getClockMap().put(Clock.US_DRIVE_11H,new ClockData(Clock.US_DRIVE_11H,(11*60*60*1000-totDriving)/1000));
		else deadline.getClockMap().put(Clock.US_DRIVE_11H,new ClockData(Clock.US_DRIVE_11H,0));

	}

}
