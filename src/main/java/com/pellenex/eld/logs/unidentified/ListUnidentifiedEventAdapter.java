/*
 * Feeds a RecyclerView from a list of LineItem rows, and each row's type field picks its view
 * type. Both types produce an UnidentifiedEventHolder built from the same layout and given the
 * listener and the list itself. Binding passes only the position, so the holder reads its row from
 * that same list. The list is held by reference, so a caller that changes it must then call
 * notifyDataSetChanged.
 */
package com.pellenex.eld.logs.unidentified;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;

import java.util.ArrayList;
import java.util.List;

public class ListUnidentifiedEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_UNIDENTIFIED_EVENT = 0;
    public static final int TYPE_UNIDENTIFIED_PATCH = 1;
    private final Context mContext;

    UnidentifiedEventHolder.OnItemClickListener mListener;
    private List<LineItem> mListItems;

    public ListUnidentifiedEventAdapter(Context context, List<LineItem> listItems, UnidentifiedEventHolder.OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // The list passed in replaces the fresh ArrayList, so the adapter and its caller share one
        // list object.
        mListItems = listItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_UNIDENTIFIED_EVENT:
                return new UnidentifiedEventHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unidentified_event, parent, false), mListener, mListItems);
            case TYPE_UNIDENTIFIED_PATCH:
                return new UnidentifiedEventHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unidentified_event, parent, false), mListener, mListItems);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the row's stored type, and both branches bind by position in the same way.
        switch (mListItems.get(position).type) {
            case TYPE_UNIDENTIFIED_EVENT:
                ((UnidentifiedEventHolder) holder).bindItem(position);
                break;
            case TYPE_UNIDENTIFIED_PATCH:
                ((UnidentifiedEventHolder) holder).bindItem(position);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the LineItem's own type value, so rows must carry one of the two
        // constants above.
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }
}
