/*
 * One inspection answer as stored by the ORM and sent as JSON: the field id, an optional boolean,
 * text or document value, and whether it belongs to the truck or to the asset in assetId. The
 * no-arg constructor leaves the defaults in place: no values, a truck item, and assetId "TRUCK
 * 01". The Item constructor copies every one of these from an inspection item. The subclasses add
 * no fields and only tag an item's role for BaseInspection's lookups.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.dvir.inspections.Item;

import java.io.Serializable;

@Table
public class NewItem implements Serializable {


    /**
     * The ORM's unique constraint on the field id allows one stored row per field id in this
     * table.
     */
    @SerializedName("fieldId")
    @Unique
    public long fieldId;

    /**
     * Null means unanswered. countDefects in BaseInspection counts only an explicit TRUE.
     */
    @SerializedName("boolValue")
    public Boolean boolValue = null;

    @SerializedName("textValue")
    public String textValue = null;

    @SerializedName("docValue")
    public String docValue = null;

    @SerializedName("isTruck")
    public boolean isTruck = true;

    @SerializedName("assetId")
    public String assetId = "TRUCK 01";

    /**
     * The ORM ignores this field, so it is never stored, but Gson still sends it under
     * "fieldError".
     */
    @SerializedName("fieldError")
    @Ignore
    public Boolean fieldError = false;

    public NewItem() {
    }

    public NewItem(Item item) {
        setFieldId(item.getField().getId());
        setBoolValue(item.getBoolValue());
        setTextValue(item.getTextValue());
        setDocValue(item.getDocValue());
        setTruck(item.isTruck());
        setAssetId(item.getAssetId());
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Unboxes the Boolean, so it assumes a value has been set.
     */
    public boolean getBoolValue() {
        return boolValue;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String getDocValue() {
        return docValue;
    }

    public void setDocValue(String docValue) {
        this.docValue = docValue;
    }

    public boolean isTruck() {
        return isTruck;
    }

    public void setTruck(boolean truck) {
        isTruck = truck;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Treats null as no error and writes false back into the field, so later reads see false.
     */
    public Boolean isFieldError() {
        if (fieldError == null) {
            fieldError = false;
        }
        return fieldError;
    }

    public void setFieldError(Boolean fieldError) {
        this.fieldError = fieldError;
    }
}
