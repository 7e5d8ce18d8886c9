package com.pellenex.eld.webservice.documents;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the archive call: the document is named by its user and creation time.
 */
public class ArchiveDocument {

    @SerializedName("userId")
    private long userId;

    @SerializedName("dateCreation")
    private String dateCreation;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }
}
