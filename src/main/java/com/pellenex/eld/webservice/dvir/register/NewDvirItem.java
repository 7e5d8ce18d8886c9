/*
 * One answer in a NewDvir body: a field id plus a boolean, text or document value, and whether it
 * belongs to the truck or to the asset named by assetId. It has no ORM table and no logic beyond
 * getters and setters.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewDvirItem implements Serializable {
    @SerializedName("fieldId")
    int fieldId;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * The boxed Boolean starts null, so an unanswered field can be told apart from an explicit
     * false.
     */
    @SerializedName("boolValue")
    Boolean boolValue = null;

    /**
     * Unboxes the field, so it must have been set before this getter is read.
     */
    public boolean isBoolValue() {
        return boolValue;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    @SerializedName("textValue")
    String textValue;

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    @SerializedName("docValue")
    String docValue;

    public String getDocValue() {
        return docValue;
    }

    public void setDocValue(String docValue) {
        this.docValue = docValue;
    }

    /**
     * Defaults to false, unlike NewItem, where isTruck defaults to true.
     */
    @SerializedName("isTruck")
    boolean isTruck;

    public boolean isTruck() {
        return isTruck;
    }

    public void setTruck(boolean truck) {
        isTruck = truck;
    }

    @SerializedName("assetId")
    String assetId;

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }
}
