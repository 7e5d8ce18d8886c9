/*
 * Packs a latitude or longitude into one int: bit 31 is the sign, bits 16 to 30 hold
 * degrees*60+minutes, and the low 16 bits hold seconds*10000/60. decode splits an int into these
 * fields, encode rebuilds the int, and toFloat gives signed decimal degrees.
 */
package br.com.jalnotor.protocol.open.util;

public class LatLng {

	private int degree;
	private int minutes;
	private float seconds;
	private int sign;

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public LatLng(int d) {
		decode(d);
	}

	public LatLng() {
		this(0);
	}

	public int getDegree() {
		return degree;
	}

	public float toFloat() {
		return (((seconds) + (minutes * 60) + (Math.abs(degree) * 3600)) / 3600) * (sign == 0 ? 1 : -1);
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public float getSeconds() {
		return seconds;
	}

	public void setSeconds(float seconds) {
		this.seconds = seconds;
	}

	public void decode(int d) {
		int s = (d >> 31) & 0x1;
		int dm = (d >> 16) & 0x7FFF;
		int sf = (d >> 0) & 0xFFFF;

		this.sign = s;
		// degree also carries the sign, so encode and toFloat use Math.abs. For example, s=0,
		// dm=2705 and sf=5000 give 45 degrees, 5 minutes and 30.0 seconds, which toFloat turns
		// into 45.0917.
		this.degree = (int) (((float) (dm / 60)) * (s != 0 ? -1 : 1));
		this.minutes = dm % 60;
		this.seconds = (sf * 60f) / 10000f;
	}

	public int encode() {
		int v = 0;

		v += sign << 31;
		v += 0 << 30;
		v += (((Math.abs(degree) * 60) + minutes) << 16);
		v += (int) ((seconds * 10000) / 60);

		return v;
	}

	@Override
	public String toString() {
		return degree + "\u00b0 " + minutes + "' " + seconds + "\"";
	}
}
