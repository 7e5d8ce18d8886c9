/*
 * Serves place suggestions to an AutoCompleteTextView. For each typed text the filter runs
 * getAutocomplete on its worker thread, which blocks on the Places query and returns a frozen copy
 * of the predictions. publishResults then swaps that list into mResultList on the UI thread, and
 * getCount, getItem and getView read from mResultList instead of ArrayAdapter's own storage.
 */
package com.pellenex.eld.location.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Suggestions for an AutoCompleteTextView from the Places Geo Data API, biased to the given bounds.
 * Each row shows the place's primary text over its secondary text, with the typed part in bold.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * One span instance, passed to every getPrimaryText and getSecondaryText call to mark the
     * matched text.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * publishResults replaces this list whole rather than changing it in place; it starts empty,
     * so the list shows nothing before the first query.
     */
    private List<AutocompletePrediction> mResultList = new ArrayList<>();
    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        // This two-line platform layout holds both text1 and text2, which getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row; its text is then overwritten with the styled
        // primary and secondary text.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With no list, FilterResults keeps count 0, which publishResults treats as no
                // results.
                List<AutocompletePrediction> found = constraint == null ? null : getAutocomplete(constraint);
                if (found != null) {
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing was found, mResultList keeps its old contents and the view is only
                // told that the data is invalid.
                if (results != null && results.count > 0) {
                    mResultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Puts the prediction's full, unstyled text into the text box when a row is
                // picked.
                return resultValue instanceof AutocompletePrediction
                        ? ((AutocompletePrediction) resultValue).getFullText(null) : super.convertResultToString(resultValue);
            }
        };
    }

    /** Runs on the filter's worker thread; null when the client is not connected or the query fails. */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (!mGoogleApiClient.isConnected()) {
            Timber.e("Google API client is not connected for autocomplete query.");
            return null;
        }
        // Blocks the filter's worker thread for up to 60 seconds until the Places API answers.
        AutocompletePredictionBuffer predictions = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        Status status = predictions.getStatus();
        if (!status.isSuccess()) {
            Timber.e("Error getting autocomplete prediction API call: " + status);
            // The buffer is released on both paths; the success path releases it through
            // freezeAndClose.
            predictions.release();
            return null;
        }
        // Frozen copies outlive the closed buffer, so the list stays usable on the UI thread.
        return DataBufferUtils.freezeAndClose(predictions);
    }
}
