/*
 * A RecyclerView section header for one vehicle unit's defects: a "no defects" checkbox above a
 * list of defect text and a tip. Its type, from the row's DefectHeaderObject, picks the tractor or
 * trailer text. The checkbox reflects the row's checked flag. Only a NewInspection can edit it,
 * and toggling it shows or hides the list and reports the type and new state to
 * OnDefectSectionCheckedListener. Other inspection types get a disabled checkbox and a hidden
 * list.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;

import timber.log.Timber;

public class DefectsHeaderHolder extends RecyclerView.ViewHolder {
    Context mContext;
    View mContainer;

    CheckBox mCheckbox;
    TextView mTextView;
    TextView mTextViewTip;
    LinearLayout mLinearLayout;

    /**
     * Section type codes: 0 is the tractor, and 1 to 3 are trailers that all share the trailer
     * text.
     */
    public static final int TYPE_TRACTOR = 0;
    public static final int TYPE_TRAILER_1 = 1;
    public static final int TYPE_TRAILER_2 = 2;
    public static final int TYPE_TRAILER_3 = 3;

    OnDefectSectionCheckedListener mListener;

    boolean mCheckProgrammatically = false;

    public DefectsHeaderHolder(Context context, View vItem, OnDefectSectionCheckedListener listener) {
        super(vItem);

        mContext = context;
        mContainer = vItem;

        mListener = listener;

        mCheckbox = itemView.findViewById(R.id.checkbox);
        mLinearLayout = itemView.findViewById(R.id.linear_defect);
        mTextView = itemView.findViewById(R.id.defect_items);
        mTextViewTip = itemView.findViewById(R.id.defect_items_tip);
    }

    public void bindItem(int position, LineItem item, final BaseInspection newInspection) {

        // The row's object must be a DefectHeaderObject, or this cast throws ClassCastException.
        DefectHeaderObject data = (DefectHeaderObject)item.object;
        final int type = data.type;

        String header = "";
        String items = "";
        String tip = "";

        // A type outside 0 to 3 matches no case, so all three texts stay empty.
        switch (type) {
            case TYPE_TRACTOR:
                header = mContext.getString(R.string.dvir_no_defects_tractor);
                items = mContext.getString(R.string.dvir_tractor_defects_items);
                tip = mContext.getString(R.string.dvir_tractor_defects_items_tip);
                break;
            case TYPE_TRAILER_1:
            case TYPE_TRAILER_2:
            case TYPE_TRAILER_3:
                header = mContext.getString(R.string.dvir_no_defects_trailer);
                items = mContext.getString(R.string.dvir_trailer_defects_items);
                tip = mContext.getString(R.string.dvir_trailer_defects_items_tip);
                break;
        }

        mCheckbox.setText(header);
        mTextView.setText(items);
        mTextViewTip.setText(tip);

        newInspection.countDefects(type);

        // isFull is the negation of data.checked and is negated again, so the checkbox ends up
        // equal to data.checked.
        boolean isFull = !data.checked;
        // The old listener is removed first, so restoring the state of a recycled row does not
        // fire a change event for the previous section.
        mCheckbox.setOnCheckedChangeListener(null);
        mCheckProgrammatically = true;
        mCheckbox.setChecked(!isFull);
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Timber.d("Defect Header onCheckedChanged");
                // Checked means "no defects", so the defect list is hidden; unchecking shows it
                // again.
                mLinearLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                if(null == mListener) {
                    return;
                }

                mListener.onDefectSectionCheckedChanged(type, isChecked);
            }
        });

        // Only a NewInspection can toggle the box; review and finish views display it read-only.
        mCheckbox.setEnabled(newInspection instanceof NewInspection);
        mCheckbox.setClickable(newInspection instanceof NewInspection);

        // On bind the list follows data.checked: hidden when checked, visible otherwise; the
        // branch below hides it for non-new inspections.
        mLinearLayout.setVisibility(data.checked ? View.GONE : View.VISIBLE);

        if(newInspection instanceof NewInspection ) {
            return;
        }
        // For non-new inspections the listener is removed and the defect list is always hidden.
        mCheckbox.setOnCheckedChangeListener(null);
        mLinearLayout.setVisibility(View.GONE);
    }

    public interface OnDefectSectionCheckedListener {
        void onDefectSectionCheckedChanged(int type, boolean isChecked);
    }

}
