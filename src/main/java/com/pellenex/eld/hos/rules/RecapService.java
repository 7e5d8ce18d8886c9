/*
 * Builds one recap per driver day, from the day holding _startDate through the day holding
 * _finishDate. Each recap holds the hours worked that day, a running total over a shorter window,
 * a running total over the full cycle window, and the cycle hours still available. Daily totals
 * come from DailyHoursService and reset times from CycleResetService. The loop walks days in fixed
 * 24-hour steps starting HISTORY_DAYS earlier, so the running totals already include earlier days
 * when the first reported day is reached.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.rules.Cycle;
import com.pellenex.eld.rules.DailyHours;
import com.pellenex.eld.rules.Recap;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.TimeLeft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 	Builds daily recaps of the hours worked and of the hours still
 * 	available in the driver's cycle.
 */
public class RecapService implements Serializable{
	
	private static final long serialVersionUID = 1L;	
	/**
	 * Days walked before the first reported day to fill the running totals. Their recaps are built
	 * and then discarded.
	 */
	private static final int HISTORY_DAYS = 15;
	private static final int SECONDS_PER_HOUR = 3600;
	/**
	 * One day in milliseconds, computed as long: 3600 * 24 * 1000 = 86,400,000.
	 */
	private static final long DAY = ((long)SECONDS_PER_HOUR)*((long)24)*((long)1000);
	
	private RecapService(){
		
	}
	
	/**
	 * Create a instance of RecapService
	 * @return an instance of RecapService
	 */
	public static RecapService getInstance(){
		return new RecapService();
	}
	
	/**
	 * Get a Recaps list that represents the calendar, where each recap has information
	 * such as Hours Worked Today, Hours Worked in the last days of the cycle and Hours Available Tomorrow.  
	 * 
	 * @param _cycle
	 * @param _startingTime
	 * @param _listRecords
	 * @param _startDate
	 * @param _finishDate
	 * @param _endDate
	 * @return a Recaps list
	 */
	public List<Recap> run(Cycle _cycle, int _startingTime, List<Record> _listRecords,Date _startDate, Date _finishDate, Date _endDate)
	{
		
		// Both dates must be non-null. Equal dates are allowed.
		if (_startDate.after(_finishDate))
		{
			throw new IllegalArgumentException("_startDate must be before _finishDate");
		}
		
		Date endDate;
		if (_endDate != null)
		{
			endDate = _endDate;
		}
		else
		{
			endDate = _finishDate;
		}
		
		//Init Recaps
		List<Recap> recaps = new ArrayList<Recap>();
	
		//Get daily hours
		List<DailyHours> dailyHours = DailyHoursService.getInstance().run(_startingTime, _listRecords, _finishDate, endDate);
		
		// Keyed by Date, so a lookup with currentDate only matches a DailyHours whose date equals
		// that day start to the millisecond.
		Map<Date, DailyHours> dailyHoursMap = new HashMap<Date, DailyHours>();
		
		for (DailyHours d:dailyHours)
		{
			dailyHoursMap.put(d.getDate(), d);
		}
		
		//Get resets
		List<Date> resets = CycleResetService.getInstance().run(_cycle, _startingTime, _listRecords, _finishDate, endDate);

		List<Record> records = new ArrayList<Record>();
		
		if (_listRecords != null && _listRecords.size() > 0) {
			for (Record record: _listRecords) {
				if (!record.getDatetimeOccurrence().after(_finishDate)) {
					records.add(record);
				}
			}
			
			Collections.sort(records);
		}
		
		Date currentDate;
		Date nextDate;

		Date firstDay = truncateStartDate(_startDate, _startingTime);
		Date modCurrentDate = truncateFinishDate(_finishDate, _startingTime);
		
		int availableHours = 60;
		int cycleDays = 7;
		int weekDays;
		int daysOfLimitCycle = 0;
		
		// C70H8DAYS falls through to the next case, giving 8 days and 70 hours. CA_C70H7DAYS gives
		// 7 and 70, and CA_C120H14DAYS gives 14 and 120. Any other cycle keeps the defaults of 7
		// days and 60 hours.
		switch (_cycle)
		{
			case C70H8DAYS:
				cycleDays = 8;
			case CA_C70H7DAYS:
			{
				availableHours = 70;
				break;
			}
			case CA_C120H14DAYS:
			{
				cycleDays = 14;
				availableHours = 120;
				break;
			}
			default:
				break;
		}
		
		// weekDays counts down until the shorter window of cycleDays - 1 days is full, and
		// daysOfLimitCycle until the cycle window is full. availableHours is converted to seconds,
		// e.g. 70 h becomes 252000.
		weekDays = cycleDays -1;
		daysOfLimitCycle = cycleDays;
		availableHours = availableHours * SECONDS_PER_HOUR;
		
		Map<Date, Recap> recapMap = new HashMap<Date, Recap>();

		currentDate = new Date(firstDay.getTime() - (HISTORY_DAYS*DAY));

		int _accumulated7 = 0;
		int _accumulated70 = 0;
		

		while(!currentDate.after(modCurrentDate)) {
		
			Recap recap = new Recap();
			recap.setDate(currentDate);
			recaps.add(recap);
			
			//Calculate hours today
			int totalTime = 0;
			
			DailyHours rr = dailyHoursMap.get(currentDate);
			if (rr != null)
			{
				totalTime = rr.getDtime().getSeconds() + rr.getOntime().getSeconds();
			}
			
			
			recap.setHoursToday(new TimeLeft(totalTime));
			
			// Drop the day that leaves the shorter window
			if ( weekDays <= 0)
			{
				// Once the shorter window is full, the day cycleDays - 1 days back is removed
				// before today's time is added. Example with an 8-day cycle: on day 15, day 8's
				// hours leave the 7-day sum.
				Recap previous = recapMap.get(new Date(currentDate.getTime() - ((cycleDays - 1)*DAY)));
				
				if (previous != null)
				{
					_accumulated7 -= previous.getHoursToday().getSeconds();
				}
			}
			
			// Drop the day that leaves the cycle window
			if ( daysOfLimitCycle <= 0)
			{
				Recap previous = recapMap.get(new Date(currentDate.getTime() - (cycleDays*DAY)));
				
				if(previous != null){
					_accumulated70 -= previous.getHoursToday().getSeconds();
				}
			}
			
			Date startCurDate = currentDate;
			nextDate =  new Date(currentDate.getTime()+DAY);

			// A reset inside [currentDate, nextDate) zeroes both totals and restarts the
			// countdowns before today's hours are added. The reset day therefore counts in the new
			// window, and no pre-reset day is ever subtracted from the zeroed sums.
			if (reset(resets, currentDate, nextDate)) {
				//Restart the counters
				weekDays = cycleDays -1;
				daysOfLimitCycle = cycleDays;
				_accumulated7 = 0;
				_accumulated70 = 0;
			}
			
			_accumulated7+=totalTime;
			_accumulated70+=totalTime;
			
			//Hours in the shorter window
			recap.setLastHoursXDays(new TimeLeft(_accumulated7));

			//Hours in the cycle window
			recap.setLastHoursYDays(new TimeLeft(_accumulated70));

			//Available tomorrow
			// Sum available hours minus accumulated7, since the oldest cycle day drops out tomorrow
			int availableHoursTom = availableHours - recap.getLastHoursXDays().getSeconds();
			
			// Remaining hours are clamped at zero. Example: a 70-hour cycle with 64 h in the
			// window gives 252000 - 230400 = 21600 s (6 h); 75 h gives 0.
			if (availableHoursTom < 0 )
			{
				availableHoursTom = 0;
			}
			recap.setHoursAvailableTomorrow(new TimeLeft(availableHoursTom));
			
			//Move date to next day
			daysOfLimitCycle--;
			weekDays--;
			recapMap.put(startCurDate, recap);
			currentDate = nextDate;
		}
		
		// Recaps are taken from the map, one per day, and the history days before firstDay are
		// dropped. HashMap order is arbitrary, hence the final sort by date.
		List<Recap> newRecaps = new ArrayList<Recap>(recapMap.values());

		recaps = new ArrayList<Recap>();
		for (Recap rr:newRecaps)
		{
			if(rr.getDate().compareTo(firstDay)<0) continue;
			recaps.add(rr);
		}
		
		Collections.sort(recaps, new Comparator<Recap>() {
			  public int compare(Recap m1, Recap m2) {
			      return m1.getDate().compareTo(m2.getDate());
			  }
			});
	
		return recaps;
	}
	
