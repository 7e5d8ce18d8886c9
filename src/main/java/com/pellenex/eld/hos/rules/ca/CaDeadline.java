/*
 * Gathers the remaining-time clocks and break clocks for the Canadian hours-of-service rules and
 * derives deadlines from them. The map-based constructor folds groups of clock readings into four
 * limits: cycle, work shift, driving and break-required, each the smallest seconds value in its
 * group. It then narrows breakRequiredLimit to the smallest of all four, and copies a fixed set of
 * clock and break entries into its own maps. The query methods read only those copied maps: they
 * pick the nearest violation, list every present violation or restart, and give countdowns that
 * fall back to fixed default durations when a break clock is absent.
 */
package com.pellenex.eld.hos.rules.ca;

import com.pellenex.eld.hos.rules.ca.member.T10HoursOffDutyRuleMember;
import com.pellenex.eld.hos.rules.ca.member.T60NOnDuttyRuleMember;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Restart;
import com.pellenex.eld.rules.RestartTimeLeft;
import com.pellenex.eld.rules.TimeLeft;
import com.pellenex.eld.rules.Violation;
import com.pellenex.eld.rules.ViolationTimeLeft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CaDeadline.java
 *
 * Deadline (rules) for Canadian Rules
 */
public class CaDeadline implements Serializable {

    private static final long HALF_HOUR = 1800L;
    private static final long HOUR = 3600L;
	private static final long serialVersionUID = 1L;
	

	private Restart imminentRestart;
    private Violation imminentViolation;
    
    /**
     * Holds only the fixed set of keys copied by the map-based constructor, possibly with null
     * values; every reader checks for null, so a missing clock is simply skipped. The no-arg
     * constructor leaves it empty.
     */
    private Map<Clock, ClockData> clockMap = new HashMap<Clock, ClockData>();
    /**
     * Break clocks copied from the caller under a fixed key list; lookups that miss fall back to
     * getDefaultCountdownTime or to a default Restart.
     */
    private Map<ClockBreak, ClockBreakData> clockBreakMap = new HashMap<ClockBreak, ClockBreakData>();

    /*cycle rule*/
    private TimeLeft cycleRuleLimit;

    /*work shift rule*/
    private TimeLeft workShiftLimit;

    /*driving rule*/
    private TimeLeft drivingLimit;

    /*break required rule*/
    private TimeLeft breakRequiredLimit;

    private TimeLeft breakingTime;

    /**
     * Leaves all four limits null and both maps empty, so getImminentViolation returns null, both
     * list methods return empty lists and countdowns come only from the default durations.
     */
    public CaDeadline() {

    }

    /**
     * Takes the four limits directly, with no clock data; all four must be non-null, since each is
     * read through getSeconds below.
     */
    public CaDeadline(TimeLeft cycleRuleLimit, TimeLeft workShiftLimit, TimeLeft drivingLimit, TimeLeft breakRequiredLimit) {
        this.cycleRuleLimit = cycleRuleLimit;
        this.workShiftLimit = workShiftLimit;
        this.drivingLimit = drivingLimit;
        this.breakRequiredLimit = breakRequiredLimit;
        // Folds the four values to their minimum, starting from driving and replacing only on a
        // strictly smaller value. Example: driving 36000, work shift 21600, cycle 180000, break
        // 28800 gives 21600.
        int tmp = getDrivingLimit().getSeconds();
        if(getWorkShiftLimit().getSeconds() < tmp) {
            tmp = getWorkShiftLimit().getSeconds();
        }
        if(getCycleRuleLimit().getSeconds() < tmp) {
            tmp = getCycleRuleLimit().getSeconds();
        }
        if(getBreakRequiredLimit().getSeconds() < tmp) {
        	tmp = getBreakRequiredLimit().getSeconds();
        }
        // breakRequiredLimit is replaced by a fresh TimeLeft built from the minimum, so afterwards
        // it reports the nearest of all four deadlines, not only the break one.
        this.breakRequiredLimit = new TimeLeft(tmp);

    }

