/*
 * Binds the row holding the submit and cancel buttons, forwarding their taps to
 * OnFinishDvirListener as onSubmit and onCancel. Click listeners are reassigned on every bind, so
 * a recycled holder keeps exactly one handler per button.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;

public class SubmitHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    Button mButtonSubmit;
    Button mButtonCancel;
    OnFinishDvirListener mListener;

    public SubmitHolder(Context context, View itemView, OnFinishDvirListener listener) {
        super(itemView);
        mContext = context;
        mContainer = itemView;
        mListener = listener;

        mButtonSubmit = itemView.findViewById(R.id.submit);
        mButtonCancel = itemView.findViewById(R.id.cancel);
    }

    public void bindItem(int position, LineItem baseLineItem) {
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is skipped silently when the holder was built without a listener.
                if (mListener != null) {
                    mListener.onSubmit();
                }
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
            }
        });
    }

    public interface OnFinishDvirListener {
        void onSubmit();

        void onCancel();
    }
}
