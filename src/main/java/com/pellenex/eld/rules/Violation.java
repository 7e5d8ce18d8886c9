/*
 * Lists the violation types the rules can record, each tagged with the country whose rules it
 * belongs to, US or CA. Callers can pick out one country's set.
 */
package com.pellenex.eld.rules;

import java.util.HashSet;
import java.util.Set;

public enum Violation {
	// US
	DRIVING_CYCLE_RULE_VIOLATION("US"),
	DRIVING_FOURTEEN_WINDOW_RULE_VIOLATION("US"), 
	DRIVING_ELEVEN_WITHIN_FOURTEEN_WINDOW_RULE_VIOLATION("US"), 
	DRIVING_EIGHT_NO_BREAK_RULE_VIOLATION("US"),
	DRIVING_FIFTEEN_ON_DUTY_HOUR_RULE_VIOLATION("US"), 
	DRIVING_TEN_DRIVING_HOUR_RULE_VIOLATION("US"), 
	// CA
	TEN_HOUR_OFF_DUTY_TIME_VIOLATION("CA"),
	DEFERRAL_OFF_DUTY_TIME_VIOLATION("CA"),
	DEFERRAL_DRIVING_TIME_VIOLATION("CA"),
	WORK_SHIFT_CONSECUTIVE_EIGTH_HOUR_OFFDUTY_VIOLATION("CA"),
	WORK_SHIFT_16HOURS_VIOLATION("CA"),
	WORK_SHIFT_13HOURS_DRIVE_VIOLATION("CA"),
	WORK_SHIFT_14HOURS_ONDUTY_VIOLATION("CA"),
	WINDOW_SPLIT_SLEEP_BERTH_10HOUR_VIOLATION("CA"),
	WINDOW_SPLIT_13HOURS_DRIVE_VIOLATION("CA"),
	WINDOW_SPLIT_14HOURS_ON_DUTY_VIOLATION("CA"),
	WINDOW_SPLIT_16HOURS_DRIVE_VIOLATION("CA"),
	WINDOW_SPLIT_SLEEP_BERTH_8HOUR_VIOLATION("CA"),
	CONSECUTIVE_24H_OFF_DUTY_VIOLATION("CA"),
	SPLITTING_OFF_DUTY_TIME_VIOLATION("CA"),
	CYCLE_7DAYS_70H_VIOLATION("CA"), 
	CYCLE_14DAYS_120H_VIOLATION("CA"),
	CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION("CA"),
	NOT_COMPLETED_10H_OFF_DUTY_ON_DAY_VIOLATION("CA"),
	DRIVING_MORE_THAN_13H_VIOLATION("CA"),
	DRIVE_AFTER_14H_ON_DUTY_VIOLATION("CA"),
	DRIVE_AFTER_16H_WORK_WINDOW_VIOLATION("CA"),
	EIGHT_HOUR_OFF_DUTY_TIME_VIOLATION("CA"),
	DRIVING_AFTER_WORK_WINDOW_18H_VIOLATION_60N("CA"),
	DRIVING_MORE_THAN_15H_VIOLATION_60N("CA"),
	DRIVING_AFTER_ON_DUTY_15H_VIOLATION_60N("CA");
	
	/**
	 * Country code given to each constant; values(String) compares it with equals.
	 */
	private final String country;
	
	private Violation (String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}
	
	/**
	 * An instance method, so it must be called on a constant. It scans all constants and returns a
	 * new HashSet of those whose country equals the argument, which is empty for an unknown or
	 * null code.
	 */
	public Set<Violation> values(String country) {
		Set<Violation> violations = new HashSet<Violation>();
		for (Violation v: Violation.values()) {
			if (v.getCountry().equals(country)) {
				violations.add(v);
			}
		}
		return violations;
	}
}
