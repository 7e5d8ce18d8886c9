/*
 * Upload payload for a fuel purchase: vehicle and driver are sent as id objects and the
 * jurisdiction as a mnemonic object, not as plain numbers. One constructor stamps the creation
 * time for a purchase entered on the device; the other rebuilds the payload from a stored Fuel,
 * turning the local jurisdiction id back into its mnemonic and removing the offline marker from
 * the receipt path. Fuel(NewFuel) performs the reverse conversion.
 */
package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.country.LicenseIssuingState;

/**
 * This class represents a fuel purchase in a vehicle.
 */
@Table
public class NewFuel {

    @SerializedName("datetimeSupply")
    private String datetimeSupply;  // yyyy-MM-dd'T'HH:mm:ss

    /**
     * Fuel(NewFuel) reads only the id, then looks the vehicle up locally to get its account.
     */
    @SerializedName("vehicle")
    private NewFuelObjectId vehicle;

    @SerializedName("fuelType")
    private String fuelType;

    @SerializedName("volumeUnit")
    private String volumeUnit;

    @SerializedName("qty")
    private Double qty;

    @SerializedName("qtyInLiter")
    private Double qtyInLiter;

    @SerializedName("fuelStationAddress")
    private String fuelStationAddress;

    @SerializedName("fuelStationName")
    private String fuelStationName;

    @SerializedName("datetimeCreation")
    private String datetimeCreation; // yyyy-MM-dd'T'HH:mm:ss

    @SerializedName("driver")
    private NewFuelObjectId driver;

    /**
     * Null when the stored jurisdiction id has no local match.
     */
    @SerializedName("jurisdiction")
    private NewFuelObjectMnemonic jurisdiction;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * Kept without the offline prefix; Fuel(NewFuel) adds the prefix back when storing locally.
     */
    @SerializedName("receiptImg")
    private String receiptImg;

    /**
     * Sets the creation time to the current UTC time in the same pattern as datetimeSupply; every
     * other field starts null until it is set.
     */
    public NewFuel() {
        this.datetimeCreation = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
    }

    /**
     * datetimeCreation keeps the stored value instead of the current time, so a payload rebuilt
     * later still carries the original creation time.
     */
    public NewFuel(Fuel fuel) {
        this.datetimeSupply = fuel.getDatetimeSupply();
        this.vehicle = new NewFuelObjectId(fuel.getVehicleId());
        this.fuelType = fuel.getFuelType();
        this.volumeUnit = fuel.getVolumeUnit();
        this.qty = fuel.getQty();
        this.qtyInLiter = fuel.getQtyInLiter();
        this.fuelStationAddress = fuel.getFuelStationAddress();
        this.fuelStationName = fuel.getFuelStationName();
        this.datetimeCreation = fuel.getDatetimeCreation();
        this.driver = new NewFuelObjectId(fuel.getDriverId());
        // A jurisdiction id of 0, the value left when a mnemonic was unknown, finds a row here
        // only if one has that id; otherwise jurisdiction stays null.
        LicenseIssuingState jurisdictionFound = LicenseIssuingState.getJurisdictionById(fuel.getJurisdictionId());
        if (jurisdictionFound != null) {
            this.jurisdiction = new NewFuelObjectMnemonic(jurisdictionFound.getMnemonic());
        }
        this.latitude = fuel.getLatitude();
        this.longitude = fuel.getLongitude();
        // This strips every occurrence of the prefix, not only the leading one; no receipt stays null.
        this.receiptImg = fuel.getReceiptPath() == null ? null : fuel.getReceiptPath().replace(Fuel.OFFLINE_IDENTIFIER, "");
    }

    public String getDatetimeSupply() {
        return this.datetimeSupply;
    }

    public void setDatetimeSupply(String datetimeSupply) {
        this.datetimeSupply = datetimeSupply;
    }

    public String getDatetimeCreation() {
        return this.datetimeCreation;
    }

    public void setDatetimeCreation(String datetimeCreation) {
        this.datetimeCreation = datetimeCreation;
    }

    public NewFuelObjectId getVehicle() {
        return this.vehicle;
    }

    public void setVehicle(NewFuelObjectId vehicle) {
        this.vehicle = vehicle;
    }

    public NewFuelObjectId getDriver() {
        return this.driver;
    }

    public void setDriver(NewFuelObjectId driver) {
        this.driver = driver;
    }

    public String getFuelType() {
        return this.fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getVolumeUnit() {
        return this.volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public Double getQty() {
        return this.qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public Double getQtyInLiter() {
        return this.qtyInLiter;
    }

    public void setQtyInLiter(Double qtyInLiter) {
        this.qtyInLiter = qtyInLiter;
    }

    public NewFuelObjectMnemonic getJurisdiction() {
        return this.jurisdiction;
    }

    public void setJurisdiction(NewFuelObjectMnemonic jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public String getFuelStationAddress() {
        return this.fuelStationAddress;
    }

    public void setFuelStationAddress(String fuelStationAddress) {
        this.fuelStationAddress = fuelStationAddress;
    }

    public String getFuelStationName() {
        return this.fuelStationName;
    }

    public void setFuelStationName(String fuelStationName) {
        this.fuelStationName = fuelStationName;
    }

    public String getReceiptImg() {
        return this.receiptImg;
    }

    public void setReceiptImg(String receiptImg) {
        this.receiptImg = receiptImg;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
