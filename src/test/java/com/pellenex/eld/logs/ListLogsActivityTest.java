/*
 * Opens the logs screen after an on-duty change and waits for its day list to fill and for the
 * first row's hours worked to be computed. The first row is labelled as today, and tapping it
 * starts DayLogsActivity with today's UTC date in event format.
 */
package com.pellenex.eld.logs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logs screen with its tabs: logs by day, unidentified events, driver and carrier edits. */
@RunWith(RobolectricTestRunner.class)
public class ListLogsActivityTest extends LogsDriver {

    ListLogsActivity open() {
        // Built visible and idled, so the tabs and the day list start loading before the test
        // reads them.
        ListLogsActivity activity = Robolectric.buildActivity(ListLogsActivity.class).setup().visible().get();
        LogsDriver.idle();
        return activity;
    }

    @Test
    public void listsLogsByDayWithHoursWorked() throws Exception {
        // A manual location and a note are given with no GPS data, so the event does not need a
        // location fix.
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, null, "Austin, TX", "loading");
        LogsDriver.idle();
        ListLogsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The total is computed after the row is shown and reads as ending in "-" until then, so
        // the wait also checks that the first row exists and its total is filled in.
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 31 && LogsDriver.row(list, 0) != null
                && !((TextView) LogsDriver.row(list, 0).findViewById(R.id.total_worked)).getText().toString().endsWith("-"));
        View today = LogsDriver.row(list, 0);
        assertEquals(activity.getString(R.string.today_log), ((TextView) today.findViewById(R.id.day_log)).getText().toString());
        today.findViewById(R.id.layout_log_day).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayLogsActivity.class.getName(), next.getComponent().getClassName());
        // The date extra is today's UTC calendar converted with the same event-date conversion.
        assertEquals(Event.calendarToEventDate(com.pellenex.eld.util.DateUtils.getUtcCalendar()), next.getStringExtra(DayLogsActivity.EXTRA_DATE));
    }
}
