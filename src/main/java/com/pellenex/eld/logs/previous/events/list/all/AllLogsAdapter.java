/*
 * Turns a list of events into sorted LineItem rows for a RecyclerView, creating an AllLogsHolder
 * for each row and passing the listener on to it so that edit and transfer taps reach the
 * activity. The interface at the end is the contract the activity implements for those taps.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.webservice.events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEFAULT         = 0;

    private final Context mContext;
    private final List<LineItem> mListItems;

    AllLogsAdapter.OnAllLogsClickListener mListener;
    int mFragmentType;


    public AllLogsAdapter(Context context, OnAllLogsClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();

        // notify is false because no RecyclerView is attached to the adapter yet when the
        // constructor runs.
        setupItems(new ArrayList<Event>(), false);
    }

    public void setupItems(final List<Event> items, boolean notify) {
        mListItems.clear();
        // Sorts the caller's list in place using Event's natural ordering, so the list passed in
        // ends up reordered too.
        Collections.sort(items);
        for (Event event : items) {
            mListItems.add(new LineItem(event, false, 0, 0));
        }

        // A full dataset change, so every visible row is bound again.
        if (notify) notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Only TYPE_DEFAULT gets a holder; any other view type returns null.
        switch (viewType) {
            case TYPE_DEFAULT:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_log_day, viewGroup, false);
                return new AllLogsHolder(mContext, view, mListener);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final LineItem item = mListItems.get(position);
        switch (item.type) {
            case TYPE_DEFAULT:
                ((AllLogsHolder) viewHolder).bindItem(position, item);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the row's LineItem, which decides which case onCreateViewHolder
        // and onBindViewHolder take.
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public interface OnAllLogsClickListener {
        void onEditEvent(Event event);
        void onTransferEvent(Event event);
    }
}
