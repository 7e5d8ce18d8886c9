/*
 * Adapts a list of fuel records to rows in a RecyclerView, with one row type. setupItems replaces
 * the rows, wrapping each record in a LineItem with TYPE_DEFAULT. Each row shows the supply date
 * and time, station address, quantity in gallons and a colored status circle. A row tap goes to
 * the item listener. For active records the overflow button opens a popup whose inactivate entry
 * goes to the menu listener. Both listeners receive the record, and the activity supplies both.
 */
package com.pellenex.eld.ifta.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.widget.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class FuelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DEFAULT = 0;

    private final Context mContext;
    /**
     * Holds one LineItem per record; getItemViewType and onBindViewHolder read each row's type
     * from it.
     */
    private final List<LineItem> mListItems;
    OnItemClickListener mListener;
    OnMenuItemClickListener mMenuListener;

    public FuelListAdapter(Context context, OnItemClickListener listener, OnMenuItemClickListener menuListener) {
        mContext = context;
        mListener = listener;
        mMenuListener = menuListener;
        mListItems = new ArrayList<>();
        // Starts empty without notifying, since no RecyclerView is attached yet.
        setupItems(new ArrayList<Fuel>(), false);
    }

    /**
     * Clears and rebuilds the rows from the given records, so the caller's list is not kept; pass
     * update false to skip notifyDataSetChanged.
     */
    public void setupItems(List<Fuel> items, boolean update) {
        mListItems.clear();
        for (Fuel item : items)
            mListItems.add(new LineItem(item, false, TYPE_DEFAULT, 0));
        if (update)
            notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DEFAULT:
                View legendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_fuel, parent, false);
                return new HolderView(legendView);
        }
        // setupItems is the only writer of mListItems and always uses TYPE_DEFAULT, so this return
        // is not reached by the shown code.
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (mListItems.get(position).type) {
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

        SquareRelativeLayout mLayoutStatus;
        ImageView mImageViewIcon, mMenu;
        TextView mTextViewTitle, mTextViewProvince, mTextViewQty, mTime;
        LinearLayout mLayout;

        public HolderView(View itemView) {
            super(itemView);

            mLayoutStatus = itemView.findViewById(R.id.layout_status);
            mImageViewIcon = itemView.findViewById(R.id.icon_truck);
            mTextViewTitle = itemView.findViewById(R.id.title);
            mTextViewProvince = itemView.findViewById(R.id.province);
            mTextViewQty = itemView.findViewById(R.id.qty);
            mTime = itemView.findViewById(R.id.time);
            mLayout = itemView.findViewById(R.id.layout);
            mMenu = itemView.findViewById(R.id.menu);
        }

        /**
         * position is captured as final and used by both click listeners created here.
         */
        public void bindItem(final int position) {
            final LineItem item = mListItems.get(position);
            final Fuel fuel = (Fuel) item.object;

            Timber.d("bindItem fuel.getDateCreation()" + fuel.getDatetimeSupply());
            // Parses the supply timestamp in ISO-like form without a zone; the Calendar at that
            // instant is only used to get the offset below.
            long millis = DateUtils.stringDate2Millis(fuel.getDatetimeSupply(), "yyyy-MM-dd'T'HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);

            // Both strings subtract Event.getTimezoneOffset for that instant. The date shows
            // weekday abbreviation, comma, full month and two-digit day; the time uses a 12-hour
            // clock with an AM/PM marker.
            String date = DateUtils.millisToDateString(millis - Event.getTimezoneOffset(calendar), "EEE',' MMMM dd");
            String time = DateUtils.millisToDateString(millis - Event.getTimezoneOffset(calendar), "hh:mm a");

            // INVISIBLE keeps the button's space in the row, so rows line up while inactive
            // records cannot open the inactivate menu.
            mMenu.setVisibility(fuel.isActive() ? View.VISIBLE : View.INVISIBLE); // Allow to inactivate

            mTextViewTitle.setText(date);
            mTime.setText(time);
            mTextViewProvince.setText(fuel.getFuelStationAddress());
            mTextViewQty.setText(mContext.getString(R.string.gallons_, String.valueOf(fuel.getQty())));

            mImageViewIcon.setColorFilter(Color.WHITE);
            // A red circle marks an active record and a gray one an inactive record, matching the
            // menu's visibility.
            mLayoutStatus.setBackground(mContext.getResources().getDrawable(fuel.isActive() ? R.drawable.shape_circle_red5 : R.drawable.shape_circle_gray));

            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored if no item listener was given.
                    if (mListener != null) {
                        mListener.onItemClick(position, item.object);
                    }
                }
            });

            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(mMenu, position);
                }
            });
        }
    }

    /**
     * The listener is attached after show, which still works because item clicks only happen
     * later.
     */
    private void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.menu_inactivate, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the inactivate entry is forwarded; returning true marks any selection as
                // handled.
                if (item.getItemId() == R.id.inactivate) {
                    Fuel fuel = (Fuel) mListItems.get(position).object;
                    if (mMenuListener != null)
                        mMenuListener.onMenuItemClick(position, fuel);
                }
                return true;
            }
        });
    }

}
