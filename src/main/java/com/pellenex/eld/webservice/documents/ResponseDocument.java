/*
 * Carries the document synchronization reply: a day count, a date version and the documents found
 * under the JSON key entities. getList is a static helper that reads every stored Document row,
 * not anything held by an instance.
 */
package com.pellenex.eld.webservice.documents;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class ResponseDocument {

    @SerializedName("days")
    private long days;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<Document> documents;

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

    /**
     * Copies Sugar's listAll result into a new ArrayList, so the caller owns the returned list.
     */
    public static List<Document> getList() {
        List<Document> list = new ArrayList<Document>();
        list.addAll(SugarRecord.listAll(Document.class));
        return list;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }
}
