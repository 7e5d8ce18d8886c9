package br.com.jalnotor.protocol.open.util;

/**
 * Byte and unit conversions of the OPEN protocol; multi-byte values are big-endian.
 */
public class Converter {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Hex dump with a space between bytes, e.g. "01 AF"; null gives "null". */
	public static String bytesToStringHex(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(i == 0 ? "" : " ").append(HEX[(data[i] >> 4) & 0xF]).append(HEX[data[i] & 0xF]);
		}
		return sb.toString();
	}

	/** Two hex digits per byte with no separator, e.g. "01AF". */
	public static String bytesToCharSequence(byte[] data) {
		return bytesToStringHex(data).replace(" ", "");
	}

	public static int bytesToInt(byte[] data) {
		int value = 0;
		for (byte b : data) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	public static short bytesToShort(byte[] data) {
		return (short) bytesToInt(data);
	}

	public static byte[] shortToBytes(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	/** Unsigned knots to whole km/h. */
	public static int knotTokmh(byte knots) {
		return Math.round((knots & 0xFF) * 1.852f);
	}
}
