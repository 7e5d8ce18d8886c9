/*
 * Holds the remaining-time countdowns for the US driving and duty clocks and for the required
 * breaks, in two maps keyed by Clock and ClockBreak, and answers queries by scanning fixed subsets
 * of those entries. The constructors seed the maps either from a Cycle with full limits or from
 * caller-supplied maps, and the two-map constructor then fills gaps with defaults. Queries pick
 * the smallest or smallest positive countdown, checking entries in a fixed order and keeping the
 * earlier one on ties. Most queries dereference entries without null checks, so the keys they read
 * must hold values.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Deadline 
    implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Both constants use the same scale as the other literal limits here, 3600 per hour; for
     * example HOUR * 10 = 36000, and 122400 = 34 * 3600.
     */
    private static final long HALF_HOUR = 1800L;
    private static final long HOUR = 3600L;
    
    /**
     * These are live maps: the getters return the objects themselves, so any change made through
     * getClockMap or getClockBreakMap alters what this Deadline's queries answer.
     */
    private Map<Clock, ClockData> clockMap = new HashMap<Clock, ClockData>();
    private Map<ClockBreak, ClockBreakData> clockBreakMap = new
        HashMap<ClockBreak, ClockBreakData>();
    
    /**
     * Seeds full limits: cycle 216000 (60 * 3600) or 252000 (70 * 3600), then 14H 50400, 8H 28800
     * and 11H 39600. Any other Cycle is rejected, and a null cycle fails at the switch with
     * NullPointerException. The passenger 15H and 10H clocks are not seeded.
     */
    public Deadline(Cycle cycle) {
        switch(cycle){
            case C60H7DAYS:
                this.getClockMap().put(Clock.US_CYCLE, new ClockData(Clock.US_CYCLE, 216000L));
                break;
            case C70H8DAYS:
                this.getClockMap().put(Clock.US_CYCLE, new ClockData(Clock.US_CYCLE, 252000L));
                break;
            default:
                throw new IllegalArgumentException("Only USA Cycle allowed!");
        }
        this.getClockMap().put(Clock.US_ON_DUTY_14H, new ClockData(Clock.US_ON_DUTY_14H, 50400L));
        this.getClockMap().put(Clock.US_DRIVE_8H, new ClockData(Clock.US_DRIVE_8H, 28800L));
        this.getClockMap().put(Clock.US_DRIVE_11H, new ClockData(Clock.US_DRIVE_11H, 39600L));
        
        // These break entries use the two-argument ClockBreakData constructor, unlike the defaults
        // in adjustedDeadlineValues, which also pass a Restart.
        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_30M, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_30M, HALF_HOUR));
        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_CYCLE, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_CYCLE, 122400L));
        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, HOUR * 10));
        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, HOUR * 8));
    }
    
    /**
     * Copies the four clocks from clockData, storing null for any missing key. It leaves the break
     * map empty and applies no defaults, so break queries such as getBreakingTime need entries
     * added through getClockBreakMap first. A null clockData throws NullPointerException.
     */
    public Deadline(Map<Clock, ClockData> clockData){
    	this.getClockMap().put(Clock.US_ON_DUTY_14H, clockData.get(Clock.US_ON_DUTY_14H));
        this.getClockMap().put(Clock.US_DRIVE_11H, clockData.get(Clock.US_DRIVE_11H));
        this.getClockMap().put(Clock.US_DRIVE_8H, clockData.get(Clock.US_DRIVE_8H));
        this.getClockMap().put(Clock.US_CYCLE, clockData.get(Clock.US_CYCLE));
    }
    
    /**
     * Either map may be null, and then that side is skipped. Missing keys are first stored as null
     * and then replaced by adjustedDeadlineValues, which must run last so it sees every copied
     * entry.
     */
    public Deadline(Map<Clock, ClockData> clockData, Map<ClockBreak, ClockBreakData> clockBreakData){
    	if (clockData != null) {
	    	this.getClockMap().put(Clock.US_ON_DUTY_14H, clockData.get(Clock.US_ON_DUTY_14H));
	        this.getClockMap().put(Clock.US_DRIVE_11H, clockData.get(Clock.US_DRIVE_11H));
	        this.getClockMap().put(Clock.US_DRIVE_8H, clockData.get(Clock.US_DRIVE_8H));
	        this.getClockMap().put(Clock.US_CYCLE, clockData.get(Clock.US_CYCLE));
    	}
    	if (clockBreakData != null) {
	        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_30M, clockBreakData.get(ClockBreak.US_BREAK_REQUIRED_30M));
	        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_CYCLE, clockBreakData.get(ClockBreak.US_BREAK_REQUIRED_CYCLE));
	        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, clockBreakData.get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW));
	        this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, clockBreakData.get(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES));
    	}
    	adjustedDeadlineValues();
    }
    
    /**
     * Replaces null entries with full default limits for the 14H, 8H and 11H clocks and for the
     * cycle, basic window and passenger breaks, and each default break also carries its Restart.
     * US_CYCLE gets no default, so the cycle getters still need it supplied.
     */
    private void adjustedDeadlineValues() {
    	if (this.getClockMap().get(Clock.US_ON_DUTY_14H) == null) {
    		this.getClockMap().put(Clock.US_ON_DUTY_14H, new ClockData(Clock.US_ON_DUTY_14H, 50400L));
		}
    	if (this.getClockMap().get(Clock.US_DRIVE_8H) == null) {
    		this.getClockMap().put(Clock.US_DRIVE_8H, new ClockData(Clock.US_DRIVE_8H, 28800L));
    	}
    	if (this.getClockMap().get(Clock.US_DRIVE_11H) == null) {
    		this.getClockMap().put(Clock.US_DRIVE_11H, new ClockData(Clock.US_DRIVE_11H, 39600L));
    	}
		if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE) == null) {
			this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_CYCLE, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_CYCLE, 122400L, Restart.DRIVING_CYCLE_RULE_RESTART));
		}
		if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW) == null) {
			this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW, HOUR * 10, Restart.DRIVING_WINDOW_BASIC_RESTART));
		}
		if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES) == null) {
			this.getClockBreakMap().put(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, new ClockBreakData(ClockBreak.US_BREAK_REQUIRED_BASIC_PASSENGES, HOUR * 8, Restart.DRIVING_PASSENGER_RESTART));
		}
		// The 30-minute break has no default. A null entry is removed instead, so the
		// keySet().contains checks in the restart methods treat it as absent rather than reading
		// null.
		if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M) == null) {
			this.getClockBreakMap().remove(ClockBreak.US_BREAK_REQUIRED_30M);
		}
    }

    /**
     * Each hours getter reads its clock entry directly and expects that key to hold a non-null
     * ClockData.
     */
    public float getCycleRuleHours(){
        return (this.getClockMap().get(Clock.US_CYCLE).getHours());
    }
    
    public float getFourteenDrivingWindowHours(){  	
    	return (this.getClockMap().get(Clock.US_ON_DUTY_14H).getHours());
    }
    
    public float getContinuousEightAccumulatedHours(){
        return (this.getClockMap().get(Clock.US_DRIVE_8H).getHours());
    }
    
    public float getTotalElevenAccumulatedHours(){
        return (this.getClockMap().get(Clock.US_DRIVE_11H).getHours());
    }
    
    public float getFifteenOnDutyHours(){
    	return (this.getClockMap().get(Clock.US_PASSENGER_ON_DUTY_15H).getHours());
    }
    
    public float getTenDrivingHours() {
    	return (this.getClockMap().get(Clock.US_PASSENGER_DRIVE_10H).getHours());
    }
    
    public Map<Clock, ClockData> getClockMap() {
        return clockMap;
    }
    
    public Map<ClockBreak, ClockBreakData> getClockBreakMap() {
        return clockBreakMap;
    }
    
    public TimeLeft getCycleRuleLimit() {
    	return this.getClockMap().get(Clock.US_CYCLE).getTimeLeft();
    }
    
    public TimeLeft getWorkShiftLimit() {
    	return this.getClockMap().get(Clock.US_ON_DUTY_14H).getTimeLeft();
    }
    
    /**
     * Returns the smallest countdown among the 8H, 11H, 14H and cycle clocks, zero and negative
     * ones included. 356400 (99 * 3600) is the starting bound, so if all four are at or above it,
     * that bound itself is returned. Strict < keeps the earlier clock on ties: 8H 3000 and 11H
     * 3000 yield the 8H TimeLeft.
     */
    public TimeLeft getBreakRequiredLimit() {
    	TimeLeft min = new TimeLeft(356400);
    	if (this.getClockMap().get(Clock.US_DRIVE_8H).getSeconds() < min.getSeconds()) {
    		min = this.getClockMap().get(Clock.US_DRIVE_8H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_DRIVE_11H).getSeconds() < min.getSeconds()) {
    		min = this.getClockMap().get(Clock.US_DRIVE_11H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_ON_DUTY_14H).getSeconds() < min.getSeconds()) {
    		min = this.getClockMap().get(Clock.US_ON_DUTY_14H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_CYCLE).getSeconds() < min.getSeconds()) {
    		min = this.getClockMap().get(Clock.US_CYCLE).getTimeLeft();
    	}
    	return min;
    }
    
    /**
     * Runs the same scan as getBreakRequiredLimit but returns the chosen clock's Violation, and
     * null when every clock is at or above 356400. Example: 8H 5000, 11H 2000, 14H 2000 and cycle
     * 9000 give the 11H warning, because 14H does not beat the tie.
     */
    public Violation getImminentViolation() {
		TimeLeft min = new TimeLeft(356400);
    	Violation minClock = null;
    
    	if (this.getClockMap().get(Clock.US_DRIVE_8H).getSeconds() < min.getSeconds()) {
    		minClock = this.getClockMap().get(Clock.US_DRIVE_8H).getViolationWarning();
    		min = this.getClockMap().get(Clock.US_DRIVE_8H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_DRIVE_11H).getSeconds() < min.getSeconds()) {
    		minClock = this.getClockMap().get(Clock.US_DRIVE_11H).getViolationWarning();
    		min = this.getClockMap().get(Clock.US_DRIVE_11H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_ON_DUTY_14H).getSeconds() < min.getSeconds()) {
    		minClock = this.getClockMap().get(Clock.US_ON_DUTY_14H).getViolationWarning();
    		min = this.getClockMap().get(Clock.US_ON_DUTY_14H).getTimeLeft();
    	}
    	if (this.getClockMap().get(Clock.US_CYCLE).getSeconds() < min.getSeconds()) {
    		minClock = this.getClockMap().get(Clock.US_CYCLE).getViolationWarning();
    		min = this.getClockMap().get(Clock.US_CYCLE).getTimeLeft();
    	}
		return minClock;
    }
    
    /**
     * Returns the shortest positive countdown among the 30-minute, basic window and cycle breaks,
     * or a zero TimeLeft when none is positive. Every break entry read here
     * must still be non-null.
     */
    public TimeLeft getBreakingTime(){
        // A zero min means nothing has been chosen yet, so the first positive countdown is taken
        // outright. For example, 30M 900, window 0 and cycle 5000 give 900.
        TimeLeft min = new TimeLeft(0);
        if(this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds() > 0  
                && (min.getSeconds() == 0 || this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds()
                < min.getSeconds()))
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getTimeLeft();
        if(this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds() > 0  
                && (min.getSeconds() == 0 || this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds()
                < min.getSeconds()))
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getTimeLeft();
        if(this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds() > 0  
                && (min.getSeconds() == 0 || this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds()
                < min.getSeconds()))
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getTimeLeft();
        return min;
        }
    
    /**
     * Picks the Restart of the break with the smallest positive countdown below 356400, checking
     * 30M only when present, then the basic window, then the cycle, and ties keep the earlier one.
     * When none qualifies, the cycle break's getRestartWarning result is returned. Example: 30M
     * 600, window 3000 and cycle 0 give the 30M Restart.
     */
    public Restart getImminentRestart() {
    	TimeLeft min = new TimeLeft(356400);
        Restart restart = null;
        if (this.getClockBreakMap().keySet().contains(ClockBreak.US_BREAK_REQUIRED_30M)) {
	        if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds() > 0
	                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds() < min.getSeconds()) {
	            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getTimeLeft();
	            restart = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getRestartWarning();
	        }
        }
        if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds() > 0  
                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds()
                < min.getSeconds()) {
           min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getTimeLeft();
           restart = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getRestartWarning();
        }
        if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds() > 0  
                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds()
                < min.getSeconds()) {
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getTimeLeft();
            restart = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getRestartWarning();
        }
        if (restart == null) {
        	min = new TimeLeft(0);
        	restart = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getRestartWarning();
        }
        return restart;
    }
    
    /**
     * Lists breaks regardless of their countdowns, in the order 30M (only if present), basic
     * window, cycle, so the caller gets two or three entries. The passenger break is not included.
     */
    public List<RestartTimeLeft> getImminentRestartsList() {
    	List<RestartTimeLeft> restartList = new ArrayList<RestartTimeLeft>();
    	ClockBreakData break30M = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M);
    	if (break30M != null) {
    		restartList.add(new RestartTimeLeft(break30M.getRestartWarning(), break30M.getSeconds()));
    	}
    	ClockBreakData breakBasic = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW);
    	restartList.add(new RestartTimeLeft(breakBasic.getRestartWarning(), breakBasic.getSeconds()));
    	ClockBreakData breakCycle = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE);
    	restartList.add(new RestartTimeLeft(breakCycle.getRestartWarning(), breakCycle.getSeconds()));
    	return restartList;
    }
    
    /**
     * Always builds four entries in the order 8H, 11H, 14H, cycle, each paired with its raw
     * seconds, zero or negative included; the passenger clocks are not listed.
     */
    public List<ViolationTimeLeft> getImminentViolationsList() {
    	List<ViolationTimeLeft> violations = new ArrayList<ViolationTimeLeft>();
    	ClockData clock8H = this.getClockMap().get(Clock.US_DRIVE_8H);
    	violations.add(new ViolationTimeLeft(clock8H.getViolationWarning(), clock8H.getSeconds()));
    	ClockData clock11H = this.getClockMap().get(Clock.US_DRIVE_11H);
    	violations.add(new ViolationTimeLeft(clock11H.getViolationWarning(), clock11H.getSeconds()));
    	ClockData clock14H = this.getClockMap().get(Clock.US_ON_DUTY_14H);
    	violations.add(new ViolationTimeLeft(clock14H.getViolationWarning(), clock14H.getSeconds()));
    	ClockData clockCycle = this.getClockMap().get(Clock.US_CYCLE);
    	violations.add(new ViolationTimeLeft(clockCycle.getViolationWarning(), clockCycle.getSeconds()));
    	return violations;
    }
    
    /**
     * Returns the rest length the next restart needs, chosen by priority and not by the smallest
     * countdown. It gives 1800 when the 30-minute break is pending, else 36000 when the basic
     * window break is pending, else the 122400 default. For example, 30M 0 and window 500 give
     * 36000.
     */
    public TimeLeft getTimeRequiredFromImminentRestart() {
    	TimeLeft min = new TimeLeft(Long.valueOf(122400L));
    	
    	// The 30-minute entry is only read when it is present in the map.
    	if (this.getClockBreakMap().keySet().contains(ClockBreak.US_BREAK_REQUIRED_30M)
    			&& this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds() > 0) {
    		min = new TimeLeft(HALF_HOUR);
    	} else if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds() > 0) {
    		min = new TimeLeft(HOUR*10);
    	}
    	return min;
    }
    
    /**
     * Runs the same 30M, window, cycle scan as getImminentRestart but returns the countdown, and
     * breakFind records whether 30M or the window won. The cycle countdown is returned when it is
     * positive and smallest, or when neither other break was chosen, even if it is not positive.
     */
    public TimeLeft getCountdownFromStoppingTime() {
        TimeLeft min = new TimeLeft(356400);
        boolean breakFind = false;
        if (this.getClockBreakMap().keySet().contains(ClockBreak.US_BREAK_REQUIRED_30M)) {
        	if(this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds() > 0  
	                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getSeconds()
	                < min.getSeconds()){
	            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_30M).getTimeLeft();
	            breakFind = true;
	        }
        }
        if(this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds() > 0  
                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getSeconds()
                < min.getSeconds()) {
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getTimeLeft();
            breakFind = true;
        }
        if (this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds() > 0  
                && this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getSeconds()
                < min.getSeconds()) {
            min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getTimeLeft();
        } else if (!breakFind) {
        	min = this.getClockBreakMap().get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getTimeLeft();
        }
        return min;
    }
    
    /**
     * The driving limit is the 11H clock alone; unlike getBreakRequiredLimit, the 8H clock and the
     * 14H window are not considered here.
     */
    public TimeLeft getDrivingLimit() {
    	return this.getClockMap().get(Clock.US_DRIVE_11H).getTimeLeft();
    }
}
