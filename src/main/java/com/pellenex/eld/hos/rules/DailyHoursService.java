/*
 * Splits a driver's duty records into per-day totals of off-duty, sleeper-berth, driving and
 * on-duty seconds. Day boundaries are UTC midnights shifted by offset seconds, and each DailyHours
 * is dated with the unshifted midnight. Records later than adjustDate are dropped, the rest are
 * sorted, and the last status is taken to last until adjustDate. A record that crosses a boundary
 * is cut at that boundary, and the remainder is carried into the next day as a new record with the
 * same status.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.rules.DailyHours;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.TimeLeft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class DailyHoursService implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final long DAY = 24 * 60 * 60 * 1000;

    private DailyHoursService(){
    }

    public static DailyHoursService getInstance(){
        return new DailyHoursService();
    }

    public List<DailyHours> run(int offset, List<Record> records, Date adjustDate, Date finishDate) {

        List<DailyHours> dailyHoursList = new ArrayList<>();
        List<Record> usedRecords = new ArrayList<>();

        if (records != null && records.size() > 0) {
            for (Record r : records) {
                if (!r.getDatetimeOccurrence().after(adjustDate)) {
                    usedRecords.add(r);
                }
            }

            Collections.sort(usedRecords);
        }

        Date startDate = truncateFinishDate(adjustDate, offset);

        Iterator<Record> iterator = usedRecords.iterator();

        if (!iterator.hasNext()){
            Date currentDate = new Date(startDate.getTime());
            // With no records, one day is returned whose off time is minus offset seconds; for
            // example, offset -18000 gives 18000.
            Date fixedDate = new Date(startDate.getTime() + ((long)offset * 1000));

            DailyHours d = new DailyHours();
            d.setDate(currentDate);
            d.setOfftime(new TimeLeft((fixedDate.getTime() - startDate.getTime())* -1 / 1000));
            d.setSbtime(new TimeLeft(0));
            d.setDtime(new TimeLeft(0));
            d.setOntime(new TimeLeft(0));

            dailyHoursList.add(d);

            return dailyHoursList;
        }

        Record currentRecord = iterator.next();
        Record nextRecord = null;
        Date currentDate = null;
        Date fixedDate = null;
        boolean end = false;

        boolean changeRecord = true;
        long L_off = 0;
        long L_sb = 0;
        long L_d = 0;
        long L_on = 0;

        do {
            if (currentDate == null) {
                // The first pass steps back one day at a time until the shifted day start is not
                // after the first record. fixedDate then becomes that day's date, and startDate
                // becomes the end of that day.
                currentDate = new Date(startDate.getTime());

                Date checkDate = new Date(currentDate.getTime() + ((long)offset * 1000));

                while (checkDate.after(currentRecord.getDatetimeOccurrence())) {
                    currentDate = new Date(currentDate.getTime() - DAY);

                    checkDate = new Date(currentDate.getTime() + ((long)offset * 1000));
                }

                fixedDate = new Date(currentDate.getTime());
                startDate = new Date(fixedDate.getTime() + DAY + ((long)offset * 1000));
            }

            // finishDate, when given, caps the end of the day being filled.
            if (finishDate != null && startDate.after(finishDate)) {
                startDate = finishDate;
            }

            long duration;

            // changeRecord is false after a split, so the nextRecord already read is reused rather
            // than a further record being read.
            if (changeRecord) {
                if (iterator.hasNext()) {
                    nextRecord = iterator.next();
                } else {
                    // the last status lasts until the adjust date
                    nextRecord = new Record(adjustDate, currentRecord.getDutyStatus());
                    end = true;
                }
            }

            // Example with offset 0: OFF at 22:00 and DRIVING at 03:00 the next day. The first day
            // gets 7200 s off, a new OFF record starts at midnight, and the next day then adds
            // 10800 s.
            if (nextRecord.getDatetimeOccurrence().after(startDate)) {
                // Durations here are in seconds, the unit TimeLeft receives.
                duration = (startDate.getTime() - currentRecord.getDatetimeOccurrence().getTime()) / 1000;
                switch (currentRecord.getDutyStatus()) {
                    case OFF_DUTY:
                        L_off = L_off + duration;
                        break;

                    case SLEEPER_BERTH:
                        L_sb = L_sb + duration;
                        break;

                    case DRIVING:
                        L_d = L_d + duration;
                        break;

                    case ON_DUTY_NOT_DRIVING:
                        L_on = L_on + duration;
                        break;

                    default:
                        break;
                }

                DailyHours d = new DailyHours();
                d.setDate(fixedDate);
                d.setOfftime(new TimeLeft(L_off));
                d.setSbtime(new TimeLeft(L_sb));
                d.setDtime(new TimeLeft(L_d));
                d.setOntime(new TimeLeft(L_on));

                dailyHoursList.add(d);

                // The remainder of the record restarts at the boundary, so the next pass measures
                // only the part inside the new day.
                currentRecord = new Record(startDate, currentRecord.getDutyStatus());

                changeRecord = false;

                L_off = 0;
                L_sb = 0;
                L_d = 0;
                L_on = 0;

                fixedDate = new Date(fixedDate.getTime() + DAY);
                startDate = new Date(fixedDate.getTime() + DAY + ((long)offset * 1000));

                // keep splitting the current record into days until the adjust date is reached
                if (!new Date(fixedDate.getTime() + ((long)offset * 1000)).before(adjustDate)) {
                    break;
                }
            } else { // same day
                duration = (nextRecord.getDatetimeOccurrence().getTime() - currentRecord.getDatetimeOccurrence().getTime()) / 1000;
                switch (currentRecord.getDutyStatus()) {
                    case OFF_DUTY:
                        L_off = L_off + duration;
                        break;
                    case SLEEPER_BERTH:
                        L_sb = L_sb + duration;
                        break;
                    case DRIVING:
                        L_d = L_d + duration;
                        break;
                    case ON_DUTY_NOT_DRIVING:
                        L_on = L_on + duration;
                        break;
                    default:
                        break;
                }

                // end marks the record made at adjustDate, which closes the last day; any other
                // record becomes current and the next one is read.
                if (end) {
                    DailyHours d = new DailyHours();
                    d.setDate(fixedDate);
                    d.setOfftime(new TimeLeft(L_off));
                    d.setSbtime(new TimeLeft(L_sb));
                    d.setDtime(new TimeLeft(L_d));
                    d.setOntime(new TimeLeft(L_on));

                    dailyHoursList.add(d);

                    break;
                } else {
                    currentRecord = nextRecord;
                    changeRecord = true;
                }
            }

        } while (true);
        return dailyHoursList;
    }

    /**
     * Returns the UTC midnight of adjustDate, or the midnight one day earlier when adjustDate is
     * not after that midnight plus offset seconds. With offset 18000 and adjustDate at 03:00 UTC,
     * 03:00 is not after 05:00, so the previous midnight is returned.
     */
    private Date truncateFinishDate(Date adjustDate, int offset){
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        c.setTime(adjustDate);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);

        Date startDate = c.getTime();

        Date fixedDate = new Date(startDate.getTime() + ((long)offset * 1000));

        Date finalDate = null;

        if (!adjustDate.after(fixedDate)) {
            startDate = c.getTime();
            finalDate = new Date(startDate.getTime() - DAY);
        } else {
            finalDate = c.getTime();
        }

        return finalDate;
    }
}
