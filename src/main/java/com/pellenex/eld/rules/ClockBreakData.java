/*
 * Serializable pairing of a break clock with the time left on it, plus an optional restart warning
 * that stays null unless a constructor or the setter supplies one. The TimeLeft is built from
 * seconds in the constructor, and the seconds, hours and string getters all delegate to it, so
 * toString gives the same text as getTimeStr.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;

public class ClockBreakData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ClockBreak clock;
	private TimeLeft timeLeft;

	private Restart restartWarning;

	/**
	 * The Integer and Long overloads differ only in which TimeLeft constructor they call.
	 */
	public ClockBreakData(ClockBreak clock, Integer seconds){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
	}
	
	public ClockBreakData(ClockBreak clock, Long seconds){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
	}
	
	public ClockBreakData(ClockBreak clock, Integer seconds, Restart restartWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
		this.restartWarning = restartWarning;
	}
	
	public ClockBreakData(ClockBreak clock, Long seconds, Restart restartWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
		this.restartWarning = restartWarning;
	}


	/**
	 * @return the clock
	 */
	public ClockBreak getClock() {
		return clock;
	}

	/**
	 * @return the timeLeft
	 */
	public TimeLeft getTimeLeft() {
		return timeLeft;
	}
	
	public Integer getSeconds(){
		return timeLeft.getSeconds();
	}
	
	public float getHours(){
		return timeLeft.getHours();
	}

	/**
	 * @return the restartWarning
	 */
	public Restart getRestartWarning() {
		return restartWarning;
	}

	/**
	 * @param restartWarning
	 *            the restartWarning to set
	 */
	public void setRestartWarning(Restart restartWarning) {
		this.restartWarning = restartWarning;
	}

	public String getTimeStr() {
		return timeLeft.getTimeStr();
	}

	public String getHHMMStr() {
		return timeLeft.getHHMMStr();
	}
	
	public String getHHMMSSStr() {
		return timeLeft.getHHMMSSStr();
	}
	
	public String toString() {
		return timeLeft.getTimeStr();
	}	
}
