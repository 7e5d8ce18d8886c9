/*
 * Lists the kinds of restart, each tagged with a country code string, either "US" or "CA"; the
 * instance method values(String) filters all constants by that code.
 */
package com.pellenex.eld.rules;

import java.util.HashSet;
import java.util.Set;

public enum Restart {
	
											DRIVING_CYCLE_RULE_RESTART("US"),
											
											//US
											DRIVING_WINDOW_BASIC_RESTART("US"),
											DRIVING_WINDOW_CONTROL_POINT_RESTART("US"),
											DRIVING_PASSENGER_RESTART("US"),
											OFF_30_MINUTES_RESTART("US"),
											
											//CANADA ONLY
											TEN_HOUR_OFF_DUTY_TIME_RESTART("CA"),
											DEFERRAL_DAILY_OFF_DUTY_TIME_RESTART("CA"),
											CONSECUTIVE_24H_OFF_DUTY_RESTART("CA"),
											CONSECUTIVE_8H_OFF_DUTY_RESTART("CA"),
											REQUIRED_10H_OFF_DAY_RESTART("CA"),
											BREAK_REQUIRED_10H_OFF_DAY_RESTART("CA"),
											DEFERRAL_COMPLETED_RESTART("CA"),
											SPLITTING_OFF_DUTY_TIME_RESTART("CA"),
											CONSECUTIVE_36H_CONSECUTIVE_REST_RESTART("CA"),
											CONSECUTIVE_72H_CONSECUTIVE_REST_RESTART("CA"),
											
											//60N
											WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_RESTART("CA"),
											CONSECUTIVE_8H_CONSECUTIVE_REST_IN_SPLIT_18H_RESTART_60N("CA"),
											SLEEPER_BERTH_8H_REST_IN_SPLIT_18H_RESTART_60N("CA"),
											SLEEPER_BERTH_8H_CONSECUTIVE_REST_18H_RESTART_60N("CA");
											
											
	
	/**
	 * Set once per constant from the literal in its declaration, so it is never null.
	 */
	private final String country;
	
	Restart(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	/**
	 * Must be called on some constant, since it is not static. Each call builds a new HashSet by
	 * exact, case-sensitive equals, so an unknown code gives an empty set. A null code also gives
	 * an empty set, because getCountry is never null.
	 */
	public Set<Restart> values(String country){
		Set<Restart> ret = new HashSet<Restart>();
		for(Restart r: Restart.values()){
			if(r.getCountry().equals(country)) ret.add(r);
		}
		return ret;
	}
}
