package br.com.jalnotor.protocol.open.util;

/**
 * GPS quality word: bits 0-7 satellites in use, bits 8-15 HDOP in tenths.
 */
public class GpsCondition {

	private int sattelites;
	private float hdop;

	public void decode(int value) {
		sattelites = value & 0xFF;
		hdop = ((value >> 8) & 0xFF) / 10f;
	}

	public int encode() {
		return (Math.round(hdop * 10) & 0xFF) << 8 | (sattelites & 0xFF);
	}

	public int getSattelites() {
		return sattelites;
	}

	public float getHdop() {
		return hdop;
	}

	@Override
	public String toString() {
		return "sats: " + sattelites + " hdop: " + hdop;
	}
}
