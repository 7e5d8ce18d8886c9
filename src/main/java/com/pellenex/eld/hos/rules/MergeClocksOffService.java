/*
 * Reduces break-clock results from the rule engines to one entry per clock for a country. It also
 * condenses Canadian clock data into the four time-left values of a CaDeadline. merge keeps the
 * smallest remaining time per break clock, getClocks keeps the last entry seen, and caClocks folds
 * groups of related clocks through getMinimum.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.TimeLeft;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class manages the clock mixture depends since to  time (Max  Min)
 */
public class MergeClocksOffService implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Seed for every minimum in caClocks. A group with no reported clock stays at
	 * Integer.MAX_VALUE.
	 */
	private static final int MAX = Integer.MAX_VALUE;
	
	/**
	 * This clocks mixture to select the smaller time data
	 * @param _data
	 * @return
	 */
	public static Map<ClockBreak, ClockBreakData>  merge(Collection<ClockBreakData> _data, String _countryCode)
	{
		
		Map<ClockBreak, ClockBreakData> dataMap =  new HashMap<ClockBreak, ClockBreakData>();
		
			// Entries whose clock is not in the country's set are dropped. For a clock reported
			// more than once, the smaller getSeconds wins, and ties keep the earlier entry.
			// Example: 1800 then 900 for the same break clock keeps 900.
			Set<ClockBreak> clocks = ClockBreak.values(_countryCode);
			for (ClockBreakData clock:_data)
			{

				if (!clocks.contains(clock.getClock())) continue;
				ClockBreakData dataClock = dataMap.get(clock.getClock());
				if(dataClock == null)
				{
					dataMap.put(clock.getClock(), clock);
				}
				else if(clock.getSeconds() < dataClock.getSeconds())
				{
					dataMap.put(clock.getClock(), clock);
				}
			}

		return dataMap;
	}
	
	/**
	 * This clocks mixture to select all clocks data with the country selected
	 * @param _data
	 * @return
	 */
	public static Map<ClockBreak, ClockBreakData>  getClocks(Collection<ClockBreakData> _data, String _countryCode)
	{
		
		Map<ClockBreak, ClockBreakData> dataMap =  new HashMap<ClockBreak, ClockBreakData>();
		
			// Later entries overwrite earlier ones for the same clock, so the result holds the
			// last value reported, not the smallest.
			Set<ClockBreak> clocks = ClockBreak.values(_countryCode);
			for (ClockBreakData clock:_data)
			{
				if (!clocks.contains(clock.getClock())) continue;
				dataMap.put(clock.getClock(), clock);
			}

		return dataMap;
	}
	
	/**
	 * Merge the Canada Clocks depends of the Country Type
	 * @param _data
	 * @return
	 */
	public static CaDeadline caClocks( Map<Clock, ClockData>  _data)
	{
		
		int cycle14Max = MAX;
		int cycle7Max = MAX;
		int dutyTimeMax = MAX;
		int availableSplitSleeperTime = MAX;
		int availableSplitSleeperDriveTime = MAX;
		
		cycle14Max = getMinimum(_data.get(Clock.CA_120H_14DAYS_CYCLE_LEFT), cycle14Max);
		cycle7Max = getMinimum(_data.get(Clock.CA_70H_7DAYS_CYCLE_LEFT), cycle14Max);
		// Both drive-off clocks fold into one value, the smaller of the two; a missing one is
		// ignored.
		availableSplitSleeperDriveTime = getMinimum(_data.get(Clock.CA_DRIVE_10HOFF), availableSplitSleeperDriveTime);
		availableSplitSleeperDriveTime = getMinimum(_data.get(Clock.CA_DRIVE_24HOFF), availableSplitSleeperDriveTime);
		// Shift time left is the tightest of the 60N, 16-hour, team-driver 16-hour and 10-hour
		// sleeper-berth shift clocks. Example: 16-hour shift at 5400 s and sleeper-berth shift at
		// 3600 s give 3600.
		dutyTimeMax = getMinimum(_data.get(Clock.CA_60N_WORK_SHIFT_LEFT), dutyTimeMax); 
		dutyTimeMax = getMinimum(_data.get(Clock.CA_16H_WORK_SHIFT_LEFT), dutyTimeMax);
		dutyTimeMax = getMinimum(_data.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT), dutyTimeMax);
		dutyTimeMax = getMinimum(_data.get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT), dutyTimeMax);
		
		// Drive time left is the tightest of the 16-hour drive, team drive, 60N on-duty and
		// sleeper-berth drive clocks.
		availableSplitSleeperTime = getMinimum(_data.get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT), availableSplitSleeperTime);
		availableSplitSleeperTime = getMinimum(_data.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT), availableSplitSleeperTime);
		availableSplitSleeperTime= getMinimum(_data.get(Clock.CA_60N_ON_DUTY_LEFT), availableSplitSleeperTime);
		availableSplitSleeperTime = getMinimum(_data.get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT), availableSplitSleeperTime);
		
		
		return new CaDeadline(new TimeLeft(cycle7Max),
					new TimeLeft(dutyTimeMax),
					new TimeLeft( availableSplitSleeperTime), 
					new TimeLeft(availableSplitSleeperDriveTime)); 

	}
	
	/**
	 * Merge the Us Clocks depends of the Country Type
	 * @param _data
	 * @return
	 */
	public static Deadline usClocks( Map<Clock, ClockData>  _data)
	{
		return new Deadline(_data);
		
	}
	
	/**
	 * A null entry leaves the running minimum unchanged; otherwise the smaller of the two is
	 * returned. Example: data at 1200 with minimum MAX gives 1200.
	 */
	private static int getMinimum(ClockData data,int minimum){
		
		int _minimum = minimum;
		if(null != data){
			if(data.getSeconds() < _minimum){
				_minimum = data.getSeconds();
			}
			
		}
		
		return _minimum;
	}
}
