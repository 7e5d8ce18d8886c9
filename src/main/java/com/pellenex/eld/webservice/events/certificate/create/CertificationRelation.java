package com.pellenex.eld.webservice.events.certificate.create;

import com.google.gson.annotations.SerializedName;

/**
 * A related record (driver or vehicle) of a certification, named by id: {"id":n}.
 */
public class CertificationRelation {

    @SerializedName("id")
    private long id;

    public CertificationRelation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
