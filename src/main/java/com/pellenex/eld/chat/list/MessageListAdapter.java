/*
 * Adapter for the chat-thread list. setupItems wraps each object in a LineItem of TYPE_DEFAULT,
 * and rows are served from that list. Each row inflates item_select_message and is bound through
 * the inner HolderView, which shows account name, message text and a time. A tap on the row's
 * layout reports the position and the Chat to the OnItemClickListener given to the constructor.
 */
package com.pellenex.eld.chat.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.pellenex.eld.webservice.messages.Chat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; setupItems sets every LineItem's type to it, and getItemViewType returns
     * that type.
     */
    private static final int TYPE_DEFAULT = 0;

    private final Context mContext;
    OnItemClickListener mListener;
    private final List<LineItem> mListItems;

    private PopupMenu.OnMenuItemClickListener mMenuListener;

    public MessageListAdapter(Context mContext, OnItemClickListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mListItems = new ArrayList<>();
        // Starts empty without notifying, since no RecyclerView is attached during construction.
        setupItems(new ArrayList<>(), false);
    }

    /**
     * Replaces every row. The objects must be Chat instances, because HolderView casts
     * item.object. With isNotify false the caller must trigger the redraw.
     */
    public void setupItems(List<Object> list, boolean isNotify) {
        mListItems.clear();
        for (Object object : list) {
            mListItems.add(new LineItem(object, false, TYPE_DEFAULT, 0));
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_DEFAULT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_message, parent, false);
                holder = new HolderView(view);
                break;
            // Any other view type returns a null holder; setupItems never produces one.
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
                ((HolderView)holder).bindItem(position);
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

        ImageView mImageViewIcon;
        TextView mTextViewTitle;
        TextView mTextViewSubtitle;
        LinearLayout mLayout;
        TextView mTime;

        public HolderView(View itemView) {
            super(itemView);
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.user_image);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.name);
            mTextViewSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        /**
         * position is captured here for the click callback, so it reflects the row's index at bind
         * time.
         */
        public void bindItem(final int position) {
            final LineItem item = mListItems.get(position);
            final Chat chat = (Chat) item.object;
            mImageViewIcon.setColorFilter(Color.WHITE);
            String time = "";
            // A creation time, when present, is parsed from a zone-less string and shown in the
            // device's local time.
            if (chat.getDatetimeCreation() != null) {
                long mills = DateUtils.stringDate2Millis(chat.getDatetimeCreation(), "yyyy-MM-dd'T'HH:mm:ss");
                // Adds the zone's offset at that time, including daylight saving.
                time = DateUtils.millisToDateString(mills + TimeZone.getDefault().getOffset(mills), "hh:mm a");
            } else {
                // Without a creation time the row shows the current UTC clock shifted by
                // Event.getTimezoneOffset. For example, at 14:30 UTC with an offset of zero it
                // shows 02:30 PM.
                Calendar calendarUtc = DateUtils.getUtcCalendar();
                time = DateUtils.millisToDateString(calendarUtc.getTimeInMillis() - Event.getTimezoneOffset(calendarUtc), "hh:mm a");
            }

            mTextViewTitle.setText(chat.getAccountName());
            mTextViewSubtitle.setText(chat.getMessage());
            mTime.setText(time);

            // The listener is set again on each bind, so a recycled row reports its current
            // position and Chat rather than those of an older binding.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position, item.object);
                    }
                }
            });
        }
    }

}
