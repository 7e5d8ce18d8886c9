/*
 * Gson reply of the fuel sync call: the fuel records under "entities", a version string under
 * "dateVersion" and a day count under "days".
 */
package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseFuel {
    @SerializedName("dateVersion")
    private String dateVersion;

    /**
     * Stays 0 when the JSON has no "days" key.
     */
    @SerializedName("days")
    private long days;

    @SerializedName("entities")
    private List<Fuel> fuels;

    public long getDays() {
        return days;
    }

    public void setDays(long days) {
        this.days = days;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<Fuel> getFuels() {
        return fuels;
    }

    public void setFuels(List<Fuel> fuels) {
        this.fuels = fuels;
    }
}
