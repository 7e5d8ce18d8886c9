package br.com.jalnotor.protocol.open.exception;

/**
 * Thrown when an OPEN envelope or application message does not match its layout.
 */
public class OpenDecodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public OpenDecodeException(String message) {
		super(message);
	}
}
