/*
 * Builds a closing payload from an Inspection: the finishing user, the current UTC time, the
 * creator, the vehicle, the creation date and the state being left. It copies each item from the
 * inspection's current state as a plain NewItem, trailer numbers included. No trailer slots are
 * assigned, so getNewTrailerItem and removeTrailer find nothing in its list. The finish state
 * defaults to the FINISHED_NOK id until a caller sets another.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.DvirState;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.inspections.Item;

import java.io.Serializable;
import java.util.ArrayList;

@Table
public class FinishedInspection extends BaseInspection implements Serializable {
    public long getUserCreateId() {
        return userCreateId;
    }

    public void setUserCreateId(long userCreateId) {
        this.userCreateId = userCreateId;
    }

    public long getUserFinishId() {
        return userFinishId;
    }

    public void setUserFinishId(long userFinishId) {
        this.userFinishId = userFinishId;
    }

    public long getInspectionPreviousStateId() {
        return inspectionPreviousStateId;
    }

    public void setInspectionPreviousStateId(long inspectionPreviousStateId) {
        this.inspectionPreviousStateId = inspectionPreviousStateId;
    }

    public long getInspectionFinishStateId() {
        return inspectionFinishStateId;
    }

    public void setInspectionFinishStateId(long inspectionFinishStateId) {
        this.inspectionFinishStateId = inspectionFinishStateId;
    }


    public String getDateFinish() {
        return dateFinish;
    }

    public void setDateFinish(String dateFinish) {
        this.dateFinish = dateFinish;
    }

    @SerializedName("dateFinish")
    public String dateFinish;
    @SerializedName("userFinishId")
    public long userFinishId;
    @SerializedName("userCreateId")
    public long userCreateId;
    @SerializedName("inspectionPreviousStateId")
    public long inspectionPreviousStateId;
    /**
     * Stays FINISHED_NOK unless overwritten through the setter.
     */
    @SerializedName("inspectionFinishStateId")
    public long inspectionFinishStateId = DvirState.FINISHED_NOK.getId();


    public FinishedInspection(Inspection inspection, long userIdSelected) {
        // Stamps the finish time in UTC, in the form yyyy-MM-ddTHH:mm:ss.
        setDateFinish(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC"));
        setUserFinishId(userIdSelected);
        setUserCreateId(inspection.getUserCreate().getId());
        setVehicleId(inspection.getVehicle().getId());
        setInspectionPreviousStateId(inspection.getInspectionState().getId());
        setDateCreation(inspection.getDateCreation());
        setDvirVersion(1);
        // On a new object the list is null, so this creates the list the loop below appends to.
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (Item item : inspection.getItems()) {
            //skip mechanic signature and items from other inspection states
            if (item.getField().getId() != DvirField.DVIR_UNKNOWN_MECHANIC_SIGNATURE.getId() &&
                    inspection.getInspectionState().getId() == item.getInspectionState().getId()) {
                    // All kept items become plain NewItem entries, so the typed lookups and defect
                    // counts in BaseInspection never match them.
                    getListItems().add(new NewItem(item));
            }
        }
    }


}
