/*
 * Wraps a single account id, serialized as "id", which ReportOrder nests when uploading.
 */
package com.pellenex.eld.webservice.inspection;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class ReportOrderAccount {

    @SerializedName("id")
    long id;

    public ReportOrderAccount(long id) {
        this.id = id;
    }
}
