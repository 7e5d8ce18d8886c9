/*
 * Converts and formats dates for hours-of-service calculations: it moves wall-clock times between
 * a named time zone and the JVM default zone, measures elapsed whole seconds, finds the start of a
 * day shifted by an offset in seconds, and renders durations as padded text. The two static
 * formatters are shared by every caller, and they parse and print in the default zone.
 */
package com.pellenex.eld.hos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HosDateUtil {
	public static final SimpleDateFormat dateTimeSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

	/**
	 * Returns a Date whose wall-clock fields in the default zone equal those of d seen in the
	 * given zone, so the instant itself moves. With a default zone of UTC and a zone at -05:00,
	 * 15:00 UTC becomes a Date reading 10:00.
	 */
	public static Date getTimezoneDate(Date d, String timezone) {
		Calendar calTimezone = Calendar.getInstance(TimeZone.getTimeZone(timezone));
		calTimezone.setTimeInMillis(d.getTime());

		Calendar calFinal = Calendar.getInstance();
		calFinal.set(Calendar.YEAR, calTimezone.get(Calendar.YEAR));
		calFinal.set(Calendar.MONTH, calTimezone.get(Calendar.MONTH));
		calFinal.set(Calendar.DATE, calTimezone.get(Calendar.DATE));
		calFinal.set(Calendar.HOUR_OF_DAY, calTimezone.get(Calendar.HOUR_OF_DAY));
		calFinal.set(Calendar.MINUTE, calTimezone.get(Calendar.MINUTE));
		calFinal.set(Calendar.SECOND, calTimezone.get(Calendar.SECOND));
		calFinal.set(Calendar.MILLISECOND, calTimezone.get(Calendar.MILLISECOND));

		return calFinal.getTime();
	}

	/**
	 * Adds the negated zone offset to d's minute field, and Calendar rolls the overflow into hours
	 * and days. For example, 23:30 with an offset of -05:00 gets 300 minutes added and becomes
	 * 04:30 the next day.
	 */
	public static Date getUTCDate(Date d, String timezone) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		int mm = c.get(Calendar.MINUTE);
		mm += getDiffMinutesForTimezone(d, timezone);
		c.set(Calendar.MINUTE, mm);

		return c.getTime();
	}

	/**
	 * Reads d's wall-clock fields in the default zone as a local time in the named zone, so the
	 * offset follows that zone's daylight rules at that local time. The result is the offset
	 * negated and in minutes, for example 360 for -06:00. Milliseconds are dropped, and ZoneId.of
	 * throws for an unknown id.
	 */
	public static int getDiffMinutesForTimezone(Date d, String timezone) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		LocalDateTime dateTime = LocalDateTime.of(c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
		ZonedDateTime zonedDatetime = dateTime.atZone(ZoneId.of(timezone));
		ZoneOffset offset = zonedDatetime.getOffset();
		int diffMinutes = (offset.get(ChronoField.OFFSET_SECONDS) / 60) * (-1);

		return diffMinutes;
	}

	public static String formatDateTimeSimple(Date date) {
		synchronized (dateTimeSimple) {
			return dateTimeSimple.format(date);
		}
	}

	/**
	 * Returns null instead of throwing when the text does not match the pattern, so callers must
	 * check the result.
	 */
	public static Date parseDateTimeSimple(String date) {
		try {
			synchronized (dateTimeSimple) {
				return dateTimeSimple.parse(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns whole seconds, truncated, and equal dates give 0.
	 */
	public static int elapsed(Date previous, Date next) {
		if (next.before(previous)) {
			throw new IllegalArgumentException(
					"the date next (" + next + ") can't be before the date previous (" + previous + ")!");
		}

		return Long.valueOf((next.getTime() - previous.getTime()) / 1000).intValue();
	}

	/**
	 * Finds the latest moment at or before date that falls the given number of seconds after a
	 * local midnight. It takes today's midnight plus seconds and steps back one day if that lies
	 * ahead of date. With seconds 3600 and date 00:30, today's 01:00 is later, so yesterday's
	 * 01:00 is returned.
	 */
	public static Date getStartDate(Date date, int seconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		c.add(Calendar.SECOND, seconds);

		if (c.getTime().after(date)) {
			c.add(Calendar.DATE, -1);
		}

		return c.getTime();
	}

	public static int getSeconds(Date date) {
		return Long.valueOf(Long.valueOf(date.getTime()) / 1000).intValue();
	}

	/**
	 * Builds "DDd HHh MMm SSs" with two-digit padding, and adds the day part only above 86400. For
	 * example, 90061 gives "01d 01h 01m 01s", and zero or a negative value gives "00h 00m 00s".
	 */
	public static String getFormatedTime(int time) {
		String format;
		if (time <= 0) {
			format = "00h 00m 00s";
		} else {
			StringBuilder sb = new StringBuilder();

			if (time > 86400) { // se tiver algum dia
				int dd = time / 86400;

				if (dd < 10) {
					sb.append("0");
				}
				sb.append(dd).append("d ");
				time -= (dd * 24 * 60 * 60);
			}

			int hh = time / 3600;

			if (hh > 0) {
				if (hh < 10) {
					sb.append("0");
				}
				sb.append(hh).append("h ");
			} else {
				sb.append("00h ");
			}

			time -= hh * 3600;
			int mm = time / 60;

			if (mm > 0) {
				if (mm < 10) {
					sb.append("0");
				}
				sb.append(mm).append("m ");
			} else {
				sb.append("00m ");
			}

			time -= mm * 60;

			if (time > 0) {
				if (time < 10) {
					sb.append("0");
				}
				sb.append(time).append("s");
			} else {
				sb.append("00s");
			}
			format = sb.toString();
		}
		return format;
	}

	/**
	 * Both strings are parsed with the same pattern and zone, so their difference is the number of
	 * seconds since midnight; "013000" gives 5400. Text that cannot be parsed throws
	 * IllegalArgumentException.
	 */
	public static int getStartingTimeInSeconds(String hhmmss) {
		Date startingTime = parse(timeFormat, hhmmss);
		Date startOfDayTime = parse(timeFormat, "000000");
		return (int) (startingTime.getTime() - startOfDayTime.getTime()) / 1000;
	}

	private static Date parse(SimpleDateFormat sdf, String time) {
		try {
			synchronized (sdf) {
				return sdf.parse(time);
			}

		} catch (ParseException e) {
			// Wraps the checked exception so callers need no try block.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
