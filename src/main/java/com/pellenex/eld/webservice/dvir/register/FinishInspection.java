/*
 * Builds the payload that closes an existing inspection. It copies the vehicle, creator, creation
 * date and current state from the source Inspection, and stamps the finishing user and the current
 * UTC time. Only items from the inspection's current state are copied. Trailer-number items become
 * NewTrailer1Item to NewTrailer3Item slots, so BaseInspection's trailer lookups can find them by
 * position. The finish state starts as the FINISHED_NOK id and can be changed with
 * setInspectionFinishStateId.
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

import timber.log.Timber;

@Table
public class FinishInspection extends BaseInspection implements Serializable {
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
     * This default holds unless a caller sets another state after construction.
     */
    @SerializedName("inspectionFinishStateId")
    public long inspectionFinishStateId = DvirState.FINISHED_NOK.getId();


    public FinishInspection(Inspection inspection, long userIdSelected) {
        // Time is formatted in UTC without a zone suffix, for example 2000-01-31T14:05:09.
        setDateFinish(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC"));
        setUserFinishId(userIdSelected);
        setUserCreateId(inspection.getUserCreate().getId());
        setVehicleId(inspection.getVehicle().getId());
        // The state the inspection is leaving is kept here. The item filter below compares against
        // the same state.
        setInspectionPreviousStateId(inspection.getInspectionState().getId());
        setDateCreation(inspection.getDateCreation());
        setDvirVersion(1);
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        // The list starts empty, so the slot checks below count only trailers copied in this
        // constructor.
        getListItems().clear();
        for (Item item : inspection.getItems()) {
            //skip mechanic signature and items from other inspection states
            if (item.getField().getId() != DvirField.DVIR_UNKNOWN_MECHANIC_SIGNATURE.getId() &&
                    inspection.getInspectionState().getId() == item.getInspectionState().getId()) {
                // Each trailer number fills the first free slot, found through getNewTrailerItem.
                // Three trailer numbers become NewTrailer1Item, NewTrailer2Item and
                // NewTrailer3Item in order. A fourth finds all slots taken, matches no branch and
                // is not copied.
                if (item.getField().getId() == DvirField.DVIR_TRAILER_NUMBER.getId()) {
                    if (getNewTrailerItem(0) == null) {
                        getListItems().add(new NewTrailer1Item(item));
                    } else if (getNewTrailerItem(1) == null) {
                        getListItems().add(new NewTrailer2Item(item));
                    } else if (getNewTrailerItem(2) == null) {
                        getListItems().add(new NewTrailer3Item(item));
                    }
                } else {
                    // Every other kept item is stored as a plain NewItem. It does not match the
                    // typed defect lookups or counts.
                    getListItems().add(new NewItem(item));
                }
            }
        }
        // Logs how many items survived the filtering.
        Timber.d("getListItems size " + getListItems().size());
    }


}
