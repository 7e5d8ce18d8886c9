/*
 * Holds the sorted events of one list as LineItem rows and binds each to an EventHolder.
 * setupItems replaces the whole contents, and each row's type field picks the layout. The
 * OnLogDayClickListener given at construction is handed to every holder, so edit and transfer taps
 * reach it.
 */
package com.pellenex.eld.logs.previous.events.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.webservice.events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ListEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEFAULT = 0;
    int mFragmentType;
    private final Context mContext;
    private final List<LineItem> mListItems;
    OnLogDayClickListener mListener;

    public ListEventAdapter(Context context, OnLogDayClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starts empty without notifying, since no RecyclerView observes the adapter yet.
        setupItems(new ArrayList<>(), false);
    }

    public void setupItems(List<Event> list, boolean notifyDatasetChange) {
        mListItems.clear();

        // Sorts the caller's list in place using Event's own ordering, so the caller sees the new
        // order too.
        Collections.sort(list);

        Timber.d("setupItems()");
        for (Event item : list) {
            // Logs each event as JSON, creating a Gson instance per item.
            Timber.d("setupItems() " + new Gson().toJson(item));
            mListItems.add(new LineItem(item, false, 0, 0));
        }

        // Callers pass false when no notification is wanted; otherwise the whole list is redrawn
        // at once.
        if (notifyDatasetChange)
            notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;


        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DEFAULT:
                view = layoutInflater.inflate(R.layout.item_log_day, parent, false);
                holder = new EventHolder(mContext, view, mListener);
                break;
        }
        // Only TYPE_DEFAULT creates a holder; onBindViewHolder likewise binds only rows whose type
        // is TYPE_DEFAULT.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem encounter = mListItems.get(position);
        switch (encounter.type) {
            case TYPE_DEFAULT:
                ((EventHolder) holder).bindItem(position, encounter);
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


    /**
     * Implemented by the host to handle the edit and transfer icons of a row.
     */
    public interface OnLogDayClickListener {
        void onEditEvent(Event event);

        void onTransferEvent(Event event);
    }

}
