/*
 * Requests one location from LocationGPS with GPS enabled, simulates two fixes and checks that the
 * caller is told once and the fix is stored in preferences as latitude and longitude strings. A
 * second caller removed with disposeListener before a fix arrives is never called.
 */
package com.pellenex.eld.location.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pellenex.eld.preferences.GeneralPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationGPSTest {

    @Test
    public void deliversOneFixAndStoresItsCoordinates() {
        Application app = RuntimeEnvironment.getApplication();
        // Without fine location permission and an enabled GPS provider, no fix would reach the
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        List<Location> got = new ArrayList<>();
        LocationGPS.getInstance().getLocation(app, got::add);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.88);
        fix.setLongitude(-87.63);
        shadow.simulateLocation(fix);
        // The second fix must not reach the caller again, as getLocation answers once.
        shadow.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        GeneralPrefManager pref = GeneralPrefManager.getInstance();
        // The coordinates are stored as strings; "0" is only the fallback when a key is missing.
        assertEquals("41.88", pref.getString(GeneralPrefManager.KEY_LAT).getOr("0"));
        assertEquals("-87.63", pref.getString(GeneralPrefManager.KEY_LNG).getOr("0"));

        // a disposed caller gets nothing
        LocationGPS.LocationResult late = got::add;
        LocationGPS.getInstance().getLocation(app, late);
        // Disposed before any fix arrives, so the next fix must not add to got, which stays at 1.
        LocationGPS.getInstance().disposeListener(late);
        shadow.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
