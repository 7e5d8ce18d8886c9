/*
 * Two carrier kinds, each with a label that toString returns and equalsName compares; a null name
 * never matches.
 */
package com.pellenex.eld.rules;

public enum CarrierType {
	
	PASSENGERS("PASSENGERS"), PROPERTIES("PROPERTIES");
	
	private final String name;
	
	private CarrierType(String name) {
		this.name = name;
	}
	
	public boolean equalsName(String otherName) {
		return (otherName == null)? false:this.name.equals(otherName);
	}
	
	public String toString() {	
		return this.name;
	}
}
