/*
 * Duty cycles tagged by country; CycleRule accepts only the two "US" ones.
 */
package com.pellenex.eld.rules;

public enum Cycle {

	C60H7DAYS("US"), C70H8DAYS("US"),
  CA_C70H7DAYS("CA"), CA_C120H14DAYS("CA");
	
	private final String country;
	
	private Cycle(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
}
