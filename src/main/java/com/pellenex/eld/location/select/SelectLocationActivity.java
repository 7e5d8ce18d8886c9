package com.pellenex.eld.location.select;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseMapActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.location.GeocoderHelper;
import com.pellenex.eld.location.utils.PlaceAutocompleteAdapter;
import com.pellenex.eld.location.utils.fetch.OnLocationListener;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.location.LocationAddress;

import timber.log.Timber;

/**
 * Lets the user pick a point by tapping the map or searching places, and returns its coordinates
 * and address text.
 */
public class SelectLocationActivity extends BaseMapActivity implements SelectLocationView, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    public static final int REQUEST_CODE_LOCATION = 911;

    public static final String TAG = "SelectLocationActivity";

    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LNG = "extra_lng";
    public static final String EXTRA_ADDRESS = "extra_address";

    /**
     * Bias area for autocomplete suggestions; results outside it can still appear.
     */
    private static final LatLngBounds BOUNDS_GREATER_SAO_PAULO = new LatLngBounds(
        new LatLng(-25.144475, -52.437326), new LatLng(-19.984302, -44.369250));

    @BindView(R.id.edittext_input_location)
    AutoCompleteTextView mEditTextLocName;

    @BindView(R.id.button_select_location)
    Button mButtonSelectLocation;

    Marker mMarker;
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * GoogleApiClient wraps our service connection to Google Play services and provides access
     * to the Google's APIs.
     */
    protected GoogleApiClient mGoogleApiClient;


    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
        = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            // Only the place id is needed; the full details come from a second request.
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Timber.d("Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Timber.i("Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that moves the map and marker to
     * the first place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
        = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both the failure and success paths, since it holds Play
            // services data.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Timber.d("Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            Timber.i("Place details received: " + place.getName());

            // Camera and marker both move to the place position.
            setMapLocation(place.getLatLng());
            updateMarker(place.getLatLng());

            places.release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_location);

        ButterKnife.bind(this);

        initUI();
        initData();
    }

    @Override
    public void initUI() {
        super.initUI();

        setSubtitle(getString(R.string.hint_select_location));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setUpMapIfNeeded();

        // Let the activity manage the GoogleApiClient connection lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, 0 /* clientId */, this)
            .addApi(Places.GEO_DATA_API)
            .build();

        mEditTextLocName.setOnItemClickListener(mAutocompleteClickListener);
        mButtonSelectLocation.setOnClickListener(this);

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API,
        // biased to the Greater Sao Paulo bounds.
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, BOUNDS_GREATER_SAO_PAULO,
            null);
        mEditTextLocName.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        super.initData();

    }

    public void onSelectLocation(View v) {
        // Nothing is returned until a marker exists, so a tap before choosing a point does
        // nothing.
        if (mMarker != null) {
            System.gc();

            Intent intent = new Intent();
            // Coordinates are sent as strings; callers have to parse them back.
            intent.putExtra(EXTRA_LAT, String.valueOf(mMarker.getPosition().latitude));
            intent.putExtra(EXTRA_LNG, String.valueOf(mMarker.getPosition().longitude));
            // The address is whatever is in the text box, which can differ from the marker if the
            // user edited it.
            intent.putExtra(EXTRA_ADDRESS, mEditTextLocName.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showLocation(Location location) {
        super.showLocation(location);

        updateTextSearch(location.getLatitude(), location.getLongitude());
        updateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.e("onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(this,
            "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
            Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onMapClick(LatLng point) {
        super.onMapClick(point);

        updateMarker(point);
        updateTextSearch(point.latitude, point.longitude);
        setMapLocation(point);
    }

    public void updateMarker(LatLng point) {
        // Only one marker is kept; later points move it instead of adding another.
        if (mMarker == null)
            mMarker = addMapMarker(point, R.drawable.ic_alert_error);

        else
            mMarker.setPosition(point);
    }

    public void updateTextSearch(double lat, double lon) {

        // Reverse lookup is skipped offline and a message is shown instead.
        if (!Utilities.isOnline(this)) {
            toast(R.string.message_no_connection);

        } else {
            (new GeocoderHelper()).fetchAddress(this, lat, lon, new OnLocationListener() {
                @Override
                public void onLocationAddressLoaded(LocationAddress locationAddress) {

                    if (locationAddress == null) return;

                    // Detach the adapter while setting the text so no suggestions are shown,
                    // then reattach it after a short delay.
                    mEditTextLocName.setAdapter((ArrayAdapter)null);
                    mEditTextLocName.requestFocus();
                    mEditTextLocName.setText(locationAddress.getFormattedAddress());

                    // Re-attaching 200 ms later brings back autocomplete for the user's own
                    // typing.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AutoCompleteTextView v = (AutoCompleteTextView)msg.obj;
                            v.setAdapter(mAdapter);
                        }
                    };

                    Message m = handler.obtainMessage();
                    m.obj = mEditTextLocName;
                    handler.sendMessageDelayed(m, 200);

                }
            });
        }

    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onClick(View v) {
        // The only view this activity registers as click listener is the select button.
        if (v.getId() == R.id.button_select_location)
            onSelectLocation(v);

    }

}
