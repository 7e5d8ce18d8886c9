/*
 * Names the break and rest clocks, each tagged "US" or "CA"; values(String) filters by that tag,
 * and getByName maps three of the required-break names to their constants.
 */
package com.pellenex.eld.rules;

import java.util.HashSet;
import java.util.Set;

public enum ClockBreak {

	US_BREAK_REQUIRED_30M("US"),
	US_BREAK_REQUIRED_BASIC_WINDOW("US"),
	US_BREAK_REQUIRED_CYCLE("US"), 
	US_BREAK_REQUIRED_BASIC_PASSENGES("US"),
	
	CA_BREAK_REQUIRED_CYCLE_36H("CA"), 
  	CA_BREAK_REQUIRED_CYCLE_72H("CA"),
  	CA_BREAK_REQUIRED_24H("CA"),
	CA_BREAK_OFF_10H("CA"),	
	CA_BREAK_OFF_8H("CA"),		
  	CA_BREAK_SHORT_2H("CA"),	
  	CA_BREAK_OFF_SB_10H("CA"),	
	CA_BREAK_OFF_DEFERRAL_12H("CA"),
	CA_BREAK_OFF_DEFERRAL_10H("CA"),	
	CA_BREAK_OFF_DEFERRAL_SHORT_2H("CA"),
	CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY("CA"),
  	CA_BREAK_OFF_10H_TEAM("CA"),
  	CA_BREAK_OFF_8H_TEAM("CA"),
  	CA_BREAK_OFF_60N("CA"),
	CA_BREAK_OFF_60N_TEAM("CA"),
  	CA_BREAK_OFF_SHORT_BREAK_2H("CA"), 
	CA_BREAK_OFF_SHORT_BREAK_DISPLAY("CA"),	
  	CA_BREAK_SB_10H("CA"),	
  	CA_BREAK_SB_TEAM_10H("CA"),	
	CA_BREAK_SB_8H("CA"),	
  	CA_BREAK_SB_TEAM_8H("CA"),	
  	CA_BREAK_SB_SPLIT_10H("CA"),	
	CA_BREAK_SB_SPLIT_DISPLAY("CA"),
  	CA_BREAK_SB_SPLIT_TEAM_8H("CA"),	
	CA_BREAK_SB_SPLIT_TEAM_DISPLAY("CA"),	
  	CA_BREAK_SB_SHORT_BREAK_2H("CA"),
	CA_BREAK_SB_SHORT_BREAK_DISPLAY("CA"),   	
  	CA_BREAK_SB_60N("CA"),	
  	CA_BREAK_SB_60N_TEAM("CA"),	
  	CA_BREAK_SB_60N_SPLIT_8H("CA"),	
	CA_BREAK_SB_60N_SPLIT_DISPLAY("CA"),
  	CA_BREAK_SB_60N_SPLIT_TEAM_8H("CA"),	
	CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY("CA");	
	
	private final String country;
	
	private ClockBreak(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	/**
	 * Returns a new set on each call; matching on the tag is exact, so an unknown country gives an
	 * empty set.
	 */
	public static Set<ClockBreak> values(String country) {
	    Set<ClockBreak> kinds = new HashSet<ClockBreak>();
	    for (ClockBreak kind: values()) {
	      if (kind.getCountry().equals(country)) {
	        kinds.add(kind);
	      }
	    }
	    return kinds;
	}
	/**
	 * Looks up one of the required cycle/24h break clocks by its name.
	 * 
	 * @param enumName the constant name
	 * @return the matching clock, or null if the name is not one of them
	 */
	public static ClockBreak getByName(String enumName){

		// A switch on a String throws NullPointerException when enumName is null. Unlike valueOf,
		// any name outside these three cases, even a real constant such as CA_BREAK_OFF_10H, falls
		// through to null instead of throwing.
		switch(enumName){
		case "CA_BREAK_REQUIRED_CYCLE_36H":
			return CA_BREAK_REQUIRED_CYCLE_36H;
		case "CA_BREAK_REQUIRED_CYCLE_72H":
			return CA_BREAK_REQUIRED_CYCLE_72H;
		case "CA_BREAK_REQUIRED_24H":
			return CA_BREAK_REQUIRED_24H;
		}
		
		return null;
		
	}
}
