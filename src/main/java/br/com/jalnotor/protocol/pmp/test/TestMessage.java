/*
 * Models a test payload as ASCII text: a three-character code, then zero or more parameters, each
 * one preceded by a comma, as in "500,1,A0". decode splits raw bytes into a code and parameters,
 * and getBytes joins them back. The getters read a parameter as text or as a number and return ""
 * or -1 for a missing index instead of throwing. HEADER is the Pmp TEST header string.
 */
package br.com.jalnotor.protocol.pmp.test;

import br.com.jalnotor.protocol.pmp.Pmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestMessage {
	
	public static final char PARAM_SEPARATOR = ',';

	public static final String HEADER = Pmp.MessageType.TEST.getHeader();
	
	private String code;

	private List<TestParameter> parameters = new ArrayList<TestParameter>();

	public TestMessage(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public int getNumParamters() {
		return parameters.size();
	}
		
	public void addParameter(int value) {
		parameters.add(new TestParameter(value));
	}

	public void addParameter(String value) {
		parameters.add(new TestParameter(value));
	}

	
	public void addParameter(byte[] value) {
		parameters.add(new TestParameter(value));
	}

	public List<TestParameter> getParameters() {
		// This is a read-only view; parameters added later through addParameter show up in it.
		return Collections.unmodifiableList(parameters);
	}
	
	public String getParameter(int index) {
		String value = "";		
		try {
			value = parameters.get(index).getStringValue();
		} catch (IndexOutOfBoundsException e) {
			// ignore
		}
		return value;
	}
	
	/**
	 * Returns -1 both for a missing index and for text that does not parse, and text "-1" also
	 * gives -1. The value is not limited to a byte: "1FF" in radix 16 gives 511.
	 */
	public int getParameterAsByte(int index, int radix) {
		int value = -1;
		try {
			value = parameters.get(index).getByteValue(radix);
		} catch (IndexOutOfBoundsException e) {
			// ignore
		}		
		return value;
	}
	
	public int getParameterAsDecimal(int index) {
		int value = -1;
		try {
			value = parameters.get(index).getDecimalValue();
		} catch (IndexOutOfBoundsException e) {
			// ignore
		}		
		return value;
	}
	
	public byte[] getBytes() {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			baos.write(code.getBytes());
			for (TestParameter param : parameters) {
				baos.write(PARAM_SEPARATOR);
				baos.write(param.getBytes());				
			}
		} catch (IOException e) {
			// On failure, an empty array is returned rather than partial output.
			baos.reset();
		}

		return baos.toByteArray();
	}
	
	public static TestMessage decode(byte[] rawData) throws TestDecodeException {

		if (rawData.length < Codes.SIZE) {
			throw new TestDecodeException("Test command/response code digits is less than " + Codes.SIZE);
		}
		
		// Any three bytes are accepted as the code; they are not checked to be digits.
		String code = new String(Arrays.copyOf(rawData, Codes.SIZE));
		
		TestMessage message = new TestMessage(code);
		
		if (rawData.length > Codes.SIZE) {
			
			// The fourth byte must be ',', so "500x" is rejected while "500" alone is a code with
			// no parameters.
			if (rawData[Codes.SIZE] != PARAM_SEPARATOR) {
				throw new TestDecodeException("Parameter must begin with '" + PARAM_SEPARATOR + "'");
			}
						
			int start = Codes.SIZE + 1;
			int end = start;
			
			int len = 0;			
			
			try {
				// Empty fields between commas are kept, but a trailing comma adds none: "500,1,,2"
				// gives "1", "" and "2", and "500,1," gives only "1".
				while (end < rawData.length) {
					if (rawData[end] == PARAM_SEPARATOR) {
						message.addParameter(Arrays.copyOfRange(rawData, start, end));						
						start = end + 1;						
						len = 0;
					} else {
						++len;
					}
					++end;
				}
				
				if (len > 0) {
					message.addParameter(Arrays.copyOfRange(rawData, start, end));
				}
												
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new TestDecodeException(e.getMessage());				
			}
		}
		
		return message;		
	}
		
	/**
	 * The parameter is read as hex; for "A0" (160), bit 5 gives 1 and bit 4 gives 0. Returns -1 if
	 * the parameter is missing or does not parse.
	 */
	public int getBitValue(int parameterIndex, int bitIndex) {

		int value = getParameterAsByte(parameterIndex, 16);
		
		return value >= 0 ? (value >> bitIndex) & 0x1 : - 1;
	}

	@Override
	public String toString() {
		return new String(getBytes());
	}
}
