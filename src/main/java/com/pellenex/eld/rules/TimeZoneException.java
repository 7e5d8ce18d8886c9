/*
 * Unchecked exception for time-zone errors, created with or without a message.
 */
package com.pellenex.eld.rules;

public class TimeZoneException extends RuntimeException {

	private static final long serialVersionUID = -3572483163371628886L;
	
	public TimeZoneException() {
		super();
	}

	public TimeZoneException(String message) {
		super(message);
	}
}