	private boolean reset(List<Date> resets,Date startDate, Date endDate){
		
		boolean result = false;
		
		for(Date reset:resets) {
			// The first reset not before startDate decides: the result is true only if that reset
			// also lies before endDate. With resets in ascending order, this tests whether any
			// reset falls in [startDate, endDate).
			if (reset.compareTo(startDate) < 0) {
				continue;
			} else {
				result = endDate.compareTo(reset)>0;
				break;
			}
		}
		
		return result;
	}
	
	private Date truncateStartDate(Date _date, int _offset)
	{
		// Returns the UTC midnight of the driver day holding _date. If _date falls before midnight
		// plus _offset seconds, that day began on the previous calendar day. Example: with offset
		// 3600, 00:30 UTC on day 5 gives midnight of day 4, and 01:00 gives day 5.
		Calendar  cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		cal.setTime(_date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		
			Date start = cal.getTime();
			if (_date.before(new Date(start.getTime() + _offset*1000)))
			{
				start = cal.getTime();
				start = new Date(start.getTime() - DAY );
			}
			else
			{
				start = cal.getTime();
			}
		
		
		return start;
	}
	
	private Date truncateFinishDate(Date _date, int _offset)
	{
		// Same as truncateStartDate, except that a time exactly at midnight plus _offset belongs
		// to the previous day, because the test is "not after" rather than "before". Example: with
		// offset 3600, 01:00 UTC on day 5 gives day 4.
		Calendar  cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		cal.setTime(_date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		
			Date start = cal.getTime();
			if (!_date.after(new Date(start.getTime() + _offset*1000)))
			{
				start = cal.getTime();
				start = new Date(start.getTime() - DAY );
			}
			else
			{
				start = cal.getTime();
			}
		
		
		return start;
	}
}
