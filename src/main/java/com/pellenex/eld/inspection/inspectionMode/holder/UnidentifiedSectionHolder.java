/*
 * A RecyclerView view holder that keeps its context, row view and click listener; bindItem sets
 * nothing, so the row keeps its layout as inflated.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

public class UnidentifiedSectionHolder extends RecyclerView.ViewHolder {

    Context mContext;
    OnItemClickListener mListener;
    View mContainer;

    // Constructor
    public UnidentifiedSectionHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        mContext = context;
        mContainer = itemView;
        mListener = listener;

    }

    public void bindItem(int index, LineItem item) {


    }
}
