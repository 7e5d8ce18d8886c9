/*
 * Renders a list of inspections as RecyclerView rows. Each row shows the creation date and time,
 * the pre- or post-trip flag, the inspection state, the truck VIN and up to three trailers.
 * setupItems wraps every incoming object in a LineItem of the single TYPE_DEFAULT view type.
 * getItemViewType, onCreateViewHolder and onBindViewHolder dispatch on that type, and
 * HolderView.bindItem casts the wrapped object back to Inspection. Tapping a row's day layout
 * reports its position and Inspection to the OnItemClickListener given at construction.
 */
package com.pellenex.eld.dvir.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.events.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListDvirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int TYPE_DEFAULT = 0;

    private final Context mContext;
    OnItemClickListener mListener;
    /**
     * The adapter's own rows; the field is final and only cleared and refilled, so the list a
     * caller passes to setupItems is never kept.
     */
    private final List<LineItem> mListItems;

    public ListDvirAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starts with zero rows; false skips notifyDataSetChanged.
        setupItems(new ArrayList<>(), false);
    }

    /**
     * Every item gets TYPE_DEFAULT and bindItem later casts each one to Inspection, so logs must
     * hold Inspection objects only. An empty list leaves zero rows. With updateView false the
     * caller must notify the RecyclerView itself.
     */
    public void setupItems(List<Object> logs, boolean updateView) {
        mListItems.clear();
        for (Object item : logs) {
            mListItems.add(new LineItem(item, false, TYPE_DEFAULT, 0));
        }
        if (updateView) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DEFAULT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir, parent, false);
                return new HolderView(view);
            // Not reached with the current data, since setupItems only creates TYPE_DEFAULT rows.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mListItems.get(position).type) {
            case TYPE_DEFAULT:
                HolderView viewHolder = (HolderView) holder;
                viewHolder.bindItem(position);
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

        TextView mTextViewDay;
        TextView mTextViewTripeState;
        TextView mTextViewStatus;
        TextView mTextViewTruck;
        TextView mTextViewTrailer1;
        TextView mTextViewTrailer2;
        TextView mTextViewTrailer3;
        TextView mTextViewClock;
        LinearLayout mLayoutTrailer1;
        LinearLayout mLayoutTrailer2;
        LinearLayout mLayoutTrailer3;
        LinearLayout mLayout;

        public HolderView(View itemView) {
            super(itemView);
            mTextViewDay = (TextView) itemView.findViewById(R.id.day_log);
            mTextViewTripeState = (TextView) itemView.findViewById(R.id.trip_state);
            mTextViewStatus = (TextView) itemView.findViewById(R.id.status);
            mTextViewTruck = (TextView) itemView.findViewById(R.id.truck);
            mTextViewTrailer1 = (TextView) itemView.findViewById(R.id.trailer1);
            mTextViewTrailer2 = (TextView) itemView.findViewById(R.id.trailer2);
            mTextViewTrailer3 = (TextView) itemView.findViewById(R.id.trailer3);
            mTextViewClock = (TextView) itemView.findViewById(R.id.clock);
            mLayoutTrailer1 = (LinearLayout) itemView.findViewById(R.id.layout_trailer1);
            mLayoutTrailer2 = (LinearLayout) itemView.findViewById(R.id.layout_trailer2);
            mLayoutTrailer3 = (LinearLayout) itemView.findViewById(R.id.layout_trailer3);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout_log_day);
        }

        public void bindItem(final int position) {
            final Inspection inspection = (Inspection) mListItems.get(position).object;
            // dateCreation is parsed with this fixed pattern, which has no fractional seconds or
            // zone.
            long timestamp = DateUtils.stringDate2Millis(inspection.getDateCreation(), "yyyy-MM-dd'T'HH:mm:ss");

            mTextViewStatus.setText(inspection.getInspectionState().getMnemonic());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);

            // Both strings use the same timestamp shifted back by the offset
            // Event.getTimezoneOffset reports for that instant, so the date and clock text always
            // agree. For example, a positive offset of 3,600,000 ms shows a time one hour earlier
            // than formatting timestamp directly.
            String date = DateUtils.millisToDateString(
                    timestamp - Event.getTimezoneOffset(calendar),
                    "EEEE',' MMMM dd");
            String time = DateUtils.millisToDateString(
                    timestamp - Event.getTimezoneOffset(calendar),
                    "hh:mm a");

            mTextViewDay.setText(date);
            mTextViewClock.setText(time);
            mTextViewTruck.setText(mContext.getString(R.string.dvir_truck_number, inspection.getVehicle().getVin()));
            mTextViewTripeState.setText(inspection.isPreTrip() ? R.string.pre : R.string.post);

            List trailers = inspection.getTrailers();

            // Replaced on each bind, so a recycled view always reports the position and inspection
            // it currently shows.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(position, inspection);
                    }
                }
            });

            // Shows one trailer row per list entry, up to three. For example, two trailers make
            // rows 1 and 2 visible with entries 0 and 1 and hide row 3. Entries beyond the third
            // are not shown. Visibility is set both ways because row views are recycled.
            if (!trailers.isEmpty()) {
                mLayoutTrailer1.setVisibility(View.VISIBLE);
                mTextViewTrailer1.setText(mContext.getString(R.string.dvir_trailer_, trailers.get(0)));
            } else {
                mLayoutTrailer1.setVisibility(View.GONE);
            }
            if (trailers.size() > 1) {
                mLayoutTrailer2.setVisibility(View.VISIBLE);
                mTextViewTrailer2.setText(mContext.getString(R.string.dvir_trailer_, trailers.get(1)));
            } else {
                mLayoutTrailer2.setVisibility(View.GONE);
            }
            if (trailers.size() > 2) {
                mLayoutTrailer3.setVisibility(View.VISIBLE);
                mTextViewTrailer3.setText(mContext.getString(R.string.dvir_trailer_, trailers.get(2)));
            } else {
                mLayoutTrailer3.setVisibility(View.GONE);
            }
        }
    }
}
