/*
 * Thrown by Pmp.decode; the ErrorCode tells which check failed and the text message gives the
 * detail.
 */
package br.com.jalnotor.protocol.pmp;

public class PmpDecodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		HEADER_UNMATCH, DATA_NOT_FOUND, MESSAGE_FORMAT, CHECKSUM_ERROR
	};

	ErrorCode mError;

	public PmpDecodeException(ErrorCode error, String errorMessage) {
		super(errorMessage);
		mError = error;
	}

	public ErrorCode getError() {
		return mError;
	}

}
