/*
 * Thrown by TestMessage.decode when the code is too short or the parameter separator is missing.
 */
package br.com.jalnotor.protocol.pmp.test;

public class TestDecodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public TestDecodeException() {
	}

	public TestDecodeException(String message) {
		super(message);
	}
}
