/*
 * Map base activity built on BaseDrawerActivity, following the same map setup, permission and
 * location flow as BaseMapActivity. The map is obtained once, and then the my-location button and
 * click listener are set and a fix is requested. Permission requests stop after a recorded denial,
 * and a loaded location is shown at zoom 15. It adds markers with a title and snippet, empty hooks
 * for info-window clicks, and a camera-change handler that reduces the visible region to a centre
 * and a whole-kilometre distance passed to onMapCameraChange.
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellenex.eld.R;
import com.pellenex.eld.location.utils.LocationGPS;

public class BaseMapDrawerActivity extends BaseDrawerActivity
        implements GoogleMap.OnMapClickListener,
        LocationGPS.LocationResult,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener {

    private static final String TAG = "SettingsActivity";
    /**
     * Set once by onMapReady. Every helper except setMapLocation uses it without a null check, so
     * they must wait for the map.
     */
    private GoogleMap mMap;
    private Location mCurrentLocation = null;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Becomes true on a denied permission result and is never reset here, which ends the requests
     * from onResume for this instance.
     */
    private boolean mPermissionDenied = false;

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onResume() {
        super.onResume();

        setUpMapIfNeeded();


        // Permission is asked for again on each resume while fine location is still not granted,
        // until a request has been denied.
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
                    // The map is delivered after getMapAsync returns, so mMap may still be null
                    // when onResume finishes.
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
        // Requests a location fix right after setup, so the first loaded location can move the
        // camera.
        setCurrentLocation();
    }

    public void setCurrentLocation() {
        // Returns early only when fine and coarse location are both refused on API 23 and later. A
        // coarse-only grant still reaches getLocation, while checkLocationPermission requires
        // fine.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The activity is passed for both arguments, and the class implements
        // LocationGPS.LocationResult.
        LocationGPS.getInstance().getLocation(this, this);
    }

    public void setMapLocation(double latitude, double longitude) {
        if (mMap != null) {
            // Animates to the new centre over 300 ms at the current zoom, and does nothing until
            // the map exists.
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

        Marker marker = mMap.addMarker(markerOptions);
        return marker;
    }

    /**
     * Same as the two-argument overload, but also sets the title and snippet that the marker's
     * info window shows.
     */
    public Marker addMapMarker(LatLng position, int resourceId, String title, String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));

        Marker marker = mMap.addMarker(markerOptions);
        return marker;
    }


    /**
     * Method to animate marker when updating location
     */
    public void animateMarker(Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // Projecting to screen pixels and back makes the start point the marker's position as the
        // current projection places it.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 400;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction of the 400 ms elapsed is capped at 1. At 100 ms t is 0.25, so the
                // marker is a quarter of the way from the start to toPosition. At or after 400 ms
                // it sits exactly on toPosition.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Frames repeat roughly every 16 ms until t reaches 1, and the marker's visibility
                // is applied only once at the end.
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
        // Checks fine location only, so a coarse-only grant still counts as missing here.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // If a rationale is due, only a snackbar on the map fragment's view is shown and no
        // permission dialog opens on this resume.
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
            // Only the first entry is checked, matching the single permission requested. An empty
            // result counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                infoSnackBar(view, R.string.message_location_permission_granted);

                setCurrentLocation();
            } else {
                // Recording the denial stops onResume from requesting again.
                mPermissionDenied = true;
                View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                alertSnackBar(view, R.string.message_localtion_permission_denied);
            }
        }
    }

    @Override
    public void onLocationLoaded(final Location location) {
        // Unlike BaseMapActivity, no base handler is called first.
        setLocation(location);
    }

    private void setLocation(Location location) {
        mCurrentLocation = location;
        // A null location is stored but triggers neither showLocation nor a camera move. mMap is
        // used directly, so the map must be ready when a location arrives.
        if (mCurrentLocation != null) {
            double latitude = mCurrentLocation.getLatitude();
            double longitude = mCurrentLocation.getLongitude();
            showLocation(location);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15), 300, null);
        }
    }

    /**
     * Called when a new location has been loaded; override in subclasses.
     *
     * @param location the loaded location
     */
    public void showLocation(Location location) {

    }

    // To override in the subclasses
    @Override
    public void onMapClick(LatLng arg0) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The visible region is read from the projection of the map, not from the cameraPosition
        // argument.
        LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

        float[] distance = new float[1];
        LatLng farRight = latLngBounds.northeast;
        LatLng farLeft = latLngBounds.southwest;

        // Measures the diagonal of the visible region, from the north-east to the south-west
        // corner, in metres.
        Location.distanceBetween(farRight.latitude, farRight.longitude,
                farLeft.latitude, farLeft.longitude, distance);
        distance[0] = distance[0] / 1000;//Kilometers
        // Half the diagonal in kilometres, rounded up. For example, a 7,300 m diagonal becomes 7.3
        // km, then 3.65, then 4. Any non-zero region gives at least 1.
        int kilometers = (int) Math.ceil(distance[0] / 2);
        onMapCameraChange(cameraPosition.target.latitude, cameraPosition.target.longitude, kilometers);
    }

    /**
     * Receives the camera target and the half-diagonal in whole kilometres. The default does
     * nothing.
     */
    public void onMapCameraChange(double latitude, double longitude, int distance) {
        // IMPLEMENT IN SUBCLASS
    }

    /**
     * Empty default for clicks on the info window of markers added with a title and snippet.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

}
