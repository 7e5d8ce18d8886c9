/*
 * One geocode result entry mapped from JSON: formatted address, place id and type tags, all read
 * through getters.
 */
package com.pellenex.eld.webservice.location;

import com.google.gson.annotations.SerializedName;

public class LocationAddress {

    @SerializedName("formatted_address")
    String formattedAddress;

    @SerializedName("place_id")
    String placeId;

    @SerializedName("types")
    String[] types;

    /**
     * Used by Gson, which fills the fields by name.
     */
    public LocationAddress() {
    }

    /**
     * Builds an entry carrying only an address; placeId and types stay null.
     */
    public LocationAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String[] getTypes() {
        return types;
    }
}
