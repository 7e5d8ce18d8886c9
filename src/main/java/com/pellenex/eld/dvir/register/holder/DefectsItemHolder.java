/*
 * Shows one DVIR defect as a checkbox and keeps a matching defect item in the inspection in step
 * with it. bindItem maps the row's adapter type to an item type (0 for the main unit, 1 to 3 for
 * trailers) and reads any stored item with that type and the defect's id to set the check. It then
 * installs a click handler that flips that item or adds a new one. Only a NewInspection can be
 * edited; any other BaseInspection shows every defect checked and disabled.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.register.RegisterDvirAdapter;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.NewDefectItem;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer1Item;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer2Item;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer3Item;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;

import timber.log.Timber;

public class DefectsItemHolder extends RecyclerView.ViewHolder {
    Context mContext;
    View mContainer;
    RegisterDvirAdapter.OnItemClickListener mListener;

    CheckBox mCheckbox;

    public DefectsItemHolder(Context context, View view, RegisterDvirAdapter.OnItemClickListener listener) {
        super(view);
        mContext = context;
        mContainer = view;
        mListener = listener;

        mCheckbox = itemView.findViewById(R.id.checkbox);
    }

    public void bindItem(int position, LineItem item, BaseInspection newInspection) {
        // item.object must hold a Defect; any other object fails the cast.
        final Defect defect = (Defect) item.object;

        mCheckbox.setText(defect.getName());
        // Reset to unchecked before reading the inspection, since a recycled holder still carries
        // the previous defect's state.
        mCheckbox.setChecked(false);
        mContainer.setClickable(false);

        // map the defect view type to the inspection item type (0 = main, 1..3 = trailers)
        int type = 0;
        switch (item.type){
            case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_1:
                type = 1;
                break;
            case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_2:
                type = 2;
                break;
            case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_3:
                type = 3;
                break;
            default:
                type = 0;
        }

        NewItem it = null;
        // No stored item means the defect was never ticked, so the box stays unchecked.
        if(newInspection.getItemByTypeAndId(type, defect.getId()) != null) {
            it = newInspection.getItemByTypeAndId(type, defect.getId());
        }

        if(it != null) {
            mCheckbox.setChecked(it.getBoolValue());
        }

        boolean isNewInspection = newInspection instanceof NewInspection;

        // A non-new inspection forces the check on whatever is stored, and the box is disabled
        // below, so such a list only displays.
        if (!isNewInspection) {
            mCheckbox.setChecked(true);
        }

        // Copied into a final local so the click handler can capture it.
        final int finalType = type;
        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself by the time onClick runs; flipping the
                // stored flag keeps the item equal to the box, e.g. a stored true becomes false
                // when a ticked defect is cleared.
                if (newInspection.getItemByTypeAndId(finalType, defect.getId()) != null) {
                    NewItem item = newInspection.getItemByTypeAndId(finalType, defect.getId());
                    item.setBoolValue(!item.getBoolValue());
                    Timber.d("Checking item on inspection " + item.getFieldId() + " / " + item.getBoolValue());
                } else {
                    // First click on a defect with no stored item takes the box from unchecked to
                    // checked, so the new item is created with boolValue true.
                    NewItem object = null;

                    NewItem trailerItem = null;
                    switch (item.type) {
                        // TYPE_DEFECT_ITEM and the default both build a NewDefectItem; only
                        // TYPE_DEFECT_ITEM takes its asset id from the tractor number.
                        case RegisterDvirAdapter.TYPE_DEFECT_ITEM:
                            object = new NewDefectItem();
                            trailerItem = newInspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
                            break;
                        case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_1:
                            object = new NewDefectTrailer1Item();
                            trailerItem = newInspection.getNewTrailerItem(0);
                            break;
                        case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_2:
                            object = new NewDefectTrailer2Item();
                            trailerItem = newInspection.getNewTrailerItem(1);
                            break;
                        case RegisterDvirAdapter.TYPE_DEFECT_ITEM_TRAILER_3:
                            object = new NewDefectTrailer3Item();
                            trailerItem = newInspection.getNewTrailerItem(2);
                            break;
                        default:
                            object = new NewDefectItem();
                            break;
                    }

                    // Asset id is the text of the tractor-number item or of trailer item 0, 1 or
                    // 2; it stays empty in the default branch or when that item is absent.
                    String trailerId = "";
                    if(trailerItem != null) {
                        trailerId = trailerItem.getTextValue();
                    }

                    object.setFieldId(defect.getId());
                    object.setTruck(defect.isTractor());
                    object.setBoolValue(true);
                    object.setAssetId(trailerId);

                    newInspection.addItem(object);
                    Timber.d("Adding item to inspection " + object.getFieldId() + " / " + object.getBoolValue());
                }
            }
        });

        // Clicks reach the handler only when the inspection is a NewInspection.
        mCheckbox.setClickable(isNewInspection);
        mCheckbox.setEnabled(isNewInspection);
    }
}
