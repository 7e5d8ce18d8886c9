/*
 * Builds a review record for a vehicle inspection. The constructor copies the creator, vehicle,
 * previous state and creation date from an Inspection, stamps the reviewer and a UTC review time,
 * and rewraps the inspection's items into the inherited item list. The class is stored as a Sugar
 * ORM table, and Gson maps its fields to JSON keys, so changing a SerializedName value changes the
 * wire format.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.inspections.Item;

import java.io.Serializable;
import java.util.ArrayList;

@Table
public class ReviewInspection extends BaseInspection implements Serializable {

    @SerializedName("userCreateId")
    public long userCreateId;

    @SerializedName("userReviewId")
    public long userReviewId;

    @SerializedName("inspectionPreviousStateId")
    public long inspectionPreviousStateId;

    /**
     * The constructor leaves this at 0; only setInspectionReviewStateId sets it.
     */
    @SerializedName("inspectionReviewStateId")
    public long inspectionReviewStateId;

    @SerializedName("dateReview")
    public String dateReview;

    @SerializedName("fieldUnknowMechanicSignature")
    public String fieldUnknowMechanicSignature;

    public ReviewInspection(Inspection inspection, long userId) {
        // The review time is taken at construction, in UTC, to the second, with no zone suffix.
        setDateReview(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss","UTC"));
        setUserReviewId(userId);
        setUserCreateId(inspection.getUserCreate().getId());
        setVehicleId(inspection.getVehicle().getId());
        setInspectionPreviousStateId(inspection.getInspectionState().getId());
        setDateCreation(inspection.getDateCreation());
        setDvirVersion(1);

        // The inherited list may not exist yet, so it is created before the adds below run against
        // it.
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }

        for (Item item : inspection.getItems()) {
            // Trailer-number items fill up to three trailer slots in order. Each item goes to the
            // first slot for which getNewTrailerItem returns null, so the first, second and third
            // such items become NewTrailer1Item, NewTrailer2Item and NewTrailer3Item. Once all
            // three slots are taken, a further trailer item adds nothing.
            if (item.getField().getId() == DvirField.DVIR_TRAILER_NUMBER.getId()) {

                if (getNewTrailerItem(0) == null) {
                    getListItems().add(new NewTrailer1Item(item));
                } else if (getNewTrailerItem(1) == null) {
                    getListItems().add(new NewTrailer2Item(item));
                } else if (getNewTrailerItem(2) == null) {
                    getListItems().add(new NewTrailer3Item(item));
                }

            } else {
                // Every other field is wrapped as a plain NewItem, in the inspection's item order.
                getListItems().add(new NewItem(item));
            }
        }
    }

    public long getUserCreateId() {
        return userCreateId;
    }

    public void setUserCreateId(long userCreateId) {
        this.userCreateId = userCreateId;
    }

    public long getUserReviewId() {
        return userReviewId;
    }

    public void setUserReviewId(long userReviewId) {
        this.userReviewId = userReviewId;
    }

    public long getInspectionPreviousStateId() {
        return inspectionPreviousStateId;
    }

    public void setInspectionPreviousStateId(long inspectionPreviousStateId) {
        this.inspectionPreviousStateId = inspectionPreviousStateId;
    }

    public long getInspectionReviewStateId() {
        return inspectionReviewStateId;
    }

    public void setInspectionReviewStateId(long inspectionReviewStateId) {
        this.inspectionReviewStateId = inspectionReviewStateId;
    }

    public String getDateReview() {
        return dateReview;
    }

    public void setDateReview(String dateReview) {
        this.dateReview = dateReview;
    }

    public String getFieldUnknowMechanicSignature() {
        return fieldUnknowMechanicSignature;
    }

    public void setFieldUnknowMechanicSignature(String fieldUnknowMechanicSignature) {
        this.fieldUnknowMechanicSignature = fieldUnknowMechanicSignature;
    }

}
