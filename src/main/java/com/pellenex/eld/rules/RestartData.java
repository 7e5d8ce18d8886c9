/*
 * Serializable pairing of a restart kind with the date it applies to; both can be replaced through
 * setters, and the Date is held by reference.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Date;

public class RestartData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Restart reset;
	private Date date;
	
	public RestartData(Restart reset, Date date) {
		super();
		this.reset = reset;
		this.date = date;
	}

	public Restart getReset() {
		return reset;
	}

	public void setReset(Restart reset) {
		this.reset = reset;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	
	
}
