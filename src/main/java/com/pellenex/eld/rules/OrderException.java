/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.pellenex.eld.rules;

public class OrderException extends RuntimeException {

	private static final long serialVersionUID = -8178916750522658201L;

	public OrderException(){
		super();
	}
	
	public OrderException(String msg){
		super(msg);
	}
}
