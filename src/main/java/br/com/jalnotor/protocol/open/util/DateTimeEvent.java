/*
 * Converts between the packed 32-bit time word and separate fields, with decode and encode as
 * inverses, and turns the fields into UTC epoch milliseconds.
 */
package br.com.jalnotor.protocol.open.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * UTC date-time packed in 32 bits, high to low: year - 2000 (6 bits), month 1-12 (4), day (5),
 * hour (5), minute (6), second (6).
 */
public class DateTimeEvent {

	private int year = 2000;
	private int month; // 0-based, as Calendar.MONTH
	private int day = 1;
	private int hour;
	private int minute;
	private int second;

	public DateTimeEvent() {
	}

	public DateTimeEvent(int encoded) {
		decode(encoded);
	}

	public void set(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public void decode(int value) {
		year = 2000 + ((value >>> 26) & 0x3F);
		// The wire month is 1-12, so it is stored 0-based as Calendar expects, and encode adds the
		// 1 back.
		month = ((value >>> 22) & 0xF) - 1;
		day = (value >>> 17) & 0x1F;
		hour = (value >>> 12) & 0x1F;
		minute = (value >>> 6) & 0x3F;
		second = value & 0x3F;
	}

	public int encode() {
		// Each field is masked to its width, so only years 2000 to 2063 survive: 2064 packs as 0
		// and decodes as 2000.
		return ((year - 2000) & 0x3F) << 26 | ((month + 1) & 0xF) << 22 | (day & 0x1F) << 17
				| (hour & 0x1F) << 12 | (minute & 0x3F) << 6 | (second & 0x3F);
	}

	public long getTimeInMillis() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear zeroes the milliseconds, which set leaves untouched.
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month + 1, day, hour, minute, second);
	}
}
