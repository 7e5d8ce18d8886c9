/*
 * Request body that Gson serializes for a document upload: callers fill the title, name, account
 * id and Base64 image text through the setters, and each field goes out under its SerializedName
 * key.
 */
package com.pellenex.eld.webservice.documents;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the upload call; file is the Base64 text of the image.
 */
public class FileDocument {

    @SerializedName("title")
    private String title;

    @SerializedName("name")
    private String name;

    @SerializedName("accountId")
    private long accountId;

    @SerializedName("file")
    private String file;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