    /**
     * Builds every limit from named entries in clockMap; a key that is absent or maps to null
     * leaves its group unchanged. If no clock in a group is present, that limit stays at
     * Integer.MAX_VALUE seconds.
     */
    public CaDeadline(Map<Clock, ClockData> clockMap, Map<ClockBreak, ClockBreakData> clockBreakMap) {
        /*cycle rule*/
        TimeLeft cycleRuleLimit = new TimeLeft(Integer.MAX_VALUE);
        // Receives each ClockData that lowered a running minimum, across all four groups in turn;
        // it stays local to this constructor.
        List<ClockData> minClockList = new ArrayList<ClockData>();
        // Cycle limit is the smaller of the 14-day and 7-day clocks. Example: 120H at 50000 s and
        // 70H at 30000 s give the 70H clock's TimeLeft; on a tie the 120H clock is kept, because
        // the test is strictly less than.
        cycleRuleLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_120H_14DAYS_CYCLE_LEFT), cycleRuleLimit, minClockList);
        cycleRuleLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_70H_7DAYS_CYCLE_LEFT), cycleRuleLimit, minClockList);
        
        /*break required rule*/
        TimeLeft breakLimit = new TimeLeft(Integer.MAX_VALUE);
        // Break-required group: the two drive-since-off-duty clocks.
        breakLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_DRIVE_10HOFF), breakLimit, minClockList);
        breakLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_DRIVE_24HOFF), breakLimit, minClockList);
        
        /*work shift rule*/
        TimeLeft workShiftLimit = new TimeLeft(Integer.MAX_VALUE);
        
        // Work-shift group: the 60N, single-driver 16H, team 16H and sleeper-berth shift clocks,
        // in that order for tie-breaking.
        workShiftLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_60N_WORK_SHIFT_LEFT), workShiftLimit, minClockList);

        workShiftLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_16H_WORK_SHIFT_LEFT), workShiftLimit, minClockList);
        workShiftLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT), workShiftLimit, minClockList);
        workShiftLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT), workShiftLimit, minClockList);

        /*driving rule*/
        TimeLeft drivingLimit = new TimeLeft(Integer.MAX_VALUE);

        // Driving group also includes CA_60N_ON_DUTY_LEFT, so on-duty time left under that rule
        // can cap the driving limit.
        drivingLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT), drivingLimit, minClockList);
        drivingLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT), drivingLimit, minClockList);
        
        drivingLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_60N_ON_DUTY_LEFT), drivingLimit, minClockList);
        drivingLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_60N_DRIVE_LEFT), drivingLimit, minClockList);

        drivingLimit = getMinimumTimeLeft(clockMap.get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT), drivingLimit, minClockList);
        
        // The fields must be assigned before the fold below, because the fold reads them back
        // through the getters.
        this.cycleRuleLimit = cycleRuleLimit;
        this.workShiftLimit = workShiftLimit;
        this.drivingLimit = drivingLimit;
        this.breakRequiredLimit = breakLimit;
        // Same minimum fold as the other constructor, but tmp keeps the winning TimeLeft object
        // itself, so breakRequiredLimit ends up as the same instance as the winning limit.
        // Example: driving 7200, work shift 5400, cycle 90000, break 9000 makes breakRequiredLimit
        // the work-shift object with 5400 s.
        TimeLeft tmp = getDrivingLimit();
        if(getWorkShiftLimit().getSeconds() < tmp.getSeconds()) {
            tmp = getWorkShiftLimit();
        }
        if(getCycleRuleLimit().getSeconds() < tmp.getSeconds()) {
            tmp = getCycleRuleLimit();
        }
        if(getBreakRequiredLimit().getSeconds() < tmp.getSeconds()) {
        	tmp = getBreakRequiredLimit();
        }
        this.breakRequiredLimit = tmp;

        // Copies the listed keys only; any other clocks the caller passed are dropped. A key
        // missing from the source is still put, with a null value. The ClockData objects
        // themselves are shared with the caller's map.
        if(clockMap != null) {
            getClockMap().put(Clock.CA_120H_14DAYS_CYCLE_LEFT, clockMap.get(Clock.CA_120H_14DAYS_CYCLE_LEFT));
            getClockMap().put(Clock.CA_70H_7DAYS_CYCLE_LEFT, clockMap.get(Clock.CA_70H_7DAYS_CYCLE_LEFT));
            
            getClockMap().put(Clock.CA_DRIVE_10HOFF, clockMap.get(Clock.CA_DRIVE_10HOFF));
            getClockMap().put(Clock.CA_DRIVE_24HOFF, clockMap.get(Clock.CA_DRIVE_24HOFF));
            
            getClockMap().put(Clock.CA_60N_WORK_SHIFT_LEFT, clockMap.get(Clock.CA_60N_WORK_SHIFT_LEFT));

            getClockMap().put(Clock.CA_16H_WORK_SHIFT_LEFT, clockMap.get(Clock.CA_16H_WORK_SHIFT_LEFT));
            getClockMap().put(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT, clockMap.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT));
            getClockMap().put(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT, clockMap.get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT));
            
            getClockMap().put(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT, clockMap.get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT));
            getClockMap().put(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT, clockMap.get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT));
            
            getClockMap().put(Clock.CA_60N_ON_DUTY_LEFT, clockMap.get(Clock.CA_60N_ON_DUTY_LEFT));
            getClockMap().put(Clock.CA_60N_DRIVE_LEFT, clockMap.get(Clock.CA_60N_DRIVE_LEFT));

            getClockMap().put(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT, clockMap.get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT));

            // Copied although no limit above reads it; getImminentViolation and
            // getImminentViolationsList both check it.
            getClockMap().put(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED, clockMap.get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED));
        }
        
        // Same pattern for break clocks: each listed key is put even when absent from the source,
        // so lookups by the query methods return null for it and they fall back to defaults.
        if(clockBreakMap != null){
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H, clockBreakMap.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H, clockBreakMap.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H));
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_REQUIRED_24H, clockBreakMap.get(ClockBreak.CA_BREAK_REQUIRED_24H));


            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_10H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_10H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_8H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_8H));
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_SB_10H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_SB_10H));
            

            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_10H_TEAM, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_10H_TEAM));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_8H_TEAM, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_8H_TEAM));
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_60N, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_60N));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_60N_TEAM, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_60N_TEAM));
            
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N_TEAM, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N_TEAM));
            
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H));

            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_10H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_10H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_TEAM_10H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_TEAM_10H));
            
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_8H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_8H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_TEAM_8H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_TEAM_8H));

            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SPLIT_10H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SPLIT_10H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY));            

            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY));
            
            //60 split
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY));
         
            // Deferral break - Short 2H warning
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H));
            getClockBreakMap().put(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY, clockBreakMap.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY));
         
        }


    }

    /**
     * Int form of the running-minimum step: returns clockData's seconds and records clockData only
     * when it is non-null and strictly below currentMin; otherwise currentMin comes back
     * unchanged.
     */
    private static int getMinimum(ClockData clockData, int currentMin, List<ClockData> clockDataList) {
        if(clockData != null && clockData.getSeconds() < currentMin) {
            currentMin = clockData.getSeconds();
            clockDataList.add(clockData);
        }
        return currentMin;
    }

    /**
     * Returns clockData's TimeLeft when it is non-null and strictly below currentMin, else
     * currentMin itself. Chaining calls therefore yields the smallest value, and ties keep the
     * earlier clock. The winning ClockData is appended to clockDataList.
     */
    private static TimeLeft getMinimumTimeLeft(ClockData clockData, TimeLeft currentMin, List<ClockData> clockDataList) {
        if(clockData != null && clockData.getSeconds() < currentMin.getSeconds()) {
            currentMin = clockData.getTimeLeft();
            clockDataList.add(clockData);
        }
        return currentMin;
    }

    public TimeLeft getCycleRuleLimit() {
        return cycleRuleLimit;
    }

    public TimeLeft getWorkShiftLimit() {
        return workShiftLimit;
    }

    public TimeLeft getDrivingLimit() {
        return drivingLimit;
    }

    /**
     * After either non-default constructor this is the overall nearest deadline of the four
     * limits, not only the break-required one.
     */
    public TimeLeft getBreakRequiredLimit() {
        return breakRequiredLimit;
    }

    public TimeLeft getBreakingTime() {
        return breakingTime;
    }

    /**
     * Returns the live map, so a caller's changes affect every later query on this object.
     */
    public Map<Clock, ClockData> getClockMap() {
        return clockMap;
    }

    public Map<ClockBreak, ClockBreakData> getClockBreakMap() {
        return clockBreakMap;
    }
    
	/**
	 * Scans the copied clocks in a fixed order and returns the violation warning of the clock with
	 * the fewest seconds left. Only clocks under 99 hours are considered, and on equal seconds the
	 * clock checked first wins because each test is strictly less than.
	 */
	public Violation getImminentViolation() {
		Violation imminentViolation = null;
		
        // Starting bound of 356400 s (99 × 3600). A clock with 356400 s or more can never be
        // chosen, and if none is below it the method returns null.
        TimeLeft timeLeft = new TimeLeft(356400);//(in seconds) 99 hours

        //check clock CA_120H_14DAYS_CYCLE_LEFT

		if(getClockMap().get(Clock.CA_120H_14DAYS_CYCLE_LEFT) != null && 
				getClockMap().get(Clock.CA_120H_14DAYS_CYCLE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			// The bound moves down to this clock's time, so a later clock must be strictly smaller
			// to replace it. Example: 120H at 40000 s then 70H at 40000 s keeps the 120H warning.
			imminentViolation = getClockMap().get(Clock.CA_120H_14DAYS_CYCLE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_120H_14DAYS_CYCLE_LEFT).getTimeLeft();
			
		}
		
        //check clock CA_70H_7DAYS_CYCLE_LEFT

		if(getClockMap().get(Clock.CA_70H_7DAYS_CYCLE_LEFT) != null && 
				getClockMap().get(Clock.CA_70H_7DAYS_CYCLE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_70H_7DAYS_CYCLE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_70H_7DAYS_CYCLE_LEFT).getTimeLeft();
			
		}

        //check clock CA_DRIVE_10HOFF

		if(getClockMap().get(Clock.CA_DRIVE_10HOFF) != null && 
				getClockMap().get(Clock.CA_DRIVE_10HOFF).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_DRIVE_10HOFF).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_DRIVE_10HOFF).getTimeLeft();
			
		}

        //check clock CA_DRIVE_24HOFF

		if(getClockMap().get(Clock.CA_DRIVE_24HOFF) != null && 
				getClockMap().get(Clock.CA_DRIVE_24HOFF).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_DRIVE_24HOFF).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_DRIVE_24HOFF).getTimeLeft();
			
		}

        //check clock CA_60N_WORK_SHIFT_LEFT

		if(getClockMap().get(Clock.CA_60N_WORK_SHIFT_LEFT) != null && 
				getClockMap().get(Clock.CA_60N_WORK_SHIFT_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_60N_WORK_SHIFT_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_60N_WORK_SHIFT_LEFT).getTimeLeft();
			
		}

        //check clock CA_16H_WORK_SHIFT_LEFT

		if(getClockMap().get(Clock.CA_16H_WORK_SHIFT_LEFT) != null && 
				getClockMap().get(Clock.CA_16H_WORK_SHIFT_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_16H_WORK_SHIFT_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_16H_WORK_SHIFT_LEFT).getTimeLeft();
			
		}

        //check clock CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT

		if(getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT) != null && 
				getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT).getTimeLeft();
			
		}

        //check clock CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT

		if(getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT) != null && 
				getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT).getTimeLeft();
			
		}

        //check clock CA_16H_WORK_SHIFT_DRIVE_LEFT

		if(getClockMap().get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT) != null && 
				getClockMap().get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT).getTimeLeft();
			
		}

        //check clock CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT

		if(getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT) != null && 
				getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT).getTimeLeft();
			
		}

        //check clock CA_60N_ON_DUTY_LEFT

		if(getClockMap().get(Clock.CA_60N_ON_DUTY_LEFT) != null && 
				getClockMap().get(Clock.CA_60N_ON_DUTY_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_60N_ON_DUTY_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_60N_ON_DUTY_LEFT).getTimeLeft();
			
		}

        //check clock CA_60N_DRIVE_LEFT

		if(getClockMap().get(Clock.CA_60N_DRIVE_LEFT) != null && 
				getClockMap().get(Clock.CA_60N_DRIVE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_60N_DRIVE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_60N_DRIVE_LEFT).getTimeLeft();
			
		}

        //check clock CA_10H_SLEEPER_BERTH_DRIVE_LEFT

		if(getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT) != null && 
				getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT).getTimeLeft();
			
		}

        //check clock CA_10H_SLEEPER_BERTH_REST_REQUIRED

		if(getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED) != null && 
				getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED).getSeconds() < timeLeft.getSeconds()) {
			
			imminentViolation = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED).getViolationWarning();
			timeLeft = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED).getTimeLeft();
			
		}

		// Null when the map is empty, every checked entry is null, or all present clocks have 99
		// hours or more.
		return imminentViolation;
		
	}
	
	/**
	 * Lists every present clock, with no threshold and no sorting, as a warning paired with its
	 * seconds. The order is fixed by the code below and differs from the order used in
	 * getImminentViolation, so callers must sort or search it themselves.
	 */
	public List<ViolationTimeLeft> getImminentViolationsList(){
	    // A new list on each call; an empty map gives an empty list.
	    List<ViolationTimeLeft> clockValueList = new ArrayList<ViolationTimeLeft>();

        //check clock CA_DRIVE_10HOFF
        ClockData clockData = getClockMap().get(Clock.CA_DRIVE_10HOFF);
        if(clockData != null) {
            // The seconds value is read once here, so the entry is a snapshot that does not follow
            // later changes to clockData.
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_DRIVE_24HOFF
        clockData = getClockMap().get(Clock.CA_DRIVE_24HOFF);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_16H_WORK_SHIFT_LEFT
        clockData = getClockMap().get(Clock.CA_16H_WORK_SHIFT_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_16H_WORK_SHIFT_DRIVE_LEFT
        clockData = getClockMap().get(Clock.CA_16H_WORK_SHIFT_DRIVE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT
        clockData = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT
        clockData = getClockMap().get(Clock.CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT
        clockData = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_10H_SLEEPER_BERTH_DRIVE_LEFT
        clockData = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_DRIVE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_70H_7DAYS_CYCLE_LEFT
        clockData = getClockMap().get(Clock.CA_70H_7DAYS_CYCLE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }

        //check clock CA_120H_14DAYS_CYCLE_LEFT
        clockData = getClockMap().get(Clock.CA_120H_14DAYS_CYCLE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }
        
        //check clock CA_60N_ON_DUTY_LEFT
        clockData = getClockMap().get(Clock.CA_60N_ON_DUTY_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }
        
        //check clock CA_10H_SLEEPER_BERTH_REST_REQUIRED
        clockData = getClockMap().get(Clock.CA_10H_SLEEPER_BERTH_REST_REQUIRED);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }
        
        //check clock CA_60N_DRIVE_LEFT
        clockData = getClockMap().get(Clock.CA_60N_DRIVE_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }
        
        //check clock CA_60N_WORK_SHIFT_LEFT
        clockData = getClockMap().get(Clock.CA_60N_WORK_SHIFT_LEFT);
        if(clockData != null) {
            clockValueList.add(new ViolationTimeLeft(clockData.getViolationWarning(), clockData.getSeconds()));
        }
	    
        return clockValueList;
	}
	
	
	/**
	 * Returns the restart warning stored on the given break clock, or
	 * SPLITTING_OFF_DUTY_TIME_RESTART when the clock is absent or carries no warning. It never
	 * returns null.
	 */
	public Restart getImminentRestart(ClockBreak clockBreak) {
		Restart imminentRestart = null;
		ClockBreakData clockBreakData = getClockBreakMap().get(clockBreak);

//get Restart message from the Clock Break data

		if(clockBreakData != null && clockBreakData.getRestartWarning() != null) {
			imminentRestart = clockBreakData.getRestartWarning();

		}else {
			// The fallback also covers keys that the constructor put with a null value.
			imminentRestart = Restart.SPLITTING_OFF_DUTY_TIME_RESTART; //default
			
		}		
		return imminentRestart;
	}

	/**
	 * Lists present break clocks as restart-warning and seconds pairs in a fixed order.
	 * CA_BREAK_OFF_SB_10H, the SB_10H and SB_8H single and team keys, and the four short-break
	 * keys are stored by the constructor but are not listed here.
	 */
	public List<RestartTimeLeft> getImminentRestartsList(){
	    List<RestartTimeLeft> clockBreakValueList = new ArrayList<RestartTimeLeft>();
	    
        ClockBreakData clockBreakData = getClockBreakMap().get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H);
        if(clockBreakData != null) {
            // The warning is not checked, so an entry may carry a null Restart while still giving
            // the clock's seconds.
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_REQUIRED_24H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_10H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_8H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_10H_TEAM);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_8H_TEAM);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData = 
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_60N);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_60N_TEAM);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

	    clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N_TEAM);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
	    
	    clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
	    clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

        clockBreakData =
	            getClockBreakMap().get(ClockBreak.CA_BREAK_SB_SPLIT_10H);
	    if(clockBreakData != null) {
	        clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
	    }
	    
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }     
	    
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
        
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }

        clockBreakData =
            getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H);
        if(clockBreakData != null) {
            clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
         
        clockBreakData =
                getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY);
        if(clockBreakData != null) {
             clockBreakValueList.add(new RestartTimeLeft(clockBreakData.getRestartWarning(), clockBreakData.getSeconds()));
        }
	    
	    return clockBreakValueList;
	}

	
	/**
	 * Gives the live time left on the given break clock when the map holds one, otherwise the full
	 * default duration for that break.
	 */
	public TimeLeft getCountdownFromStoppingTime(ClockBreak clockBreak) {
        // This 99-hour value is always replaced by one of the two branches below, so it never
        // reaches the caller.
        TimeLeft timeLeft = new TimeLeft(356400);//(in seconds) 99 hours
        
        //get from the target break clock value if it is available, otherwise the default duration
        ClockBreakData clockBreakData = getClockBreakMap().get(clockBreak);
        // A present entry wins even at zero or below; the default is used only when the lookup
        // returns null, which includes keys copied as null.
        if(clockBreakData != null) {
            timeLeft = clockBreakData.getTimeLeft();
        } else {
            // Example: with no CA_BREAK_OFF_10H entry this returns 10 × 60 × 60 = 36000 s.
            timeLeft = getDefaultCountdownTime(clockBreak);
        }
		
		return timeLeft;
	}

