/*
 * RecyclerView adapter for one day's violations. setupItems wraps each ViolationData in a LineItem
 * of type TYPE_DEFAULT and keeps these wrappers in its own list, so later changes to the caller's
 * list do not reach the adapter until setupItems runs again. getItemViewType reports the stored
 * type, onCreateViewHolder inflates item_day_warnings into a WarningHolder for that type, and
 * onBindViewHolder hands the LineItem to the holder. The click listener is stored for callers but
 * not invoked here.
 */
package com.pellenex.eld.logs.previous.events.warning;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ViolationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<LineItem> mListItems;
    private static final int TYPE_DEFAULT = 0;
    OnItemClickListener mListener;

    public ViolationsAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mListItems = new ArrayList<>();
        // Starts empty and skips the notify call, since no RecyclerView observes the adapter yet.
        setupItems(new ArrayList<>(), false);
    }

    public void setupItems(List<ViolationData> listItems, boolean withNotify) {
        // Clearing first makes each call a full replacement: passing three violations after five
        // leaves exactly three rows.
        mListItems.clear();
        for (ViolationData violation : listItems) {
            LineItem item = new LineItem(violation, false, TYPE_DEFAULT, 0);
            mListItems.add(item);
        }

        // With withNotify false the caller is responsible for telling the RecyclerView the data
        // changed.
        if (withNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_DEFAULT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_warnings, parent, false);
                return new WarningHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem item = mListItems.get(position);
        switch (item.type) {
            case TYPE_DEFAULT:
                ((WarningHolder) holder).bindItem(position, item);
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
}
