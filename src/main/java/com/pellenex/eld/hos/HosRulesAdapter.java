/*
 * Feeds the HOS rules list from a fixed set of fourteen rows built once in the constructor.
 * getItemViewType reports each row's type, and RecyclerView passes it to onCreateViewHolder to
 * inflate the matching layout and holder. onBindViewHolder switches on the same type, so each cast
 * matches the holder created for that row. Every holder receives the stored context and the click
 * listener, so row clicks reach the activity.
 */
package com.pellenex.eld.hos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.hos.holder.ButtonSaveHolder;
import com.pellenex.eld.hos.holder.CycleHolder;
import com.pellenex.eld.hos.holder.ExceptionsHolder;
import com.pellenex.eld.hos.holder.HeaderSectionHolder;
import com.pellenex.eld.hos.holder.TransportationHolder;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to be used by HOS rules activity.
 */

public class HosRulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. A new code needs a case in both switches, plus its own layout and holder.
     */
    public static final int TYPE_HEADER_SECTION = 0;
    public static final int TYPE_CYCLE = 1;
    public static final int TYPE_TRANSPORTATION = 2;
    public static final int TYPE_EXCEPTIONS = 3;
    public static final int TYPE_SAVE = 4;

    private final Context mContext;
    OnItemClickListener mListener;

    /**
     * Filled only by setupItems and never changed afterwards, so getItemCount is always fourteen.
     */
    private final List<LineItem> mListItems;

    public HosRulesAdapter(final Context context, final OnItemClickListener listener) {
        mContext = context;
        mListener = listener;

        mListItems = new ArrayList<LineItem>();

        setupItems();
    }

    /**
     * The order defines the screen: header, two cycle rows, header, transportation, header, four
     * exception rows, header, two cycle rows, then the save button. Headers sit at positions 0, 3,
     * 5 and 10.
     */
    private void setupItems() {
        mListItems.add(new LineItem("", false, 0, TYPE_HEADER_SECTION));
        mListItems.add(new LineItem("", false, 0, TYPE_CYCLE));
        mListItems.add(new LineItem("", false, 0, TYPE_CYCLE));
        mListItems.add(new LineItem("", false, 0, TYPE_HEADER_SECTION));
        mListItems.add(new LineItem("", false, 0, TYPE_TRANSPORTATION));
        mListItems.add(new LineItem("", false, 0, TYPE_HEADER_SECTION));
        mListItems.add(new LineItem("", false, 0, TYPE_EXCEPTIONS));
        mListItems.add(new LineItem("", false, 0, TYPE_EXCEPTIONS));
        mListItems.add(new LineItem("", false, 0, TYPE_EXCEPTIONS));
        mListItems.add(new LineItem("", false, 0, TYPE_EXCEPTIONS));
        mListItems.add(new LineItem("", false, 0, TYPE_HEADER_SECTION));
        mListItems.add(new LineItem("", false, 0, TYPE_CYCLE));
        mListItems.add(new LineItem("", false, 0, TYPE_CYCLE));
        mListItems.add(new LineItem("", false, 0, TYPE_SAVE));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int type) {
        switch (type) {
            case TYPE_HEADER_SECTION:
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is passed only so the layout parameters resolve.
                View viewHeader = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hos_header, parent, false);
                // Inflation uses the parent's context, while the holder gets the adapter's stored
                // context, which the activity supplies as itself.
                return new HeaderSectionHolder(mContext, viewHeader, mListener);
            case TYPE_CYCLE:
                View viewCycle = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hos_cycle, parent, false);
                return new CycleHolder(mContext, viewCycle, mListener);
            case TYPE_TRANSPORTATION:
                View viewTransportation = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hos_transportation, parent, false);
                return new TransportationHolder(mContext, viewTransportation, mListener);
            case TYPE_EXCEPTIONS:
                View viewExceptions = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hos_exceptions, parent, false);
                return new ExceptionsHolder(mContext, viewExceptions, mListener);
            case TYPE_SAVE:
                View viewSave = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_hos_save, parent, false);
                return new ButtonSaveHolder(mContext, viewSave, mListener);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The position indexes mListItems directly, so it must be below getItemCount.
        LineItem item = mListItems.get(position);
        switch (item.type) {
            case TYPE_HEADER_SECTION:
                ((HeaderSectionHolder) holder).bindItem(position, item);
                break;
            case TYPE_CYCLE:
                ((CycleHolder) holder).bindItem(position, item);
                break;
            case TYPE_TRANSPORTATION:
                ((TransportationHolder) holder).bindItem(position, item);
                break;
            case TYPE_EXCEPTIONS:
                ((ExceptionsHolder) holder).bindItem(position, item);
                break;
            case TYPE_SAVE:
                ((ButtonSaveHolder) holder).bindItem(position, item);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        LineItem item = mListItems.get(position);
        // This value decides which case of onCreateViewHolder builds the holder for the row.
        return item.type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }


}