/**
 * Always returns the fixed default duration for the break, ignoring any live clock value in the
 * map.
 */
public TimeLeft getTimeRequiredFromImminentRestart(ClockBreak clockBreak) {
	TimeLeft timeLeft = getDefaultCountdownTime(clockBreak);

	return timeLeft;
	
}

/**
 * Maps a break key to its full required duration in seconds through a chain of equals tests.
 * clockBreak must be non-null, since equals is called on it.
 */
private TimeLeft getDefaultCountdownTime(ClockBreak clockBreak) {
    // Fallback of 30 × 60 = 1800 s for any key not matched below.
    TimeLeft timeLeft = new TimeLeft(30L*60L);//(in seconds) 30 minutes
    
    // Only the first matching branch applies. The team, display and deferral variants each carry
    // their own duration, so a new key needs its own branch or it gets the 1800 s fallback.
    if (clockBreak.equals(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H)) {
        timeLeft = new TimeLeft(36L*60L*60L);//(in seconds) 36 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H)) {
        timeLeft = new TimeLeft(72L*60L*60L);//(in seconds) 72 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_REQUIRED_24H)) {
        timeLeft = new TimeLeft(24L*60L*60L);//(in seconds) 24 hours
        
        
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_8H)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_10H_TEAM)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_8H_TEAM)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_SB_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_60N)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_60N_TEAM)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N_TEAM)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
        
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H)) {
        // Example: CA_BREAK_OFF_DEFERRAL_12H gives 12 × 60 × 60 = 43200 s, the only 12-hour entry.
        timeLeft = new TimeLeft(12L*60L*60L);//(in seconds) 12 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours

    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_TEAM_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_8H)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_TEAM_8H)){
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } 
    
    /*Split rule data*/
    else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SPLIT_10H)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY)) {
        timeLeft = new TimeLeft(10L*60L*60L);//(in seconds) 10 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY)) {
        timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
            
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY)) {
        timeLeft = new TimeLeft(2L*60L*60L);//(in seconds) 2 hours
    } 
    
    /*60N split rule data*/
    else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H)) {
            timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY)) {
            timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H)) {
            timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    } else if (clockBreak.equals(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY)) {
            timeLeft = new TimeLeft(8L*60L*60L);//(in seconds) 8 hours
    }
    
    return timeLeft;
}

