/*
 * Collapses the ClockData lists produced by the rule engines into per-clock maps for one country.
 * It also wraps the merged results into the US Deadline or the Canadian CaDeadline that callers
 * receive.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.ResultClocks;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class manages the clock mixture depends since to  time (Max  Min)
 */
public class MergeClocksService implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This clocks mixture to select the smaller time data
	 * @param _data
	 * @return
	 */
	public static Map<Clock, ClockData>  merge(Collection<ClockData> _data, String _countryCode)
	{
		
		Map<Clock, ClockData> dataMap =  new HashMap<Clock, ClockData>();
		
			// Clocks outside the country's set, and CA_10H_SLEEPER_BERTH_REST_REQUIRED, are
			// dropped. For the rest, the entry with the fewest seconds left wins, and ties keep
			// the first one seen.
			Set<Clock> clocks = Clock.values(_countryCode);
			for (ClockData clock:_data)
			{

				if (!clocks.contains(clock.getClock())) continue;
				if (clock.getClock()==Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED) continue;
				
				ClockData dataClock = dataMap.get(clock.getClock());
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
	public static Map<Clock, ClockData>  getClocks(Collection<ClockData> _data, String _countryCode)
	{
		
		Map<Clock, ClockData> dataMap =  new HashMap<Clock, ClockData>();
		
			Set<Clock> clocks = Clock.values(_countryCode);
			// No minimum is taken here: for a repeated clock, the last entry overwrites the
			// earlier ones.
			for (ClockData clock:_data)
			{
				if (!clocks.contains(clock.getClock())) continue;
				dataMap.put(clock.getClock(), clock);
			}

		return dataMap;
	}
	
	/**
	 * Merge the Canada Clocks depends of the Country Type
	 * @param _dataResult
	 * @return
	 */
	public static CaDeadline caClocks( ResultClocks  _dataResult)
	{
		// Both deadline types receive only the merged mapClock and mapClockBreak, not the
		// all-clocks maps.
		return new CaDeadline(_dataResult.getMapClock(),_dataResult.getMapClockBreak());

	}
	
	/**
	 * Merge the Us Clocks depends of the Country Type
	 * @param _dataResult
	 * @return
	 */
	public static Deadline usClocks( ResultClocks  _dataResult)
	{
		return new Deadline(_dataResult.getMapClock(),_dataResult.getMapClockBreak());
	}
}
