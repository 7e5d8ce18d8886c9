/*
 * One inspection answer, Gson-mapped from the server and stored as an ITEM row keyed by a unique
 * string pk. It records whether it belongs to the truck or to a trailer identified by asset id. It
 * holds a boolean, text or doc value and links to a vehicle, a field and an inspection state.
 * Inspection persists these pks joined by ";" and reloads items by them, and ResponseInspect saves
 * the linked rows before saving the items.
 */
package com.pellenex.eld.webservice.dvir.inspections;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.Serializable;

/**
 * Item de inspeção
 */
@Table
public class Item implements Serializable {

    /**
     * Chave do item
     */
    @SerializedName("pk")
    @Unique
    private String pk;

    /**
     * Verifica se o item pertence ao truck (caso contrario, a um trailer)
     */
    @SerializedName("isTruck")
    private boolean isTruck;

    /**
     * Valor booleano
     */
    @SerializedName("boolValue")
    private boolean boolValue;

    /**
     * Valor caso seja texto
     */
    @SerializedName("textValue")
    private String textValue;

    @SerializedName("docValue")
    private String docValue;

    /**
     * Id do asset relacionado
     */
    @SerializedName("assetId")
    private String assetId;

    /**
     * Data e hora de criação do item
     */
    @SerializedName("dateTimeCreation")
    private String dateTimeCreation;

    /**
     * Vehicle do item
     */
    @SerializedName("vehicle")
    private Vehicle vehicle;

    /**
     * Tipo do item
     */
    @SerializedName("field")
    private Field field;

    /**
     * Estado relacionado ao item
     */
    @SerializedName("inspectionState")
    private InspectionState inspectionState;

    /**
     * This string is what Inspection.prepareToSave writes into itemsStr. It must therefore be set
     * before the owning inspection is saved and must not contain ";".
     */
    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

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

    /**
     * Inspection.getTrailers skips items where this flag is true and collects asset ids only from
     * the rest.
     */
    public boolean isTruck() {
        return isTruck;
    }

    public void setTruck(boolean truck) {
        isTruck = truck;
    }

    /**
     * Among non-truck items, getTrailers keeps one entry per distinct value, compared with String
     * equality.
     */
    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getDateTimeCreation() {
        return dateTimeCreation;
    }

    public void setDateTimeCreation(String dateTimeCreation) {
        this.dateTimeCreation = dateTimeCreation;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * ResponseInspect.saveInspections saves each item's field before the items, without a null
     * check or de-duplication.
     */
    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * saveInspections compares states by id, so a state shared by an item and its inspection is
     * collected and saved once.
     */
    public InspectionState getInspectionState() {
        return inspectionState;
    }

    public void setInspectionState(InspectionState inspectionState) {
        this.inspectionState = inspectionState;
    }
}
