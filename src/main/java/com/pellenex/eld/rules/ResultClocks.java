/*
 * Serializable holder for four maps: clock data and clock-break data, each in a plain and an "All"
 * form; it stores and returns the map references without copying them.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Map;

public class ResultClocks implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields are package-private, so other classes in this package can read or replace them
	 * directly without going through the setters.
	 */
	Map<Clock,ClockData> mapClock;
	
	Map<Clock,ClockData> mapClockAll;
	
	Map<ClockBreak,ClockBreakData> mapClockBreak;
	
	Map<ClockBreak,ClockBreakData> mapClockBreakAll;
	
	public Map<Clock, ClockData> getMapClock() {
		return mapClock;
	}
	public void setMapClock(Map<Clock, ClockData> mapClock) {
		this.mapClock = mapClock;
	}
	public Map<Clock, ClockData> getMapClockAll() {
		return mapClockAll;
	}
	public void setMapClockAll(Map<Clock, ClockData> mapClockAll) {
		this.mapClockAll = mapClockAll;
	}
	public Map<ClockBreak, ClockBreakData> getMapClockBreak() {
		return mapClockBreak;
	}
	public void setMapClockBreak(Map<ClockBreak, ClockBreakData> mapClockBreak) {
		this.mapClockBreak = mapClockBreak;
	}
	public Map<ClockBreak, ClockBreakData> getMapClockBreakAll() {
		return mapClockBreakAll;
	}
	public void setMapClockBreakAll(Map<ClockBreak, ClockBreakData> mapClockBreakAll) {
		this.mapClockBreakAll = mapClockBreakAll;
	}

}
