/*
 * Holds the views of a recap row: six day labels, six value labels, and labels for the restart,
 * total hours, hours available and hours worked. Each view is looked up by id once in the
 * constructor and kept in a field, so later code can set text without searching the layout again.
 * The context, root view and click listener given at construction are stored alongside them.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

public class RecapHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;

    /**
     * Both sets are numbered 0 to 5, matching the day_N and value_N ids looked up in the
     * constructor.
     */
    TextView mDay0, mDay1, mDay2, mDay3, mDay4, mDay5;
    TextView mValue0, mValue1, mValue2, mValue3, mValue4, mValue5;
    TextView mRestartLabel, mTotalHours, mHoursAvailable, mHoursWorked;
    

    public RecapHolder(final Context context, View itemView, final OnItemClickListener listener) {
        super(itemView);

        mContext = context;
        mContainer = itemView;
        mListener = listener;

        // Each id must exist in the inflated layout; otherwise findViewById returns null, the cast
        // passes the null through, and the failure only shows when that field is first used.
        mDay0 = (TextView) itemView.findViewById(R.id.day_0);
        mDay1 = (TextView) itemView.findViewById(R.id.day_1);
        mDay2 = (TextView) itemView.findViewById(R.id.day_2);
        mDay3 = (TextView) itemView.findViewById(R.id.day_3);
        mDay4 = (TextView) itemView.findViewById(R.id.day_4);
        mDay5 = (TextView) itemView.findViewById(R.id.day_5);

        mValue0 = (TextView) itemView.findViewById(R.id.value_0);
        mValue1 = (TextView) itemView.findViewById(R.id.value_1);
        mValue2 = (TextView) itemView.findViewById(R.id.value_2);
        mValue3 = (TextView) itemView.findViewById(R.id.value_3);
        mValue4 = (TextView) itemView.findViewById(R.id.value_4);
        mValue5 = (TextView) itemView.findViewById(R.id.value_5);

        mRestartLabel = (TextView) itemView.findViewById(R.id.restart_label);
        mTotalHours = (TextView) itemView.findViewById(R.id.total_hours);
        mHoursAvailable = (TextView) itemView.findViewById(R.id.hours_available);
        mHoursWorked = (TextView) itemView.findViewById(R.id.hours_worked);
    }

    public void bindItem(int position, LineItem item) {

    }
}
