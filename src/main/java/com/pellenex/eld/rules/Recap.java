/*
 * Serializable holder that pairs a date with four TimeLeft values; it only stores and returns them
 * through getters and setters, with no computation or checks.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Date;

public class Recap  implements Serializable{
	
	/**
	 * An explicit serialVersionUID keeps serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held by reference: setDate and getDate neither copy nor check it, so later changes to the
	 * same Date object show through this recap.
	 */
	private Date date;

	private TimeLeft hoursToday;
	private TimeLeft lastHoursXDays;
	private TimeLeft hoursAvailableTomorrow;
	private TimeLeft lastHoursYDays;

	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setHoursToday(TimeLeft hoursToday) {
		this.hoursToday = hoursToday;
	}
	public TimeLeft getLastHoursXDays() {
		return lastHoursXDays;
	}
	public void setLastHoursXDays(TimeLeft lastHoursXDays) {
		this.lastHoursXDays = lastHoursXDays;
	}
	public TimeLeft getHoursAvailableTomorrow() {
		return hoursAvailableTomorrow;
	}
	public void setHoursAvailableTomorrow(TimeLeft hoursAvailableTomorrow) {
		this.hoursAvailableTomorrow = hoursAvailableTomorrow;
	}
	public TimeLeft getLastHoursYDays() {
		return lastHoursYDays;
	}
	public void setLastHoursYDays(TimeLeft lastHoursYDays) {
		this.lastHoursYDays = lastHoursYDays;
	}

	
	public TimeLeft getHoursToday() {
		return hoursToday;
	}
	
}
