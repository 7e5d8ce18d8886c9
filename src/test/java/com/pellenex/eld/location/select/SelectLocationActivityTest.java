/*
 * Drives the location picker screen under Robolectric with a minimal logged-in user and the city
 * table loaded. A search for "hou" fills the autocomplete, picking the first suggestion places the
 * marker and camera on Houston, a tap on the map centre keeps the marker there, and the select
 * button finishes with the coordinates as string extras. waitFor polls between steps because the
 * city load, the map client and the predictions arrive asynchronously.
 */
package com.pellenex.eld.location.select;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.city.LoadCitiesTask;
import com.pellenex.eld.webservice.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    /**
     * Polls up to 150 times with 20 ms sleeps and a main-looper idle, roughly three seconds, then
     * returns silently; the assertions that follow report a timeout.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchedCityIsMarkedAndReturned() throws Exception {
        // Only an id and the logged-in flag are set, as the screen needs a primary user and
        // nothing more here.
        User driver = new User();
        driver.setId(7);
        driver.setLogged(true);
        User.setPrimaryUser(driver);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The cities are loaded in the background; the null second argument means no listener is
        // told when loading ends.
        new LoadCitiesTask(RuntimeEnvironment.getApplication(), null).execute();
        waitFor(() -> City.count() > 0);

        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        waitFor(() -> activity.mGoogleApiClient.isConnected() && activity.getMap() != null);
        activity.mEditTextLocName.requestFocus();
        // Focus is requested first so the typed text drives the autocomplete filter.
        activity.mEditTextLocName.setText("hou");
        waitFor(() -> activity.mEditTextLocName.getAdapter().getCount() > 0);

        assertEquals("Houston, Texas, US", ((com.google.android.gms.location.places.AutocompletePrediction) activity.mEditTextLocName.getAdapter().getItem(0)).getFullText(null).toString());
        // The item click listener is called directly for position 0; it receives no parent or
        // view.
        activity.mEditTextLocName.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29.7604, activity.mMarker.getPosition().latitude, 1e-6);
        assertEquals(29.7604, activity.getMap().getCameraPosition().target.latitude, 1e-6);

        // a tap on the map moves the marker to the tapped point: here the centre, where the camera is
        android.view.View map = activity.getSupportFragmentManager().findFragmentById(com.pellenex.eld.R.id.map).getView();
        // A 400x600 layout puts the map centre at (200, 300), where the camera points after the
        // search.
        map.layout(0, 0, 400, 600);
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped point is projected back to coordinates, so the tolerance is looser than for
        // the searched place.
        assertEquals(29.7604, activity.mMarker.getPosition().latitude, 1e-3);
        assertEquals(-95.3698, activity.mMarker.getPosition().longitude, 1e-3);

        activity.mButtonSelectLocation.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Both coordinates are returned as strings and are parsed here.
        assertEquals(29.7604, Double.parseDouble(result.getStringExtra(SelectLocationActivity.EXTRA_LAT)), 1e-3);
        assertEquals(-95.3698, Double.parseDouble(result.getStringExtra(SelectLocationActivity.EXTRA_LNG)), 1e-3);
    }
}
