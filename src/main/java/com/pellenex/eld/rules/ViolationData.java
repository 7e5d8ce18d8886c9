/*
 * Pairs one violation with the date it occurred as a serializable value; both fields are set only
 * in the constructor and are never reassigned.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Date;

/**
 * A violation type paired with the time it happened.
 */
public class ViolationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Violation violation;
	private Date date;

	public ViolationData(Violation violation, Date date) {
		this.violation = violation;
		this.date = date;
	}

	public Violation getViolation() {
		return violation;
	}

	public Date getDate() {
		return date;
	}
}
