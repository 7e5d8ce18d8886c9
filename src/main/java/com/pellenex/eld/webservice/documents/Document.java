package com.pellenex.eld.webservice.documents;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * A document uploaded by a user. The server knows it by user id and creation time, so these two
 * make the unique key that lets a re-sync or an archive reply replace the stored row.
 */
@Table
public class Document implements Serializable {

    @Unique
    private String combinedPrimaryKey;

    @SerializedName("title")
    private String title;

    @SerializedName("bucketName")
    private String bucketName;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("userId")
    private long userId;

    @SerializedName("dateCreation")
    private String dateCreation;

    @SerializedName("active")
    private boolean active;

    public String getTitle() {
        return title;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getUserId() {
        return userId;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The user's active documents, newest first (the list screen's indexes are the adapter's).
     */
    public static List<Document> getList(long userId) {
        return Select.from(Document.class)
                .where(Condition.prop("user_id").eq(userId), Condition.prop("active").eq(1))
                .orderBy("date_creation DESC")
                .list();
    }

    public void prepareToSave() {
        combinedPrimaryKey = userId + "_" + dateCreation;
    }

    public void save() {
        prepareToSave();
        SugarRecord.save(this);
    }
}
