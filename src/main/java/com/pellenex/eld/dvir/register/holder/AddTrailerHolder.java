/*
 * A RecyclerView row holding one "add trailer" button that forwards its click to an
 * OnAddTrailerListener given at construction.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;

public class AddTrailerHolder extends RecyclerView.ViewHolder {
    Context mContext;
    View mContainer;
    Button mButtonAdd;
    OnAddTrailerListener mListener;

    public AddTrailerHolder(Context context, View vItem, OnAddTrailerListener listener) {
        super(vItem);

        mContext = context;
        mContainer = vItem;
        mListener = listener;
        mButtonAdd = itemView.findViewById(R.id.button_add_trailer);
    }

    /**
     * The click listener is set again on every bind, so a recycled row keeps the same behaviour;
     * with a null listener the click does nothing.
     */
    public void bindItem(int position, LineItem item) {

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mListener) {
                    return;
                }

                mListener.onAddTrailer();
            }
        });

    }

    public interface OnAddTrailerListener {
        void onAddTrailer();
    }
}
