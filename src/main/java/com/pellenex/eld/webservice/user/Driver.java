/*
 * Holds a driver's licence data as a record that Gson maps from the web service and Sugar ORM
 * stores locally, keyed by a unique id. save() writes the linked issuing state and cycle rule
 * before the driver row itself, and equality and hashing both rest on the id alone.
 */
package com.pellenex.eld.webservice.user;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.country.LicenseIssuingState;

import java.io.Serializable;

@Table
public class Driver implements Serializable {

    /**
     * Unique column; equals and hashCode use only this value, so changing it after a Driver is put
     * in a hash-based collection breaks lookups there.
     */
    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("licenseIssuingState")
    private LicenseIssuingState licenseIssuingState;

    @SerializedName("cycleRule")
    private CycleRule cycleRule;

    @SerializedName("licenseNumber")
    private String licenseNumber;

    public Driver() {
    }

    public Driver(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LicenseIssuingState getLicenseIssuingState() {
        return licenseIssuingState;
    }

    public void setLicenseIssuingState(LicenseIssuingState licenseIssuingState) {
        this.licenseIssuingState = licenseIssuingState;
    }

    public CycleRule getCycleRule() {
        return cycleRule;
    }

    public void setCycleRule(CycleRule cycleRule) {
        this.cycleRule = cycleRule;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * Related records are saved first so they are stored before the driver row that refers to
     * them; a null relation is skipped and the driver is saved without it.
     */
    public void save() {
        if (licenseIssuingState != null) SugarRecord.save(licenseIssuingState);
        if (cycleRule != null) SugarRecord.save(cycleRule);
        SugarRecord.save(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the id, so two drivers with different licence data but the same
        // id compare equal. hashCode is derived from the id to match.
        return obj != null && obj instanceof Driver && ((Driver) obj).getId() == this.getId();
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its halves: id 5 gives 5, while id 4294967297
     * (high and low halves both 1) gives 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
