/*
 * Carries one batch of certification changes as a Gson-serialized body with two lists: new
 * certifications to insert and existing certifications to inactivate. Both lists start empty, so a
 * request that only inactivates still sends an empty insertCertificates array, and the reverse.
 */
package com.pellenex.eld.webservice.events.certificate.create;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.webservice.events.certificate.Certification;

import java.util.ArrayList;
import java.util.List;

@Table
public class CertifyRequest {
    @SerializedName("insertCertificates")
    List<NewCertification> insertCertificates = new ArrayList<>();
    @SerializedName("inactivateCertificates")
    List<Certification> inactivateCertificates = new ArrayList<>();


    public List<NewCertification> getInsertCertificates() {
        return insertCertificates;
    }
    /**
     * Stores the caller's list itself. Passing null makes the getter return null, and Gson omits
     * the key under its default settings.
     */
    public void setInsertCertificates(List<NewCertification> insertCertificates) {
        this.insertCertificates = insertCertificates;
    }

    public List<Certification> getInactivateCertificates() {
        return inactivateCertificates;
    }
    public void setInactivateCertificates(List<Certification> inactivateCertificates) {
        this.inactivateCertificates = inactivateCertificates;
    }
}
