/*
 * Pairs a violation type with the seconds left before it occurs, and formats that time as HH:MM.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;

public class ViolationTimeLeft implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Violation violation;
	/**
	 * Non-positive values format as 00:00.
	 */
	private Integer timeLeftSec;
	
	public ViolationTimeLeft(Violation violation, Integer timeLeftSec) {
		super();
		this.violation = violation;
		this.timeLeftSec = timeLeftSec;
	}

	public Violation getViolation() {
		return violation;
	}
	
	public void setViolation(Violation violation) {
		this.violation = violation;
	}
	
	public Integer getTimeLeftSec() {
		return timeLeftSec;
	}
	
	public void setTimeLeftSec(Integer timeLeftSec) {
		this.timeLeftSec = timeLeftSec;
	}
	
	/**
	 * Truncates leftover seconds, so 3599 gives 00:59 and 3725 gives 01:02. Zero or less gives
	 * 00:00, and a null timeLeftSec throws NullPointerException on unboxing.
	 */
	public String getTimeLeftFmtStr() {
		
		if (timeLeftSec <= 0) {
			return "00:00";
		} else {
			StringBuilder str = new StringBuilder();
			int s = timeLeftSec.intValue();
			
			int h = s / 3600;		
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append(":");
			} else {
				str.append("00:");
			}

			int temp = s - (h * 3600); // remainder

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m);	
			} else {
				str.append("00");
			}
			
			return str.toString();
		}		
	}
}
