/*
 * Loads the bundled city table through LoadCitiesService, records an on-duty change with a GPS fix
 * near Dallas, and checks that the saved event's automatic location text names the nearest city
 * with distance, direction and state.
 */
package com.pellenex.eld.location;

import android.os.Looper;

import com.orm.SugarRecord;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.synchronization.cities.LoadCitiesService;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.jalnotor.protocol.open.util.GpsData;
import br.com.jalnotor.protocol.open.util.LatLng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location text of a new event names the nearest city of the bundled city table, with distance and direction. */
@RunWith(RobolectricTestRunner.class)
public class NearestCityTest extends SignedInDriver {

    /**
     * Sign 1 marks a south or west coordinate and 0 a north or east one; the test passes true for
     * 96°48' west.
     */
    static LatLng degrees(int degree, int minutes, boolean negative) {
        LatLng l = new LatLng();
        l.setDegree(degree);
        l.setMinutes(minutes);
        l.setSign(negative ? 1 : 0);
        return l;
    }

    @Test
    public void newEventNamesNearestCity() throws Exception {
        // the city table as synchronization loads it on first start
        Robolectric.buildService(LoadCitiesService.class).create().get().loadCities();
        // The event lookup below needs a non-empty table.
        assertTrue(City.count() > 0);

        // 32°54'N 96°48'W: about 9 miles north of Dallas
        GpsData gps = new GpsData();
        gps.setLatitude(degrees(32, 54, false));
        gps.setLongitude(degrees(96, 48, true));
        // With GPS data and no manual location, the automatic location text comes from the
        // coordinates.
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, gps, null, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The description ends with the city name, so the LIKE pattern matches it by suffix.
        List<Event> events = SugarRecord.find(Event.class, "automatic_location_description like ?", "%Dallas");
        assertEquals(1, events.size());
        // The format is distance with unit, compass direction, state and city.
        assertEquals("9mi N TX Dallas", events.get(0).getAutomaticLocationDescription());
    }
}
