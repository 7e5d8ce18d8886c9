/*
 * Base activity for screens that show a Google map in the fragment with id map. On each resume it
 * obtains the map once, asynchronously, and then enables the my-location button, registers itself
 * for map clicks and asks for a location fix. The location permission is requested from onResume.
 * onRequestPermissionsResult either retries the fix on a grant or records the denial so that later
 * resumes stop asking. A loaded location is stored, handed to the showLocation hook, and the
 * camera moves to it at zoom 15.
 */
package com.pellenex.eld.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellenex.eld.R;
import com.pellenex.eld.location.utils.LocationGPS;

public class BaseMapActivity extends BaseActivity implements GoogleMap.OnMapClickListener {

    private static final String TAG = "HomeActivity";
    /**
     * Null until onMapReady delivers the map and never reset here, so setUpMapIfNeeded builds the
     * map at most once per activity instance.
     */
    private GoogleMap mMap;
    /**
     * Holds the last location given to setLocation, including null.
     */
    private Location mCurrentLocation = null;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set only when a permission result is a denial and never cleared here, so after one denial
     * onResume stops calling requestPermission for the rest of this instance's life.
     */
    private boolean mPermissionDenied = false;

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume but only builds the map until mMap is set. Permission is asked for
        // again on each resume while fine location is not granted, until a request has been denied.
        setUpMapIfNeeded();

        if (!checkLocationPermission() && !mPermissionDenied) {
            requestPermission();
        }
    }

    public void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The map arrives after getMapAsync has returned, so mMap can still be null
                    // right after onResume, and helpers that use mMap without a check must wait
                    // for this callback.
                    mMap = googleMap;

                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        setUpMap();
                    }
                }
            });
        }
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        mMap.setPadding(left, top, right, bottom);
    }

    private void setUpMap() {
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMapClickListener(this);
        // Asks for the first location fix as soon as the map exists, so a loaded location has a
        // map to move.
        setCurrentLocation();
    }

    public void setCurrentLocation() {
        // On API 23 and later the fix is skipped only when both fine and coarse location are
        // refused, so coarse alone is enough here. checkLocationPermission and the request in
        // onResume look at fine location only. Below API 23 no check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The activity itself is passed for both arguments.
        LocationGPS.getInstance().getLocation(this, this);
    }

    public void setMapLocation(double latitude, double longitude) {
        if (mMap != null) {
            // Keeps the current zoom level, unlike setLocation, which forces zoom 15. The move
            // animates over 300 ms, and nothing happens before the map is ready.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), mMap.getCameraPosition().zoom), 300, null);
        }
    }

    public void setMapLocation(LatLng location) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, mMap.getCameraPosition().zoom), 300, null);
        }
    }

    public Marker addMapMarker(LatLng position, int resourceId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));

        // mMap is used without a null check, so this must only be called after onMapReady. The
        // returned Marker is the handle that animateMarker takes.
        Marker marker = mMap.addMarker(markerOptions);
        return marker;
    }

    public void animateMarker(Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start position is converted to screen pixels and back, so the animation begins from
        // where the current projection places the marker.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 400;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Linear interpolation over 400 ms. For example, after 200 ms t is 0.5 and the
                // marker sits halfway between the start and toPosition. Capping at 1 makes the
                // last frame land exactly on toPosition.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Each frame reschedules itself about 16 ms later until t reaches 1. Visibility is
                // set only on that final frame.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }


    @Override
    public boolean checkLocationPermission() {
        // Only fine location counts, so a coarse-only grant returns false and onResume keeps
        // requesting while no denial has been recorded.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // When the system says a rationale should be shown, only a snackbar on the map fragment's
        // view appears and no request is made on this resume.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
            alertSnackBar(view, R.string.message_request_gps_permission);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is read, which matches the single permission requested. An
            // empty array, as for a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                infoSnackBar(view, R.string.message_location_permission_granted);

                // Retries the fix, because the call from setUpMap returns early when permission is
                // missing.
                setCurrentLocation();
            } else {
                mPermissionDenied = true;
                View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                alertSnackBar(view, R.string.message_localtion_permission_denied);
            }
        }
    }

    @Override
    public void onLocationLoaded(final Location location) {
        // The base handler runs first, then the map handling.
        super.onLocationLoaded(location);
        setLocation(location);
    }

    private void setLocation(Location location) {
        mCurrentLocation = location;
        // A null location is stored but causes no hook call and no camera move. mMap is used
        // directly, so a location must not arrive before the map is ready.
        if (mCurrentLocation != null) {
            double latitude = mCurrentLocation.getLatitude();
            double longitude = mCurrentLocation.getLongitude();
            showLocation(location);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15), 300, null);
        }
    }

    /**
     * Empty hook for subclasses. It runs before the camera move and only for non-null locations.
     */
    public void showLocation(Location location) {

    }

    /**
     * Empty default for clicks, which are delivered because setUpMap registers this activity.
     */
    @Override
    public void onMapClick(LatLng arg0) {

    }
}
