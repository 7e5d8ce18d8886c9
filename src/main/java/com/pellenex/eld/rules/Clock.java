/*
 * Names every hours-of-service clock and tags it with a country code, "US" or "CA"; values(String)
 * picks one country's clocks by that tag.
 */
package com.pellenex.eld.rules;

import java.util.HashSet;
import java.util.Set;

public enum Clock {

	US_DRIVE_8H("US"),
	US_DRIVE_11H("US"),
	US_ON_DUTY_14H("US"),
	US_CYCLE("US"),	
	US_TIME_LEFT( "US"),

	US_PASSENGER_DRIVE_10H("US"),
	US_PASSENGER_ON_DUTY_15H("US"),
	
	CA_DRIVE_10HOFF("CA"),	
  	CA_DRIVE_24HOFF("CA"),	
  	CA_16H_WORK_SHIFT_LEFT("CA"),	
  	CA_16H_WORK_SHIFT_DRIVE_LEFT("CA"),	
  	CA_16H_WORK_SHIFT_TEAM_DRIVERS_WORK_SHIFT_LEFT("CA"),	
  	CA_16H_WORK_SHIFT_TEAM_DRIVERS_DRIVE_LEFT("CA"),	
  	CA_10H_SLEEPER_BERTH_WORK_SHIFT_LEFT("CA"),	
  	CA_10H_SLEEPER_BERTH_DRIVE_LEFT("CA"),	
  	CA_10H_SLEEPER_BERTH_REST_REQUIRED("CA"),	
  	CA_70H_7DAYS_CYCLE_LEFT("CA"),	
  	CA_120H_14DAYS_CYCLE_LEFT("CA"),	
  	CA_60N_ON_DUTY_LEFT("CA"),	
  	CA_60N_DRIVE_LEFT("CA"),	
  	CA_60N_WORK_SHIFT_LEFT("CA");	
	
	
	private final String country;
	
	private Clock(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	/**
	 * Builds a new mutable set on each call by exact, case-sensitive match on the tag, so "US"
	 * yields the seven US clocks and any other string, such as "us", yields an empty set.
	 */
	public static Set<Clock> values(String country) {
	    Set<Clock> kinds = new HashSet<Clock>();
	    for (Clock kind: values()) {
	      if (kind.getCountry().equals(country)) {
	        kinds.add(kind);
	      }
	    }
	    return kinds;
	}
}
