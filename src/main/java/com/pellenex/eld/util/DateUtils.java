/*
 * Converts between epoch milliseconds, Calendars, formatted date strings and day numbers, using
 * SimpleDateFormat with the device's default zone unless a zone ID is passed. Several helpers
 * build on each other: getUtcCalendar and setCalendarTimezone format an instant in one zone and
 * reparse it in the default zone through stringDate2Millis. The result is a Calendar whose local
 * fields show the other zone's wall clock. isToday and isSameDay compare days by formatting
 * yyyy-MM-dd strings. The remaining helpers format fractional hours and read the automatic-time
 * system setting.
 */
package com.pellenex.eld.util;

import android.content.ContentResolver;
import android.provider.Settings;

import com.pellenex.eld.webservice.events.Event;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
         * Date utilities
         */

public class DateUtils {
    /**
     * Mutates the passed Calendar to 08:00 local time, keeping its seconds and milliseconds, then
     * integer-divides epoch millis by the milliseconds in a day. For example, 08:00 UTC on
     * 1970-01-02 is 115200000 ms, and 115200000 / 86400000 gives day 1.
     */
    public static long getDayAsId(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY,8);
        cal.set(Calendar.MINUTE,0);
        return (cal.getTimeInMillis() / 1000 / 60 / 60 / 24);
    }

    /**
     * Format dayId to DateString
     * @param dayId number of days since the epoch
     * @return date as dd/MM/yyyy
     */

    public static String getDayIdAsDateString(long dayId){
        Calendar cal = Calendar.getInstance();
        // Steps back from the end of the UTC day by the 8 hours that getDayAsId uses, less one
        // millisecond, so dayId 0 becomes just before 16:00 UTC on 1970-01-01. Formatted in the
        // default zone, that instant falls on the local date whose 08:00 gave the id.
        cal.setTimeInMillis((dayId + 1)  * 1000 * 60 * 60 * 24 - 8 * 60 * 60 * 1000 - 1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(cal.getTime());
    }

    /**
     * Parses in the default time zone. A ParseException is swallowed and 0 is returned, so the
     * epoch instant cannot be told apart from bad input.
     */
    public static long stringDate2Millis(String date, String pattern){
        long millis = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date dateIn = format.parse(date);
            millis = dateIn.getTime();
        } catch (ParseException e) {}
        return millis;
    }

    public static String millisToDateString(long millis, String pattern){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * The zone is looked up by ID; TimeZone.getTimeZone falls back to GMT for IDs it does not
     * recognise.
     */
    public static String millisToDateString(long millis, String pattern, String timezoneUtc){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(timezoneUtc));
        return sdf.format(cal.getTime());
    }

    /**
     * CurrentData to string
     * @param pattern format date
     * @return dateString
     */
    public static String getCurrentDateAsString(String pattern){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getCurrentDateAsString(String pattern, String timezoneUtc){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(timezoneUtc));
        return sdf.format(cal.getTime());
    }

    /**
     * The current time is formatted as UTC wall-clock text and then reparsed as local time, so the
     * returned Calendar's fields read the UTC clock. In a UTC-5 zone at 10:00 local, the text is
     * "…T15:00:00" and the Calendar shows 15:00. Milliseconds are lost in the round trip.
     */
    public static Calendar getUtcCalendar(){
        Calendar dayToValidate = Calendar.getInstance();
        String dateUTC = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        dayToValidate.setTimeInMillis(DateUtils.stringDate2Millis(dateUTC, "yyyy-MM-dd'T'HH:mm:ss"));
        return dayToValidate;
    }

    /**
     * Uses the same format-and-reparse trick as getUtcCalendar. The passed Calendar is changed in
     * place so that its local fields show the wall clock of zoneUtc, at whole-second precision.
     */
    public static void setCalendarTimezone(Calendar calendar, String zoneUtc){
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(zoneUtc));
        String nowAsString = sdf.format(now.getTime());
        long millis = DateUtils.stringDate2Millis(nowAsString, "yyyy-MM-dd'T'HH:mm:ss");
        calendar.setTimeInMillis(millis);
    }

    public static String getDateAsString(Calendar calendar, String pattern, String tz){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(tz));
        String nowAsString = sdf.format(calendar.getTime());
        return nowAsString;
    }

    public static void setToMidnight(Calendar calendar){
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The shifted UTC calendar has the offset from Event.getTimezoneOffset subtracted. Then both
     * calendars are set to midnight, formatted as yyyy-MM-dd in the default zone and compared as
     * strings. dayToValidate is copied first, so the caller's Calendar is not modified.
     */
    public static boolean isToday(Calendar dayToValidate){
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(dayToValidate.getTimeInMillis());
        Calendar todayUtc = getUtcCalendar();
        todayUtc.setTimeInMillis(todayUtc.getTimeInMillis() - Event.getTimezoneOffset(todayUtc));

        setToMidnight(today);
        setToMidnight(todayUtc);

        String day = DateUtils.millisToDateString(today.getTimeInMillis(), "yyyy-MM-dd");
        String dayUtc = DateUtils.millisToDateString(todayUtc.getTimeInMillis(), "yyyy-MM-dd");

        Timber.d("isToday " + day + " / " + dayUtc);
        boolean isToday = day.equals(dayUtc);
        return isToday;
    }

    /**
     * Both inputs are copied before being set to midnight, so callers' Calendars are untouched.
     * The day strings are formatted in the default zone, so the answer depends on the device's
     * zone.
     */
    public static boolean isSameDay(Calendar date1, Calendar date2){
        Calendar today = Calendar.getInstance();
        Calendar dayToValidate = Calendar.getInstance();
        today.setTimeInMillis(date1.getTimeInMillis());
        dayToValidate.setTimeInMillis(date2.getTimeInMillis());

        setToMidnight(today);
        setToMidnight(dayToValidate);

        String day = DateUtils.millisToDateString(today.getTimeInMillis(), "yyyy-MM-dd");
        String dayUtc = DateUtils.millisToDateString(dayToValidate.getTimeInMillis(), "yyyy-MM-dd");

        Timber.d("isToday " + day + " / " + dayUtc);
        boolean isToday = day.equals(dayUtc);
        return isToday;
    }

    /**
     * Truncates to whole hours and rounds the fraction to minutes, for example 1.5 gives "01:30".
     * When rounding reaches 60, the hour is carried, so 2.999 gives "03:00" instead of "02:60".
     */
    public static String floatToHourString(float hourF){
        int intHour = (int)hourF;
        int minutes = Math.round((hourF - intHour) * 60);
        if (minutes == 60){
            minutes = 0;
            intHour++;
        }
        DecimalFormat df = new DecimalFormat("00");
        String hourS = df.format(intHour) + ":" + df.format(minutes);
        return hourS;
    }

    public static boolean isAutomaticDateAndTime(ContentResolver contentResolver) {
        // The value defaults to 0 when the setting is absent, so only a stored 1 counts as
        // automatic.
        int autoDate = Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME, 0);
        if (autoDate == 1){
            return true;
        }else{
            return false;
        }
    }
}
