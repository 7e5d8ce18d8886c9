/*
 * Builds the person object nested in a sign-up or edit request body. The constructor fixes the
 * person type and, for a driver, creates an empty Driver to fill through getDriver. The setters
 * then fill the contact, zone and rule fields before Gson serializes the whole object under the
 * JSON names shown. NewUser creates it from the type mnemonic it is given.
 */
package com.pellenex.eld.webservice.user.signup;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.user.Driver;
import com.pellenex.eld.webservice.user.Person;

import java.io.Serializable;

/**
 * The person part of a sign-up or edit request. Only a driver carries driver data.
 */
public class NewPerson implements Serializable {

    /**
     * Primitive, so a person whose id is never set is sent as 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    // -1 until a country code is picked
    @SerializedName("countryCode")
    private long countryCode = -1;

    @SerializedName("availableZone")
    private AvailableZone availableZone;

    @SerializedName("availableCycleRule")
    private String availableCycleRule;

    @SerializedName("availableDriveType")
    private String availableDriveType;

    /**
     * Created together with the object, so getType never returns null; the constructor sets only
     * its mnemonic.
     */
    @SerializedName("type")
    private NewType type = new NewType();

    /**
     * Stays null for every type but the driver type. Gson omits null fields by default, so a
     * non-driver body carries no driver key.
     */
    @SerializedName("driver")
    private Driver driver;

    public NewPerson(String typeMnemonic) {
        type.setMnemonic(typeMnemonic);
        // Calling equals on the constant means a null mnemonic cannot throw here; it just produces
        // no Driver.
        if (Person.USER_TYPE_DRIVER.equals(typeMnemonic)) driver = new Driver();
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getCountryCode() {
        return countryCode;
    }

    /**
     * Primitive long, so a request built without calling this still sends the initial -1.
     */
    public void setCountryCode(long countryCode) {
        this.countryCode = countryCode;
    }

    public AvailableZone getAvailableZone() {
        return availableZone;
    }

    public void setAvailableZone(AvailableZone availableZone) {
        this.availableZone = availableZone;
    }

    public void setAvailableCycleRule(String availableCycleRule) {
        this.availableCycleRule = availableCycleRule;
    }

    public void setAvailableDriveType(String availableDriveType) {
        this.availableDriveType = availableDriveType;
    }

    public NewType getType() {
        return type;
    }

    public Driver getDriver() {
        return driver;
    }
}
