/*
 * Lists carriers one per row, showing the name and US DOT number and reporting taps to an
 * OnItemClickListener. setupItems wraps every Account or Partner in a LineItem of the single
 * default type, and binding reads the object back out of that wrapper.
 */
package com.pellenex.eld.authentication.carrier;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.user.account.Account;

import java.util.ArrayList;
import java.util.List;

public class SelectCarrierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_DEFAULT = 0;
    /**
     * Wrappers rebuilt by setupItems; the list object itself is never replaced, only cleared and
     * refilled.
     */
    private final List<LineItem> mListItems;

    private final Context mContext;

    OnItemClickListener mListener;

    public SelectCarrierAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starts empty without notifying, so getItemCount returns 0 until rows are supplied.
        setupItems(new ArrayList<>(), false);
    }

    /**
     * Replaces all rows. Pass false only when no redraw is wanted, as the constructor does.
     */
    public void setupItems(List<Object> list, boolean notifyDataSetChanged) {
        mListItems.clear();
        for(Object item: list) {
            // Every row gets TYPE_DEFAULT, so onCreateViewHolder always inflates the carrier
            // layout and never reaches its null return.
            mListItems.add(new LineItem(item, false, TYPE_DEFAULT, 0));
        }
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DEFAULT:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_carrier, parent, false);
                return new HolderView(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int itemViewType = mListItems.get(position).type;
        switch(itemViewType) {
            case TYPE_DEFAULT:
                ((HolderView) holder).bindItem(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {

        ImageView mImageViewIcon;
        TextView mTextViewTitle;
        TextView mTextViewSubtitle;

        LinearLayout mLayout;

        public HolderView(View itemView) {
            super(itemView);

            mImageViewIcon = (ImageView) itemView.findViewById(R.id.icon_truck);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTextViewSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        public void bindItem(final int position) {
            final LineItem item = mListItems.get(position);

            Account account = null;
            Partner partner = null;

            if(item.object instanceof Account){
                account = (Account) item.object;
            } else {
                partner = (Partner) item.object;
            }

            mTextViewTitle.setText(account != null ? account.getName() : partner.getName());

            // Formats the number into the us_dot string, taking it from whichever of account or
            // partner is set.
            String usDot = mContext.getString(R.string.us_dot, account != null ?
                    String.valueOf(account.getUsdot()) : String.valueOf(partner.getUsdot()));
            mTextViewSubtitle.setText(usDot);

            mImageViewIcon.setColorFilter(Color.WHITE);

            // The click reports the position and object as they were when this row was bound.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onItemClick(position, item.object);
                    }
                }
            });

        }
    }

}
