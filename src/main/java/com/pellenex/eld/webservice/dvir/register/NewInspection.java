/*
 * Inspection payload for a newly started DVIR. It adds the reporting user, an engine label, an
 * inspection-state id and a pre-trip flag to BaseInspection's vehicle, dates and items. The state
 * defaults to the NEW_WITH_HARD_DEFECTS id, pre-trip defaults to true, and the no-arg constructor
 * always sets the engine to "DVIR_ENGINE_V1".
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.dvir.DvirState;

import java.io.Serializable;

@Table
public class NewInspection extends BaseInspection implements Serializable {
    @SerializedName("userId")
    public long userId;

    /**
     * Private, yet still written to JSON, because Gson serializes private fields with
     * SerializedName.
     */
    @SerializedName("engine")
    private String engine;

    @SerializedName("inspectionStateId")
    public long inspectionStateId = DvirState.NEW_WITH_HARD_DEFECTS.getId();

    public long getInspectionStateId() {
        return inspectionStateId;
    }

    public void setInspectionStateId(long inspectionStateId) {
        this.inspectionStateId = inspectionStateId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isPreTrip() {
        return isPreTrip;
    }

    public void setPreTrip(boolean preTrip) {
        isPreTrip = preTrip;
    }

    @SerializedName("isPreTrip")
    public boolean isPreTrip = true;

    /**
     * The engine is set here rather than in the field declaration, so every instance built through
     * this constructor carries the label.
     */
    public NewInspection() {
        setEngine("DVIR_ENGINE_V1");
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

}
