/*
 * Adapter showing scanned Bluetooth devices as rows of name and address, each wrapped in a
 * LineItem of type zero. setupItems replaces its contents from a list and addItem appends one
 * entry; both refresh the whole view. bindItem reads a row back and reports taps, with position
 * and wrapped device, to the listener given by the owning activity. The adapter keeps its own list
 * of wrappers, so the caller must pass it every change to keep both lists in step.
 */
package com.pellenex.eld.authentication.dongle.scan;

import android.bluetooth.BluetoothDevice;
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

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Holds LineItem wrappers rather than the caller's objects; its size is the item count.
     */
    private final List<LineItem> mListItems;
    private static final int TYPE_DEFAULT = 0;
    OnItemClickListener mListener;

    public ScanAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starts empty without notifying, since no RecyclerView is attached during construction.
        setupItems(new ArrayList<>(), false);
    }

    /**
     * With isNotify false only the data changes, and the caller must refresh the view itself.
     */
    public void setupItems(List<Object> list, boolean isNotify) {
        mListItems.clear();
        for (Object object : list) {
            // Every item gets type 0, which matches TYPE_DEFAULT, so all rows use the default
            // layout.
            mListItems.add(new LineItem(object, false, 0, 0));
        }

        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void addItem(Object item) {
        mListItems.add(new LineItem(item, false, 0, 0));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_DEFAULT: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_pair, parent, false);
                HolderView vh = new HolderView(v);
                return vh;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = mListItems.get(position).type;
        if (viewType == TYPE_DEFAULT) {
            HolderView view = (HolderView) holder;
            view.bindItem(position);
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
            // The cast relies on every wrapped object being a BluetoothDevice, as ScanActivity
            // supplies.
            BluetoothDevice listData = (BluetoothDevice) item.object;

            mTextViewTitle.setText(listData.getName());
            mTextViewSubtitle.setText(listData.getAddress());
            mImageViewIcon.setColorFilter(Color.WHITE);

            // The listener captures this bind's position and item, and rebinding the holder
            // replaces it.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(position, item.object);
                }
            });
        }
    }
}
