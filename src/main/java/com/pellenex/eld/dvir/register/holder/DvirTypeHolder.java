/*
 * Shows the pre-trip / post-trip choice of a DVIR as two radio buttons and, for a NewInspection
 * only, writes the user's choice back with setPreTrip. bindItem picks the starting button from the
 * inspection, or from the isPreTrip argument for other inspection types, then installs the change
 * listener and enables the controls.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.register.RegisterDvirAdapter;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;

import timber.log.Timber;

public class DvirTypeHolder extends RecyclerView.ViewHolder {
    View mContainer;
    Context mContext;
    RegisterDvirAdapter.OnItemClickListener mListener;

    BaseInspection mNewInspection;

    RadioGroup mRadioGroup;
    RadioButton mRadioPre;
    RadioButton mRadioPost;

    public DvirTypeHolder(Context context, View view, RegisterDvirAdapter.OnItemClickListener listener) {
        super(view);
        mContext = context;
        mContainer = view;
        mListener = listener;

        mRadioGroup = itemView.findViewById(R.id.radio_group_trip);
        mRadioPre = itemView.findViewById(R.id.radio_pre);
        mRadioPost = itemView.findViewById(R.id.radio_post);

    }

    public void bindItem(int position, LineItem item, BaseInspection newInspection, boolean isPreTrip) {
        // Stored in the field the listener reads, so a listener left from an earlier bind that
        // fires during the setChecked calls below acts on this inspection rather than the previous
        // one.
        mNewInspection = newInspection;

        // With no inspection the row defaults to pre-trip.
        if(newInspection == null) {
            mRadioPre.setChecked(true);
        } else {
            if(newInspection instanceof NewInspection) {
                if(((NewInspection) newInspection).isPreTrip()) {
                    mRadioPre.setChecked(true);
                } else {
                    mRadioPost.setChecked(true);
                }
            } else {
                if(isPreTrip){
                    mRadioPre.setChecked(true);
                } else {
                    mRadioPost.setChecked(true);
                }
            }
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mNewInspection instanceof  NewInspection) {
                    ((NewInspection) mNewInspection).setPreTrip(checkedId == R.id.radio_pre);
                }
                Timber.d("Set pre trip = " + (checkedId == R.id.radio_pre));
            }
        });

        // RadioGroup.setEnabled does not pass down to its children, so each button is disabled
        // too; only a NewInspection can change the trip type.
        mRadioGroup.setEnabled(mNewInspection instanceof NewInspection);
        mRadioPost.setEnabled(mNewInspection instanceof  NewInspection);
        mRadioPre.setEnabled(mNewInspection instanceof  NewInspection);
    }
}
