/*
 * A RecyclerView row that records the driver's overall vehicle verdict into the bound inspection.
 * Create and finish inspections show a "condition satisfactory" checkbox, which writes the
 * DVIR_CONDITION_OK item and sets the inspection's state. Review inspections show a pair of
 * mutually exclusive boxes, which write the DVIR_WAS_CORRECTED and DVIR_NEED_TO_BE_CORRECTED items
 * through checkMechanic. A FinishedInspection shows its stored verdict read-only. Every item this
 * holder adds is marked as truck with asset id "TRACTOR 01".
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.DvirState;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.FinishedInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;

import timber.log.Timber;

public class CheckDefectsHolder extends RecyclerView.ViewHolder {
    Context mContext;
    View mContainer;

    LinearLayout mLayoutConditionSatisfactory;
    CheckBox mCheckBoxConditionSatisfactory;
    LinearLayout mLayoutDefectsCorrected;
    CheckBox mCheckBoxDefectsCorrected;
    LinearLayout mLayoutDefectsNeedNotToBeCorrected;
    CheckBox mCheckBoxDefectsNeedNotToBeCorrected;

    /**
     * Set by bindItem so checkMechanic writes to the inspection most recently bound; checkMechanic
     * must not run before the first bind.
     */
    BaseInspection mNewInspection;

    public CheckDefectsHolder(Context context, View vItem) {
        super(vItem);

        mContext = context;
        mContainer = vItem;

        mLayoutConditionSatisfactory = (LinearLayout) itemView.findViewById(R.id.item_condition_vehicle);
        mLayoutDefectsCorrected = (LinearLayout) itemView.findViewById(R.id.item_defects_corrected);
        mLayoutDefectsNeedNotToBeCorrected = (LinearLayout) itemView.findViewById(R.id.item_defects_need_not_to_be_corrected);
        mCheckBoxConditionSatisfactory = (CheckBox) itemView.findViewById(R.id.checkbox_condition_vehicle);
        mCheckBoxDefectsCorrected = (CheckBox) itemView.findViewById(R.id.checkbox_defects_corrected);
        mCheckBoxDefectsNeedNotToBeCorrected = (CheckBox) itemView.findViewById(R.id.checkbox_defects_need_not_to_be_corrected);

    }


    public void bindItem(int position, LineItem item, final BaseInspection newInspection) {

        mNewInspection = newInspection;

        // A ReviewInspection shows the corrected / need-not-be-corrected pair and hides the
        // satisfactory row; every other inspection type does the reverse.
        mLayoutConditionSatisfactory.setVisibility((newInspection instanceof ReviewInspection) ? View.GONE : View.VISIBLE);
        mLayoutDefectsCorrected.setVisibility((newInspection instanceof ReviewInspection) ? View.VISIBLE : View.GONE);
        mLayoutDefectsNeedNotToBeCorrected.setVisibility((newInspection instanceof ReviewInspection) ? View.VISIBLE : View.GONE);

        mCheckBoxConditionSatisfactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isChecked = mCheckBoxConditionSatisfactory.isChecked();
                Timber.d("Checked " + isChecked);

                // Updates the existing DVIR_CONDITION_OK item if one exists, else adds one, so
                // repeated clicks never add duplicate items.
                if (newInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId()) != null) {
                    newInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId()).setBoolValue(isChecked);
                } else {
                    NewItem newItem = new NewItem();
                    newItem.setFieldId(DvirField.DVIR_CONDITION_OK.getId());
                    newItem.setBoolValue(isChecked);
                    newItem.setTruck(true);
                    newItem.setAssetId("TRACTOR 01");
                    newInspection.addItem(newItem);
                }

                // Maps the box to a state: for a NewInspection, checked gives
                // NEW_WITHOUT_HARD_DEFECTS and unchecked NEW_WITH_HARD_DEFECTS; for a
                // FinishInspection, FINISHED_OK and FINISHED_NOK. Any other type keeps only the
                // item value.
                if (newInspection instanceof NewInspection) {
                    ((NewInspection) newInspection).setInspectionStateId(isChecked ? DvirState.NEW_WITHOUT_HARD_DEFECTS.getId() : DvirState.NEW_WITH_HARD_DEFECTS.getId());
                } else if (newInspection instanceof FinishInspection) {
                    ((FinishInspection) newInspection).setInspectionFinishStateId(isChecked ? DvirState.FINISHED_OK.getId() : DvirState.FINISHED_NOK.getId());
                }

            }
        });

        mCheckBoxDefectsCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the pair act like radio buttons: clicking this box leaves it checked, even
                // when the click would have unchecked it, and clears the other.
                mCheckBoxDefectsCorrected.setChecked(true);
                mCheckBoxDefectsNeedNotToBeCorrected.setChecked(false);

                checkMechanic(true);

            }
        });

        mCheckBoxDefectsNeedNotToBeCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxDefectsCorrected.setChecked(false);
                mCheckBoxDefectsNeedNotToBeCorrected.setChecked(true);

                checkMechanic(false);
            }
        });

        // For a FinishedInspection the box shows the stored DVIR_CONDITION_OK value, or false if
        // that item is missing, and is disabled so it cannot be changed.
        if (newInspection instanceof FinishedInspection) {

            boolean isChecked = newInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId()) != null ? newInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId()).getBoolValue() : false ;
            mCheckBoxConditionSatisfactory.setOnCheckedChangeListener(null);
            mCheckBoxConditionSatisfactory.setChecked(isChecked);
            mCheckBoxConditionSatisfactory.setEnabled(false);

        }

    }

    /**
     * Writes two opposite flags with the same find-or-add pattern. For example, isChecked true
     * stores DVIR_WAS_CORRECTED = true and DVIR_NEED_TO_BE_CORRECTED = false, and false stores the
     * reverse.
     */
    public void checkMechanic(boolean isChecked) {

        if (mNewInspection.getItemById(DvirField.DVIR_NEED_TO_BE_CORRECTED.getId()) != null) {
            mNewInspection.getItemById(DvirField.DVIR_NEED_TO_BE_CORRECTED.getId()).setBoolValue(!isChecked);
        } else {
            NewItem newItem = new NewItem();
            newItem.setFieldId(DvirField.DVIR_NEED_TO_BE_CORRECTED.getId());
            newItem.setBoolValue(!isChecked);
            newItem.setTruck(true);
            newItem.setAssetId("TRACTOR 01");
            mNewInspection.addItem(newItem);
        }

        if (mNewInspection.getItemById(DvirField.DVIR_WAS_CORRECTED.getId()) != null) {
            mNewInspection.getItemById(DvirField.DVIR_WAS_CORRECTED.getId()).setBoolValue(isChecked);
        } else {

            NewItem newItem = new NewItem();
            newItem.setFieldId(DvirField.DVIR_WAS_CORRECTED.getId());
            newItem.setBoolValue(isChecked);
            newItem.setTruck(true);
            newItem.setAssetId("TRACTOR 01");
            mNewInspection.addItem(newItem);
        }

    }
}
