/*
 * Shows vehicles in a RecyclerView, wrapping each list object in a LineItem with a single view
 * type. setupItems replaces the whole content. Each row shows the power unit number and VIN, and a
 * click reports the position and the vehicle object to the OnItemClickListener. Every object
 * passed in must be a Vehicle, because bindItem casts it.
 */
package com.pellenex.eld.authentication.vehicle;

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
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class SelectVehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_DEFAULT = 0;

    OnItemClickListener mListener;
    private final List<LineItem> mListItems;
    private final Context mContext;


    public SelectVehicleAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starting with an empty list and no notify leaves the adapter ready before any data is
        // loaded.
        setupItems(new ArrayList<Object>(), false);
    }

    public void setupItems(List<Object> list, boolean notify) {
        // Old items are dropped first, so repeated calls never add duplicate rows.
        mListItems.clear();

        for (Object object : list) {
            mListItems.add(new LineItem(object, false, 0, TYPE_DEFAULT));
        }

        // Notify is skipped during construction, when no RecyclerView is attached yet.
        if (notify)
            notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_DEFAULT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_carrier, parent, false);
                return new HolderView(view);
        }
        // setupItems only produces TYPE_DEFAULT, so this line is not reached for items it created.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem item = mListItems.get(position);

        switch (item.type) {

            case TYPE_DEFAULT:
                HolderView holderView = (HolderView) holder;
                holderView.bindItem(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored in the LineItem, which is always TYPE_DEFAULT for items from
        // setupItems.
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

            // Initialize the views
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.icon_truck);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTextViewSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        public void bindItem(final int position) {

            final LineItem item = mListItems.get(position);
            // Title and subtitle come from the vehicle's power unit number and VIN.
            Vehicle vehicle = (Vehicle) item.object;
            mTextViewTitle.setText(vehicle.getPowerUnitNumber());
            mTextViewSubtitle.setText(vehicle.getVin());
            mImageViewIcon.setColorFilter(Color.WHITE);


            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and the listener may be null,
                    // in which case clicks are ignored.
                    if (mListener != null)
                        mListener.onItemClick(position, item.object);
                }
            });
        }

    }
}
