/*
 * Holds one test parameter as raw bytes, returned as text or parsed as an integer in a given
 * radix, with -1 when parsing fails. The int and String constructors store the value's text bytes,
 * so 42 is stored as "42". The byte-array constructor keeps the given array itself.
 */
package br.com.jalnotor.protocol.pmp.test;

public class TestParameter {

	private byte[] digits;

	public TestParameter() {
		digits = new byte[0];
	}

	public TestParameter(byte[] digits) {
		this.digits = digits;
	}

	public TestParameter(String value) {
		this.digits = value.getBytes();
	}

	public TestParameter(int num) {
		this(String.valueOf(num));
	}

	public String getStringValue() {
		return new String(digits);
	}

	public int getByteValue(int radix) {
		
		String value = new String(digits);
		
		int byteValue = -1;

		try {
			byteValue = Integer.parseInt(value, radix);
		} catch (NumberFormatException e) {
			// ignore
		}

		return byteValue;
	}
	
	public int getHexValue() {
		return getByteValue(16);
	}
	
	public int getDecimalValue() {
		return getByteValue(10);
	}

	@Override
	public String toString() {
		return new String(digits);
	}

	public byte[] getBytes() {
		return digits;
	}
}
