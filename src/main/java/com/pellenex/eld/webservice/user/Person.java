/*
 * Represents a user account received from the web service through Gson and stored locally with
 * Sugar ORM, with contact data, a zone, a type and an optional driver record. save() cascades to
 * the nested driver, zone and type before writing the person row, and getByDriverId reads a stored
 * person back through the id of its linked driver. The two validity checks look only at the file
 * URLs.
 */
package com.pellenex.eld.webservice.user;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.type.Type;

import java.io.Serializable;

@Table
public class Person implements Serializable {

    /**
     * Fixed user type labels; the type field holds a Type object, so nothing in this class
     * compares against these strings.
     */
    public static final String USER_TYPE_DRIVER = "DRIVER";
    public static final String USER_TYPE_SUPPORT = "SUPPORT";

    /**
     * Marked unique for the table, so two stored rows cannot share the same service id.
     */
    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("name")
    private String name;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("availableZone")
    private AvailableZone availableZone;

    @SerializedName("countryCode")
    private long countryCode;

    @SerializedName("type")
    private Type type;

    /**
     * Null for a user with no driver profile; save() and getByDriverId both depend on this
     * reference to link the person to a Driver row.
     */
    @SerializedName("driver")
    private Driver driver;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("imageFileUrl")
    private String imageFileUrl;

    @SerializedName("signatureFileUrl")
    private String signatureFileUrl;

    /**
     * The photo and the signature each carry a bucket and path pair beside their file URL; the
     * validity checks below use only the URLs.
     */
    @SerializedName("photoBucket")
    private String photoBucket;

    @SerializedName("photoPath")
    private String photoPath;

    @SerializedName("signatureBucket")
    private String signatureBucket;

    @SerializedName("signaturePath")
    private String signaturePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public AvailableZone getAvailableZone() {
        return availableZone;
    }

    public void setAvailableZone(AvailableZone availableZone) {
        this.availableZone = availableZone;
    }

    public long getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(long countryCode) {
        this.countryCode = countryCode;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImageFileUrl() {
        return imageFileUrl;
    }

    public void setImageFileUrl(String imageFileUrl) {
        this.imageFileUrl = imageFileUrl;
    }

    public String getSignatureFileUrl() {
        return signatureFileUrl;
    }

    public void setSignatureFileUrl(String signatureFileUrl) {
        this.signatureFileUrl = signatureFileUrl;
    }

    public String getPhotoBucket() {
        return photoBucket;
    }

    public void setPhotoBucket(String photoBucket) {
        this.photoBucket = photoBucket;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getSignatureBucket() {
        return signatureBucket;
    }

    public void setSignatureBucket(String signatureBucket) {
        this.signatureBucket = signatureBucket;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    /**
     * True only for a non-null, non-empty URL: null or "" gives false, while a URL of a single
     * space gives true since no trimming is done.
     */
    public boolean isValidSignature() {
        return signatureFileUrl != null && !signatureFileUrl.isEmpty();
    }

    /**
     * Same rule as isValidSignature, applied to the profile image URL; photoBucket and photoPath
     * do not affect the result.
     */
    public boolean isValidProfilePhoto() {
        return imageFileUrl != null && !imageFileUrl.isEmpty();
    }

    /**
     * Children are saved before the person row so they are stored when the row referencing them is
     * written. Driver.save in turn saves its issuing state and cycle rule, so the cascade reaches
     * two levels. The zone uses its own save while the type goes straight through SugarRecord.
     * Null children are skipped.
     */
    public void save() {
        if (driver != null) driver.save();
        if (availableZone != null) availableZone.save();
        if (type != null) SugarRecord.save(type);
        SugarRecord.save(this);
    }

    /**
     * Matches the driver column against the given id, so it only finds persons saved with a Driver
     * whose id equals it. first() yields one row even if several persons share that driver.
     */
    public static Person getByDriverId(long id) {
        return Select.from(Person.class).where(new Condition("driver").eq(id)).first();
    }
}
