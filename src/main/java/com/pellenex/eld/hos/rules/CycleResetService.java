/*
 * Finds the moments at which a driver's cycle resets, meaning enough continuous off-duty or
 * sleeper-berth time has built up. It keeps the records no later than adjustDate, sorts them, and
 * walks them in pairs. It adds each off or sleeper interval to a running total and records a date
 * when the total reaches the cycle's required rest.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.rules.Cycle;
import com.pellenex.eld.rules.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CycleResetService implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final long HOUR = 60 * 60 * 1000;

    private CycleResetService() {
    }

    public static CycleResetService getInstance() {
        return new CycleResetService();
    }

    /**
     * A null or empty record list returns an empty list; the last status is treated as lasting
     * until restartDate.
     */
    public List<Date> run(Cycle cycle, int offset, List<Record> records, Date adjustDate, Date restartDate) {

        List<Record> usedRecords = new ArrayList<>();

        if (records != null && records.size() > 0) {
            for (Record r : records) {
                if (!r.getDatetimeOccurrence().after(adjustDate)) {
                    usedRecords.add(r);
                }
            }

            Collections.sort(usedRecords);
        } else {
            return new ArrayList<>();
        }

        // The required rest is 34 hours for most cycles, 36 for CA_C70H7DAYS and 72 for
        // CA_C120H14DAYS.
        long shouldAccumulateOff = 34 * HOUR;
        switch(cycle) {
            case CA_C70H7DAYS:
                shouldAccumulateOff = 36 * HOUR;
                break;
            case CA_C120H14DAYS:
                shouldAccumulateOff = 72 * HOUR;
                break;

        }

        Record previousRecord = null;
        Record currentRecord = null;
        boolean end = false;
        List<Date> datesResetImmediately = new ArrayList<>();
        // The total starts full, so rest before the first driving or on-duty interval counts as
        // already reset; dateResetSet then stops a second date from the same stretch.
        long accumulatedOff = shouldAccumulateOff;
        boolean dateResetSet = false;
        Iterator<Record> iterator = usedRecords.iterator();
        while (true) {
            if (iterator.hasNext()) {
                currentRecord = iterator.next();
            } else {
                if (previousRecord == null) {
                    break;
                }
                // the last status lasts until the restart date
                currentRecord = new Record(restartDate, previousRecord.getDutyStatus());
                end = true;
            }

            if (previousRecord == null) {
                previousRecord = currentRecord;
                // A first record whose status lies past the first two enum constants is reported
                // as a reset date in its own right.
                if (currentRecord.getDutyStatus().ordinal() > 1) {
                    datesResetImmediately.add(currentRecord.getDatetimeOccurrence());
                }
                continue;
            }

            long duration =  currentRecord.getDatetimeOccurrence().getTime() - previousRecord.getDatetimeOccurrence().getTime();

            switch(previousRecord.getDutyStatus()) {
                case SLEEPER_BERTH:
                case OFF_DUTY:
                    accumulatedOff = accumulatedOff + duration;
                    if ((accumulatedOff) >= shouldAccumulateOff && !dateResetSet) {
                        // This backs the current time off by the overshoot. With a 34 h rule,
                        // driving ending at t and off duty until t+40h gives a total of 40 h, so
                        // the date is t+40h+34h-40h = t+34h.
                        datesResetImmediately.add(new Date(currentRecord.getDatetimeOccurrence().getTime() + shouldAccumulateOff - accumulatedOff));

                        dateResetSet = true;
                    }
                    break;

                case DRIVING:
                case ON_DUTY_NOT_DRIVING:
                    // Any work interval clears the total and re-arms the date, so the next rest
                    // stretch must build up the full amount again.
                    accumulatedOff = 0;
                    dateResetSet = false;
                    break;

                default:
                    break;
            }

            if (end) {
                break;
            }

            previousRecord = currentRecord;
        }

        return datesResetImmediately;
    }

}
