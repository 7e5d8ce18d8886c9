/*
 * Wraps a row whose one button reports clicks to the listener passed in at construction. Each
 * click passes the position and item from the latest bind. If there is no listener, clicks do
 * nothing.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

public class ButtonHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    Button mInspectionCompleted;
    OnItemClickListener mListener;

    public ButtonHolder(final Context context, View itemView, final OnItemClickListener listener) {
        super(itemView);

        mContext = context;
        mContainer = itemView;
        mListener = listener;

        mInspectionCompleted = (Button) itemView.findViewById(R.id.inspection_completed);
    }

    /**
     * Each bind sets a new click listener that replaces the old one, so a recycled row reports the
     * position and item it now shows rather than the ones it was first bound with.
     */
    public void bindItem(final int position, final LineItem item) {
        mInspectionCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(position, item);
            }
        });
    }
}
