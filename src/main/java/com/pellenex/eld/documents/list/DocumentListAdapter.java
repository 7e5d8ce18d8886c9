/*
 * RecyclerView adapter that turns documents into rows, keeping only active ones, each wrapped in a
 * LineItem of a single view type. A row shows the title and the creation time as a 12-hour local
 * clock. Tapping the row reports its position and document to the OnItemClickListener. The
 * three-dot icon opens a popup whose delete entry reports the same pair to the
 * OnMenuItemClickListener. Both positions index the filtered mListItems and are captured when the
 * row is bound.
 */
package com.pellenex.eld.documents.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.pellenex.eld.webservice.documents.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class DocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; onCreateViewHolder inflates a holder only for this value.
     */
    private static final int TYPE_DEFAULT = 0;
    private final Context mContext;
    /**
     * The adapter's own row list, refilled by setupItems; the caller's list is only read.
     */
    private final List<LineItem> mListItems;

    OnItemClickListener mListener;
    OnMenuItemClickListener mMenuListener;

    public DocumentListAdapter(Context context, OnItemClickListener listener,
                               OnMenuItemClickListener menuListener) {
        this.mContext = context;
        this.mListener = listener;
        this.mMenuListener = menuListener;
        mListItems = new ArrayList<>();
        // Starts with no rows and without notifying, because no RecyclerView is attached yet.
        setupItems(new ArrayList<Document>(), false);
    }

    /**
     * Clears and rebuilds all rows; with isDataChange false the caller must notify. For example,
     * five documents with two inactive give three rows.
     */
    public void setupItems(List<Document> items, boolean isDataChange) {
        mListItems.clear();
        for (Document item : items) {
            // Skipping inactive documents means positions match the caller's list only when that
            // list holds no inactive documents.
            if (item.isActive()){
                mListItems.add(new LineItem(item, false, TYPE_DEFAULT, 0));
            }
        }

        if (isDataChange) notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnItem;

        if (viewType == TYPE_DEFAULT) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_select_document, parent, false);
            returnItem = new HolderView(view);
        } else {
            returnItem = null;
        }

        return returnItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem item = mListItems.get(position);
        // bindItem looks the item up again by position instead of using this one.
        if (item.type == TYPE_DEFAULT) ((HolderView) holder).bindItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on each LineItem, and every item built here uses TYPE_DEFAULT.
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        ImageView mImageViewIcon;
        TextView mTextViewTitle;
        TextView mTime;
        LinearLayout mLayout;
        ImageView mMenu;

        public HolderView(View itemView) {
            super(itemView);
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.icon_truck);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            mMenu = (ImageView) itemView.findViewById(R.id.menu);
        }

        public void bindItem(final int position) {
            // The position is captured here, and the click listeners set below keep using it until
            // the holder is rebound.
            final LineItem item = mListItems.get(position);
            final Document doc = (Document) item.object;
            // The creation date is parsed with this pattern, which carries no zone; the offset is
            // added just below.
            String pattern = "yyyy-MM-dd'T'HH:mm:ss";
            Timber.d("bindItem document.getDateCreation()"+doc.getDateCreation());
            long dateMilli = DateUtils.stringDate2Millis(doc.getDateCreation(),pattern);
            Timber.d("bindItem date milli"+dateMilli);
            // Adds the device zone's offset at that instant, including daylight saving; e.g. with a UTC-5
            // zone, 19:30 is shown as 02:30 PM.
            dateMilli +=  TimeZone.getDefault().getOffset(dateMilli);
            Timber.d("bindItem date "+dateMilli);

            // hh with a gives a 12-hour clock with an AM/PM marker.
            String hour = DateUtils.millisToDateString(dateMilli,"hh:mm a");
            Timber.d("bindItem hour "+hour);

            mTextViewTitle.setText(doc.getTitle());
            mTime.setText(hour);
            mImageViewIcon.setColorFilter(Color.WHITE);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes row taps do nothing.
                    if (mListener != null) mListener.onItemClick(position, item.object);
                }
            });
            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the three-dot icon.
                    showPopupMenu(mMenu, position);
                }
            });
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, final int position) {

        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        // The menu entries come from the menu_item_document resource.
        inflater.inflate(R.menu.menu_item_document, popup.getMenu());

        // Setting the listener after show still works, since no item can be tapped until the popup
        // is drawn.
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // The document is read from the row list by the position bound at that
                        // time.
                        Document document = (Document) mListItems.get(position).object;
                        if (mMenuListener != null) mMenuListener.onMenuItemClick(position,
                                document);
                        return true;
                    default:
                }
                // Any other menu item is also reported as handled.
                return true;
            }
        });

    }
}
