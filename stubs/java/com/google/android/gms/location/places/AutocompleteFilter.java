// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (the Places SDK is not
// served). The app passes none, and the stand-in GeoDataApi only knows cities, so it has no
// settings.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
