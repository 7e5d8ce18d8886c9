/*
 * Holds one certification to be created, with each field mapped by Gson to a JSON key of the same
 * name. The copying constructor fills only the driver and vehicle ids, the two date strings and
 * the motor carrier from an existing Certification. Sequence id, event code, shipping document,
 * power unit and both time zone fields stay null, and both booleans stay false, until their
 * setters are called. Getters and setters read and write the fields directly with no conversion or
 * checks.
 */
package com.pellenex.eld.webservice.events.certificate.create;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.webservice.events.certificate.Certification;

@Table
public class NewCertification {
    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;

    @SerializedName("certifiedDate")
    String certifiedDate;

    @SerializedName("motorCarrier")
    Long motorCarrier;

    @SerializedName("sequenceId")
    Long sequenceId;

    @SerializedName("shippingDocument")
    String shippingDocument;

    @SerializedName("eventCode")
    String eventCode;

    @SerializedName("powerUnitNumber")
    String powerUnitNumber;

    @SerializedName("timeZoneOffsetFromUTC")
    String timeZoneOffsetFromUTC;

    @SerializedName("eventTimezone")
    String eventTimezone;

    /**
     * Primitive, so an instance built by either constructor holds false here until setActive is
     * called.
     */
    @SerializedName("active")
    boolean active;

    @SerializedName("manualVin")
    boolean manualVin;

    /**
     * In the copying constructor, driver and vehicle are wrapped from their ids alone, so only the
     * id is carried, not the full driver or vehicle record.
     */
    @SerializedName("driver")
    CertificationRelation driver;

    @SerializedName("vehicle")
    CertificationRelation vehicle;

    /**
     * Leaves every reference field null and both booleans false.
     */
    public NewCertification() {
    }

    /**
     * Precondition: cert, cert.getDriver() and cert.getVehicle() must all be non-null, because
     * they are dereferenced without checks.
     */
    public NewCertification(Certification cert) {
        this.driver = new CertificationRelation(cert.getDriver().getId());
        this.vehicle = new CertificationRelation(cert.getVehicle().getId());
        this.dateTimeOccurrence = cert.getDateTimeOccurrence();
        this.certifiedDate = cert.getCertifiedDate();
        // Certification keeps the motor carrier as a String and it is parsed to Long here. For
        // example, "1234" becomes 1234L, while null or non-numeric text throws
        // NumberFormatException and no object is built.
        this.motorCarrier = Long.parseLong(cert.getMotorCarrier());
    }

    public CertificationRelation getDriver() {
        return driver;
    }

    public void setDriver(CertificationRelation driver) {
        this.driver = driver;
    }

    public CertificationRelation getVehicle() {
        return vehicle;
    }

    public void setVehicle(CertificationRelation vehicle) {
        this.vehicle = vehicle;
    }

    public String getDateTimeOccurrence() {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public String getCertifiedDate() {
        return certifiedDate;
    }

    public void setCertifiedDate(String certifiedDate) {
        this.certifiedDate = certifiedDate;
    }

    public Long getMotorCarrier() {
        return motorCarrier;
    }

    public void setMotorCarrier(Long motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    public Long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getShippingDocument() {
        return shippingDocument;
    }

    public void setShippingDocument(String shippingDocument) {
        this.shippingDocument = shippingDocument;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getPowerUnitNumber() {
        return powerUnitNumber;
    }

    public void setPowerUnitNumber(String powerUnitNumber) {
        this.powerUnitNumber = powerUnitNumber;
    }

    public String getTimeZoneOffsetFromUTC() {
        return timeZoneOffsetFromUTC;
    }

    public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC) {
        this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isManualVin() {
        return manualVin;
    }

    public void setManualVin(boolean manualVin) {
        this.manualVin = manualVin;
    }

}
