/*
 * Serializable result for one hours-of-service clock: the Clock, a TimeLeft built from seconds,
 * and an optional violation warning. Rules create these and put them in a deadline's clock map, as
 * CycleRule.updateDeadline does for US_CYCLE with the seconds left in the cycle. Every read,
 * including toString, delegates to the TimeLeft.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;

public class ClockData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Clock clock;
	private TimeLeft timeLeft;

	/**
	 * Null unless passed to a constructor or set later; nothing here derives it from the time
	 * left.
	 */
	private Violation violationWarning;

	public ClockData(Clock clock, Integer seconds){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
	}
	
	public ClockData(Clock clock, Long seconds){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
	}
	
	/**
	 * Passes both values to the two-argument TimeLeft constructor; the remaining overloads repeat
	 * this for Integer or Long pairs, with or without a warning.
	 */
	public ClockData(Clock clock, Integer seconds, Long hmSeconds){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds, hmSeconds );
	}
	
	public ClockData(Clock clock, Integer seconds, Violation violationWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
		this.violationWarning = violationWarning;
	}
	
	public ClockData(Clock clock, Long seconds, Violation violationWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds );
		this.violationWarning = violationWarning;
	}

	public ClockData(Clock clock, Long seconds, Long seconds2){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds, seconds2 );
	}
	
	public ClockData(Clock clock, Integer seconds, Integer seconds2){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds, seconds2 );
	}
	
	public ClockData(Clock clock, Long seconds, Long seconds2, Violation violationWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds, seconds2 );
		this.violationWarning = violationWarning;
	}
	
	public ClockData(Clock clock, Integer seconds, Integer seconds2, Violation violationWarning){
		this.clock = clock;
		this.timeLeft = new TimeLeft( seconds, seconds2 );
		this.violationWarning = violationWarning;
	}


	/**
	 * @return the clock
	 */
	public Clock getClock() {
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
	 * @return the violationWarning
	 */
	public Violation getViolationWarning() {
		return violationWarning;
	}

	/**
	 * @param violationWarning
	 *            the violationWarning to set
	 */
	public void setViolationWarning(Violation violationWarning) {
		this.violationWarning = violationWarning;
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
