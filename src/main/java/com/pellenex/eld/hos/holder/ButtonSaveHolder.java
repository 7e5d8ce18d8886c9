/*
 * Holds one RecyclerView row: the constructor passes the row's root view to
 * RecyclerView.ViewHolder and keeps it, with the context and click listener, in package-visible
 * fields for bindItem to use.
 */
package com.pellenex.eld.hos.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

public class ButtonSaveHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;

    public ButtonSaveHolder(Context context, View container, OnItemClickListener listener) {
        // super must run first; the base class keeps this same view as itemView and rejects a null
        // view.
        super(container);

        this.mContext = context;
        this.mContainer = container;
        this.mListener = listener;
    }

    public void bindItem(final int position, final LineItem lineItem) {

    }

}