/**
 * True once the given break clock's time left has reached zero or gone below. The map must hold a
 * non-null entry for clockBreak: a missing one makes get return null, and getTimeLeft then throws
 * NullPointerException.
 */
public Boolean isCompletedBreakTime(ClockBreak clockBreak) {
    Boolean isCompleted = false;
    TimeLeft timeLeft = getClockBreakMap().get(clockBreak).getTimeLeft();
    // Uses less than or equal to zero, so both an exactly finished break and a negative value
    // count as completed.
    if(timeLeft.getSeconds() <=0) isCompleted = true;
	        
	return isCompleted;
}

// 10 hrs off rest
public Boolean isCompletedWorkWindow() {
    Boolean isCompleted = false;
    // Completion here is judged only on CA_BREAK_OFF_10H, which must be present in the map for the
    // same reason as in isCompletedBreakTime; the result is true at zero or fewer seconds left.
    TimeLeft timeLeft = getClockBreakMap().get(ClockBreak.CA_BREAK_OFF_10H).getTimeLeft();
    if(timeLeft.getSeconds() <=0) isCompleted = true;
        
    return isCompleted;
}

/**
 * Calls static reset methods on the two rule member classes; it touches no field of this object,
 * so its effect does not depend on which CaDeadline instance it is called on.
 */
public void cleanSplitTime() {
    // The three calls on T10HoursOffDutyRuleMember cover its split sleeper-berth data and its
    // short-break data for both sleeper berth and off duty.
    T10HoursOffDutyRuleMember.cleanSplitSB();
    T10HoursOffDutyRuleMember.cleanShortBreakSB();
    T10HoursOffDutyRuleMember.cleanShortBreakOFF();
    
    // The 60N rule member has only its split sleeper-berth reset called here.
    T60NOnDuttyRuleMember.cleanSplitSB();
    return;
}

}
