/*
 * Frames byte messages as '$', a type header, an escaped payload, '*', two ASCII hex checksum
 * digits, CR and LF. encode builds such a frame from a PmpData. decode reverses it: it matches the
 * header to a MessageType, finds the '*', checks the checksum over everything between '$' and '*',
 * and then removes the escapes. Reserved payload bytes travel as '%' followed by the byte XORed
 * with 0x40, so addData and removeEscapeChars must stay exact inverses. decode reports each failed
 * check as a PmpDecodeException with an ErrorCode.
 */
package br.com.jalnotor.protocol.pmp;

import br.com.jalnotor.protocol.pmp.util.Checksum;
import br.com.jalnotor.protocol.pmp.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Pmp {

	public enum MessageType {

		/**
		 * Headers are matched by prefix against the five bytes after '$', in this order, and the
		 * first match wins. The two-letter "GP" therefore matches any five bytes that start with
		 * "GP".
		 */
		TEST("PPST0"), OPEN("PPSTo"), GSM_TO_DEV("PPSTm"), DEV_TO_GSM("PPSTn"), GPS_TO_DEV("PPSTg"), DEV_TO_GPS("PPSTh"), CAN("PPSTc"), J1939("PPSTd"), FMS("PPSTe"), NMEA("GP");

		private final String mHeader;

		MessageType(String header) {
			mHeader = header;
		}

		public String getHeader() {
			return mHeader;
		}
	};

	private static final byte ESC_START_OF_MSG = 0x24; // $

	private static final byte ESC_END_OF_MSG_CR = 0x0D; // \r

	private static final byte ESC_END_OF_MSG_LF = 0x0A; // \n

	private static final byte ESC_CHECKSUM_ID = 0x2A; // *

	private static final byte ESC_ESCAPE_CHAR = 0x25; // %

	/**
	 * XOR with this mask moves a reserved byte off the reserved set; for example '$' 0x24 becomes
	 * 0x64 and '%' 0x25 becomes 0x65.
	 */
	private static final byte ESC_ESCAPE_OPERATOR = 0x40; // @ MASK

	public static class PmpData {

		MessageType mType;
		byte[] mData;

		public PmpData(MessageType type, byte[] data) {
			mType = type;
			mData = data;
		}

		public MessageType getType() {
			return mType;
		}

		public void setType(MessageType type) {
			mType = type;
		}

		public byte[] getData() {
			return mData;
		}

		public void setData(byte[] data) {
			mData = data;
		}
	}

	public static PmpData decode(byte[] rawData) throws PmpDecodeException {

		PmpData pmpData = null;

		if (rawData == null) {
			throw new PmpDecodeException(PmpDecodeException.ErrorCode.DATA_NOT_FOUND, "Data not found");
		}

		// An empty array fails here with ArrayIndexOutOfBoundsException, not with a
		// PmpDecodeException.
		if (rawData[0] != ESC_START_OF_MSG) {
			throw new PmpDecodeException(PmpDecodeException.ErrorCode.MESSAGE_FORMAT, "Missing start char");
		}

		MessageType type = matchHeader(new String(Arrays.copyOfRange(rawData, 1, 6)));

		if (type == null) {
			throw new PmpDecodeException(PmpDecodeException.ErrorCode.HEADER_UNMATCH, "Header not found");
		}

		// The payload escapes '*', so the first '*' at or after index 6 is the delimiter; if there
		// is none, checksumPos ends at rawData.length.
		int checksumPos = 6;
		while (checksumPos < rawData.length) {
			if (rawData[(int) checksumPos] == ESC_CHECKSUM_ID) {
				break;
			}
			++checksumPos;
		}

		int crPos = rawData.length;

		// Ignore \n
		if (rawData[crPos - 1] == ESC_END_OF_MSG_LF) {
			--crPos;
		}

		// Ignore \r
		if (rawData[crPos - 1] == ESC_END_OF_MSG_CR) {
			--crPos;
		}

		boolean hasChecksum = checksumPos != rawData.length;

		if (!hasChecksum) {
			// Without a '*', the payload runs up to the trailing CR/LF and no checksum is checked.
			checksumPos = crPos;
		}

		// A value of 6 means there are no bytes between the header and the '*' or the end of the
		// frame.
		if (checksumPos <= 6) {
			throw new PmpDecodeException(PmpDecodeException.ErrorCode.DATA_NOT_FOUND, "Empty data");
		}

		if (hasChecksum) {

			// Two hex digits must sit between '*' and the CR/LF; for example, a '*' at 10 needs
			// crPos of at least 13.
			if (crPos <= checksumPos + 2) {
				throw new PmpDecodeException(PmpDecodeException.ErrorCode.MESSAGE_FORMAT, "Missing checksum");
			}

			// The high nibble comes first, so the digits "3F" give 0x3F.
			byte checkSum = (byte) (Util.ASCIIToHex(rawData[checksumPos + 1]) << 4 | Util.ASCIIToHex(rawData[checksumPos + 2]));

			if (!(Checksum.check(Arrays.copyOfRange(rawData, 1, checksumPos), checkSum))) {
				throw new PmpDecodeException(PmpDecodeException.ErrorCode.CHECKSUM_ERROR, "Invalid checksum");
			}
		}

		// The payload is taken from index 6, which assumes a five-byte header.
		pmpData = new PmpData(type, removeEscapeChars(Arrays.copyOfRange(rawData, 6, checksumPos)));

		return pmpData;
	}

	public static byte[] encode(PmpData data) {

		byte[] rawData = null;

		// A missing type yields null instead of a frame.
		if (data.mType == null) {
			return rawData;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			baos.write(ESC_START_OF_MSG);
			baos.write(data.mType.getHeader().getBytes(), 0, data.mType.getHeader().length());
			addData(data.mData, baos);
			// The checksum covers the header and the escaped payload, the same span that decode
			// checks.
			byte checkSum = Checksum.calculate(Arrays.copyOfRange(baos.toByteArray(), 1, baos.size()));
			baos.write(ESC_CHECKSUM_ID);
			baos.write(Util.hexToASCII((checkSum & 0xF0) >> 4));
			baos.write(Util.hexToASCII(checkSum & 0xF));
			baos.write(ESC_END_OF_MSG_CR);
			baos.write(ESC_END_OF_MSG_LF);

			rawData = baos.toByteArray();
		}

		return rawData;
	}

	/**
	 * A null payload writes nothing, and decode rejects the resulting frame with "Empty data".
	 */
	private static void addData(byte[] data, ByteArrayOutputStream baos) {
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				byte b = data[i];
				// For example, '*' 0x2A goes out as 0x25 0x6A.
				if ((b == ESC_START_OF_MSG) || (b == ESC_END_OF_MSG_CR) || (b == ESC_END_OF_MSG_LF) || (b == ESC_CHECKSUM_ID) || (b == ESC_ESCAPE_CHAR) || (b == ESC_ESCAPE_OPERATOR)) {

					baos.write(ESC_ESCAPE_CHAR);
					b ^= ESC_ESCAPE_OPERATOR;
				}

				baos.write(b);
			}
		}
	}

	private static MessageType matchHeader(String header) {

		MessageType type = null;

		for (MessageType msgType : MessageType.values()) {
			if (header.startsWith(msgType.getHeader())) {
				type = msgType;
				break;
			}
		}

		return type;
	}

	/**
	 * Each '%' consumes the next byte and writes it XORed with 0x40, so 0x25 0x64 becomes 0x24.
	 */
	private static byte[] removeEscapeChars(byte[] value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < value.length; ++i) {

			if (value[i] == ESC_ESCAPE_CHAR) {
				i++;
				baos.write(value[i] ^ ESC_ESCAPE_OPERATOR);
			} else {
				baos.write(value[i]);
			}
		}

		return baos.toByteArray();
	}

	public static boolean isEndChar(byte chkUint) {
		return (chkUint == ESC_END_OF_MSG_CR) || (chkUint == ESC_END_OF_MSG_LF);
	}

	public static boolean isStartChar(byte chkUint) {
		return (chkUint == ESC_START_OF_MSG);
	}

}
