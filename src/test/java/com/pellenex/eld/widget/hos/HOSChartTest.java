/*
 * Draws a fixed day of duty statuses on HOSChart and EditableHOSChart and checks the result in
 * pixels and in listener values. day() builds four events, Event.setupListHOSData turns them into
 * HOSData rows, draw() lays the chart out 1000 px wide and paints it into a bitmap under native
 * graphics, and run() finds green strokes on its pixel rows. The edit tests move the thumbs by
 * quarter hours and read the strings the chart reports.
 */
package com.pellenex.eld.widget.hos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellenex.eld.R;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.hos.interfaces.OnRangeSeekbarChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HOSChartTest {

    /**
     * Type 1 events with codes 1, 3 and 4 stand for OFF, D and ON in day(); each time carries a
     * zero offset.
     */
    static Event event(String time, int type, int code) {
        Event e = new Event();
        e.setDateTimeOccurrence("2026-12-10T" + time + "-0000");
        e.setEventType(String.valueOf(type));
        e.setEventCode(String.valueOf(code));
        return e;
    }

    /** OFF 00-06, D 06-12, ON 12-13, OFF to the end of a past day. */
    static List<Event> day() {
        // Sets the default zone to UTC to match the zero-offset times, and clears any primary user
        // an earlier test left.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        User.setPrimaryUser(null);
        List<Event> day = new ArrayList<>();
        day.add(event("00:00:00", 1, 1));
        day.add(event("06:00:00", 1, 3));
        day.add(event("12:00:00", 1, 4));
        day.add(event("13:00:00", 1, 1));
        return day;
    }

    static Bitmap draw(View chart) {
        // The height is left unspecified so the chart picks its own, which the first test checks
        // is over 100 px.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Longest horizontal run of the colour on pixel row y: {start, length}. */
    static int[] run(Bitmap b, int y, int color) {
        int[] best = {0, 0};
        // x runs one past the last column, where on is false, so a run reaching the right edge
        // still closes: with pixels 3 to 7 on, start is 3 and x = 8 records length 5. Strict >
        // keeps the first of equal runs.
        for (int x = 0, start = -1; x <= b.getWidth(); x++) {
            boolean on = x < b.getWidth() && b.getPixel(x, y) == color;
            if (on && start < 0) start = x;
            if (!on && start >= 0) {
                if (x - start > best[1]) best = new int[]{start, x - start};
                start = -1;
            }
        }
        return best;
    }

    @Test
    public void drawsOneLinePerDutyStatusOfTheDay() {
        Context context = RuntimeEnvironment.getApplication();
        List<Event> day = day();
        HOSChart chart = new HOSChart(context, null);
        chart.setHosData(Event.setupListHOSData(context, day));
        chart.setLabelsXRight(Event.calculateTotals(day));
        Bitmap bitmap = draw(chart);
        assertTrue(chart.getMeasuredHeight() > 100);

        // the rows from top to bottom: OFF, SB, D, ON; find the line on each
        int green = context.getResources().getColor(R.color.green);
        List<int[]> lines = new ArrayList<>(); // {y, start, length}, the widest scan line of each stroke
        for (int y = 0, lastY = -10; y < bitmap.getHeight(); y++) {
            int[] r = run(bitmap, y, green);
            // Pixel rows with no green run over 20 px are ignored; a kept row right after the last
            // kept one continues the same stroke, and lastY starting at -10 makes the first kept
            // row open a line.
            if (r[1] <= 20) continue;
            if (y > lastY + 1) lines.add(new int[]{y, r[0], r[1]});
            else if (r[1] > lines.get(lines.size() - 1)[2]) lines.set(lines.size() - 1, new int[]{y, r[0], r[1]});
            lastY = y;
        }
        assertEquals(3, lines.size()); // nothing on SB
        int[] off = lines.get(0), drive = lines.get(1), on = lines.get(2);
        // D starts at 06:00 and ON at 12:00, so their left ends are six hours apart; hour over 30
        // px means the day spans over 720 of the 1000 px.
        float hour = (on[1] - drive[1]) / 6f; // ON starts six hours after D
        assertTrue(hour > 30);
        assertEquals(6 * hour, drive[2], 4);
        assertEquals(hour, on[2], 4);
        // OFF resumes at 13:00, seven hours after D starts, and its 11 hours to midnight get a
        // looser tolerance.
        assertEquals(drive[1] + 7 * hour, off[1], 4); // longest OFF run: 13:00 to the day's end
        assertEquals(11 * hour, off[2], hour / 4 + 4);
        // OFF lies two row steps above D, past the empty SB row, and ON one step below D, so the
        // first gap is well over 1.5 times the second.
        assertTrue(on[0] > drive[0] && drive[0] - off[0] > 1.5 * (on[0] - drive[0]));
    }

    @Test
    public void editableChartMovesTheStartOfTheEditedEvent() {
        Context context = RuntimeEnvironment.getApplication();
        List<Event> day = day();
        List<HOSData> data = Event.setupListHOSData(context, day);
        data.get(1).setEditing(true); // the driving segment
        EditableHOSChart chart = new EditableHOSChart(context, null);
        chart.setHosData(data);
        chart.setEditSingleEvent(true);
        chart.setLabelsXRight(Event.calculateTotals(day), true);
        final String[] range = new String[2];
        chart.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(String minValue, String maxValue) {
                range[0] = minValue;
                range[1] = maxValue;
            }

            @Override
            public void onDurationChanged(String duration) {
            }
        });
        draw(chart);
        // Quarter 26 is 26 × 15 = 390 minutes, which is 06:30; the chart is drawn first so it has
        // its size, and drawn again after the move before the listener values are read.
        chart.setSelectedMinQuarter(26, true); // the thumb moved to 06:30
        draw(chart);
        assertEquals("06:30", range[0]);
        assertEquals("24:00", range[1]);
        // the new status from 06:30 to the end of the day replaces the ON and OFF after it
        assertEquals(2, chart.getOverridedData().size());
        assertEquals(HOSData.ROW_OFF, chart.getLastRowBeforeEnd());
    }

    @Test
    public void crossedThumbsGiveTheDurationBetweenThem() {
        Context context = RuntimeEnvironment.getApplication();
        List<HOSData> data = Event.setupListHOSData(context, day());
        data.get(1).setEditing(true); // the driving segment
        EditableHOSChart chart = new EditableHOSChart(context, null);
        chart.setHosData(data);
        chart.setEditSingleEvent(false);
        final String[] duration = new String[1];
        chart.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(String minValue, String maxValue) {
            }

            @Override
            public void onDurationChanged(String value) {
                duration[0] = value;
            }
        });
        draw(chart);
        chart.setSelectedMinQuarter(22); // 05:30
        // With the thumbs crossed the reported duration is the gap between them: 05:30 minus 02:15
        // is 03:15.
        chart.setSelectedMaxQuarter(9, true); // 02:15, left of the start thumb
        draw(chart);
        assertEquals("03:15", duration[0]);
    }
}
