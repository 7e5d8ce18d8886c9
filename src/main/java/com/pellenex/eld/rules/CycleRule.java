/*
 * Tracks on-duty time over a rolling US cycle, 60 hours across 7 days or 70 across 8, from
 * duty-status records passed to applyRecord in time order. Each call credits the interval since
 * the previous record, under the previous record's status, to per-day buckets, clears them after
 * 34 hours of continuous rest, and computes the seconds left and any driving violation. The update
 * methods then copy that last call's results into the caller's lists and deadline, so they must
 * follow applyRecord; before the first call the result lists are null.
 */
package com.pellenex.eld.rules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class CycleRule implements Rule {

	/**
	 * Keys are the start millis of each day window in the cycle, values the on-duty milliseconds
	 * credited to that day; the TreeMap keeps them in time order.
	 */
	private SortedMap<Long, Long> accumulated;
	private Date currentDate;
	private DutyStatus currentDutyStatus;
	private Date previousDate;
	private DutyStatus previousDutyStatus;
  /**
   * Milliseconds of off-duty or sleeper-berth time since the last driving or on-duty interval,
   * carried across calls.
   */
  private long thirtyFourRestartSum = 0;


	List<ViolationData> lastRecordRuleViolations = null;
	List<RestartData> lastRecordRuleResets = null;
	/**
	 * The seconds left in the cycle, which updateDeadline publishes.
	 */
	private long cycleSecondsLeft = 0;

	/**
	 * Offset in seconds from UTC midnight at which each day window begins.
	 */
	private int startingTimeSeconds = 0;

  private boolean enforce1AM5AM = false;

	private Cycle cycle;
	
	/**
	 * The switch rejects the Canadian cycles, so a constructed rule is always a US one.
	 */
	public CycleRule(Cycle cycle, int startingTime){
		this.cycle = cycle;
		this.startingTimeSeconds = startingTime;
		switch (cycle) {
			case C60H7DAYS:
          break;
			case C70H8DAYS:
				break;
			default:
				throw new IllegalArgumentException("Only USA Cycle allowed!");
		}
	}

	private Calendar getCalendarInstance(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		return calendar;
	}

	@Override
	public void applyRecord(Record record) {

		Date originalDate = record.getDatetimeOccurrence();
		Calendar currentCalendar = getCalendarInstance();
		currentCalendar.setTime(originalDate);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);

		Date startDayTime = currentCalendar.getTime();
		
		Date startWindowTime;
		
		// Records before the day's starting time belong to the window that began on the previous day
		if ((originalDate.getTime() - startDayTime.getTime()) < (startingTimeSeconds*1000) ){
			// Example: with startingTimeSeconds 3600, a record at 00:30 UTC on day D falls in the
			// window starting on D-1 at 01:00, while one at 02:00 falls in the window starting on
			// D at 01:00.
			Calendar calendar = getCalendarInstance();
			calendar.setTime(startDayTime);
			calendar.add(Calendar.HOUR_OF_DAY, -24);
			calendar.add(Calendar.SECOND, startingTimeSeconds);
			startWindowTime = calendar.getTime();
		} else {
			Calendar calendar = getCalendarInstance();
			calendar.setTime(startDayTime);
			calendar.add(Calendar.SECOND, startingTimeSeconds);
			startWindowTime = calendar.getTime();
		}



		// Created on the first record.
		if(accumulated == null){
			accumulated = new TreeMap<Long, Long>();
		}

		int daysBack;
		int rulesHours;

		switch (cycle) {
			case C60H7DAYS:
				daysBack = 6;
				rulesHours = 60;
				break;
			case C70H8DAYS:
				daysBack = 7;
				rulesHours = 70;
				break;

			default:
				throw new IllegalArgumentException("Only USA Cycle allowed!");

		}

		Iterator<Map.Entry<Long, Long>> iterator = accumulated.entrySet()
				.iterator();

		// Drops buckets older than the earliest day of the cycle, so the sum below covers only
		// daysBack+1 days.
		while (iterator.hasNext()) {
			Map.Entry<Long, Long> pair = iterator.next();

			if (pair.getKey() < startWindowTime.getTime() - daysBack * 24 * 60 * 60 * 1000) {
				iterator.remove();
			}
		}

		// Makes sure a zero bucket exists for each of the daysBack+1 windows ending with the
		// current one, for example seven for C60H7DAYS.
		for (int i = 0; i <= daysBack; i++) {
			long date = startWindowTime.getTime() - i * 24 * 60 * 60 * 1000;
			if (!accumulated.containsKey(date))
				accumulated.put(date, 0l);
		}

		// The interval being credited runs from the previous record to this one and takes the
		// previous record's status.
		previousDate = currentDate;
		previousDutyStatus = currentDutyStatus;
		currentDate = record.getDatetimeOccurrence();
		currentDutyStatus = record.getDutyStatus();
		
		lastRecordRuleViolations = new ArrayList<ViolationData>();
		lastRecordRuleResets = new ArrayList<RestartData>();
		
		cycleSecondsLeft = 0l;

		// On the first record there is no interval yet, so the full cycle is reported, for example
		// 60 h as 216000 s.
		if (previousDate == null || previousDutyStatus == null) {
			cycleSecondsLeft = ( rulesHours * 3600000 / 1000L );			
		} else {
			
			for (int i = daysBack; i >= 0; i--) {

				long lastRecordDate = previousDate.getTime();
				long currentRecordDate = currentDate.getTime();

				long activitiesStart = (startWindowTime.getTime() - i * 24 * 60 * 60 * 1000);
				long activitiesEnd = (startWindowTime.getTime() - i * 24 * 60 * 60 * 1000 + 24 * 60 * 60 * 1000);
        
				// Each day bucket receives the overlap of the interval with that day: the whole
				// day, the tail from the interval start, the head up to the interval end, or the
				// whole interval when it lies inside the day.
				switch (previousDutyStatus) {
				case DRIVING:
				case ON_DUTY_NOT_DRIVING:
					if (lastRecordDate <= activitiesStart
							&& currentRecordDate >= activitiesEnd) {
						accumulated.put(activitiesStart, accumulated.get(activitiesStart) + activitiesEnd - activitiesStart);
					} else if (lastRecordDate >= activitiesStart 
							&& lastRecordDate < activitiesEnd
							&& currentRecordDate >= activitiesEnd) {
						accumulated.put(activitiesStart, accumulated.get(activitiesStart) + activitiesEnd - lastRecordDate);
					} else if (lastRecordDate <= activitiesStart 
							&& currentRecordDate <= activitiesEnd
							&& currentRecordDate > activitiesStart) {
						accumulated.put(activitiesStart, accumulated.get(activitiesStart) + currentRecordDate - activitiesStart);
					} else if (lastRecordDate >= activitiesStart 
							&& currentRecordDate <= activitiesEnd) {
						accumulated.put(activitiesStart, accumulated.get(activitiesStart) + currentRecordDate - lastRecordDate);
					}
          // Any driving or on-duty interval breaks the continuous rest.
          thirtyFourRestartSum =0;
					break;
				case OFF_DUTY:
				case SLEEPER_BERTH:
					// Off-duty and sleeper time adds the same per-day overlaps to the rest total
					// instead of to the buckets.
					if (lastRecordDate <= activitiesStart
							&& currentRecordDate >= activitiesEnd) {
						thirtyFourRestartSum += (activitiesEnd - activitiesStart);
					} else if (lastRecordDate >= activitiesStart 
							&& lastRecordDate < activitiesEnd 
							&& currentRecordDate >= activitiesEnd) {
            thirtyFourRestartSum +=( activitiesEnd - lastRecordDate );
					} else if (lastRecordDate <= activitiesStart 
							&& currentRecordDate < activitiesEnd
							&& currentRecordDate >= activitiesStart) {
            thirtyFourRestartSum += ( currentRecordDate - activitiesStart);
          } else if (lastRecordDate >= activitiesStart 
							&& currentRecordDate <= activitiesEnd) {
            thirtyFourRestartSum += (currentRecordDate - lastRecordDate);
          }
          break;
        default: break;
      }

      }

      // 34 hours of continuous rest
      if (thirtyFourRestartSum >= 122400000L)
      {
        // 122400000 ms is 34 × 3,600,000; the rest is taken to end at this record, so it begins
        // that many milliseconds earlier.
        long windowBegin = currentDate.getTime() - thirtyFourRestartSum;
        long windowEnd   = currentDate.getTime();
        
        // Count the days (today and the two before) whose 1am to 5am period lies inside the rest
        int oneAMFiveAMAttempts = 0;
        for (int hourDifference = 0; hourDifference < 3; hourDifference++ )
        {
          currentCalendar = getCalendarInstance();
          currentCalendar.setTime(currentDate);
          // The lenient calendar turns hour 0, -24 and -48 into midnight of this day, the day
          // before and two days before, all in UTC.
          currentCalendar.set(Calendar.HOUR_OF_DAY, hourDifference * -24);
          currentCalendar.set(Calendar.MINUTE, 0);
          currentCalendar.set(Calendar.SECOND, 0);
          currentCalendar.set(Calendar.MILLISECOND, 0);
          
          Date currentDay = currentCalendar.getTime();
          
          Calendar oneAM = getCalendarInstance();
          oneAM.setTime(currentDay);
          oneAM.set(Calendar.HOUR_OF_DAY, 1);
          oneAM.set(Calendar.MINUTE, 0);
          oneAM.set(Calendar.SECOND, 0);
          oneAM.set(Calendar.MILLISECOND, 0);
					Date oneAMTime = oneAM.getTime();
  
          Calendar fiveAM = getCalendarInstance();
          fiveAM.setTime(currentDay);
          fiveAM.set(Calendar.HOUR_OF_DAY, 5);
          fiveAM.set(Calendar.MINUTE, 0);
          fiveAM.set(Calendar.SECOND, 0);
          fiveAM.set(Calendar.MILLISECOND, 0);
					Date fiveAMTime = fiveAM.getTime();

					// A day counts only if the rest starts by 1:00 and lasts to 5:00 or later.
					if (( windowBegin <= oneAMTime.getTime() ) && ( windowEnd >= fiveAMTime.getTime() ))
					{
						oneAMFiveAMAttempts++;
					}
        }
        
        // Reset the cycle unless the 1am-5am rule is enforced and fewer than two periods are covered
				if ( enforce1AM5AM == false || ( enforce1AM5AM == true && oneAMFiveAMAttempts >= 2 ) )
				{
					// Clearing and refilling zeroes every bucket, which restores the full cycle;
					// enforce1AM5AM is never set true in this class, so every 34-hour rest resets.
					accumulated.clear();
					for (int i = 0; i <= daysBack; i++) {
					  long date = startWindowTime.getTime() - i * 24 * 60 * 60 * 1000;
					  if (!accumulated.containsKey(date))
					    accumulated.put(date, 0l);
					}

					// The reset is reported only when the new record's status ordinal is above 1.
					if (record.getDutyStatus().ordinal() > 1) {
						RestartData resetRestart = new RestartData(Restart.DRIVING_CYCLE_RULE_RESTART, currentDate);
						lastRecordRuleResets.add(resetRestart);
					}
				}
			}

			long totalTimeForWeek = 0;

			for (Map.Entry<Long, Long> pair : accumulated.entrySet()) {
				totalTimeForWeek += pair.getValue();
			}

			// 60 h is 216,000,000 ms and 70 h is 252,000,000 ms; for example, 58 h worked against
			// 60 leaves 2 h, reported as 7200 s.
			long violationTime = rulesHours * 3600000;

			long difference = violationTime - totalTimeForWeek;
			if (difference > 0) {
				cycleSecondsLeft = (difference / 1000);
			} else {
				cycleSecondsLeft = 0;
			}
			
			// Only a driving interval can raise a violation, though on-duty time still counts
			// toward the total.
			switch (previousDutyStatus) {
				case DRIVING:
					if (totalTimeForWeek > violationTime) {
						long lastRecordDate = previousDate.getTime();
						long currentRecordDate = currentDate.getTime();
						long timeDrivingDuringLastRecord =  (currentRecordDate - lastRecordDate);
						
						long timeOverLimit = totalTimeForWeek - violationTime;

						Date violationDate = new Date();

						// Example: a 60 h limit, a 61 h total and driving from 10:00 to 13:00 give
						// an overage of 1 h, so the violation is dated 12:00; an overage longer
						// than that drive is dated at the drive's start instead.
						if (timeOverLimit>timeDrivingDuringLastRecord){
							violationDate.setTime(previousDate.getTime());
						} else {
							violationDate.setTime(currentDate.getTime() - timeOverLimit);
						}
						
						ViolationData violationData = new ViolationData(Violation.DRIVING_CYCLE_RULE_VIOLATION, violationDate);
						lastRecordRuleViolations.add(violationData);
					}
					break;
				default:
					break;
			}
		} 
	}

	@Override
	public void updateViolationList(List<ViolationData> violations) {
		// Appends only the last record's results, so it must be called after each applyRecord to
		// collect them all.
		violations.addAll(lastRecordRuleViolations);
	}

	@Override
	public void updateResetList(List<RestartData> restarts) {
		restarts.addAll(lastRecordRuleResets);
	}

	@Override
	public void updateDeadline(Deadline deadline) {
		// Replaces any earlier US_CYCLE entry in the map with the seconds left.
		deadline.getClockMap().put(Clock.US_CYCLE, new ClockData(Clock.US_CYCLE, Long.valueOf(cycleSecondsLeft) ));
	}
}
