/*
 * Four duty statuses whose string form equals the constant's name; equalsName compares exactly
 * against that string and returns false for null.
 */
package com.pellenex.eld.rules;

public enum DutyStatus {
     OFF_DUTY("OFF_DUTY"),
     SLEEPER_BERTH("SLEEPER_BERTH"),
     DRIVING ("DRIVING"),
     ON_DUTY_NOT_DRIVING("ON_DUTY_NOT_DRIVING");
	    
    private final String name;       

    private DutyStatus(String s) {
        name = s;
    }

    public boolean equalsName(String otherName){
        return (otherName == null) ? false : name.equals(otherName);
    }

    public String toString(){
       return name;
    }
}
