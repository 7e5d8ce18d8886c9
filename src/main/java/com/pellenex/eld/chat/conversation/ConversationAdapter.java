/*
 * Turns a chronologically sorted list of Message objects into rows for the chat RecyclerView. A
 * date header row is inserted wherever the local day changes. Each message row is typed as
 * outgoing or incoming by isSentByUser. onCreateViewHolder picks the layout and holder from the
 * row type. onBindViewHolder fills the holder and sets SuperSLiM layout params so that rows are
 * laid out linearly under their section's header.
 */
package com.pellenex.eld.chat.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.chat.conversation.holder.InputChatHolder;
import com.pellenex.eld.chat.conversation.holder.OutputChatHolder;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.messages.Message;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TIME = 0;
    private static final int TYPE_INPUT = 1;
    private static final int TYPE_OUTPUT = 2;
    private final Context mContext;
    OnItemClickListener mListener;
    /**
     * Flattened rows, mixing date-header strings and Message objects; setupItems always rebuilds
     * it from scratch.
     */
    private final List<LineItem> mListItems;

    public ConversationAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        // Starts empty without notifying, since no RecyclerView observes the adapter yet.
        setupItems(new ArrayList<Object>(), false);
    }

    /**
     * Every entry must be a Message, or the cast fails. With messages on Mon, Mon, Tue the rows
     * become [H(Mon) first=0, m, m, H(Tue) first=3, m].
     */
    public void setupItems(List<Object> objects, boolean notify) {
        mListItems.clear();

        int position = -1;
        // number of date headers added so far
        int headerCount = 0;
        int sectionFirstPosition = 0;
        String sectionDate = "";
        for (int index = 0; index < objects.size(); index++) {
            Message message = (Message) objects.get(index);
            long timeMs = DateUtils.stringDate2Millis(message.getDatetimeSent(), "yyyy-MM-dd'T'HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMs);

            // The parsed time is shifted by the offset Event.getTimezoneOffset reports for that
            // instant, so the day label uses the adjusted time.
            long timeOffset = Event.getTimezoneOffset(calendar);
            timeMs = timeMs - timeOffset;
            String date = DateUtils.millisToDateString(timeMs, "EEEE',' MMMM dd");

            // A header is added only when the day label changes, so input sorted by time gives one
            // header per day.
            if (!sectionDate.equals(date)) {
                position = (position + 1) % 2;
                sectionFirstPosition = index + headerCount;
                mListItems.add(new LineItem(date, true, sectionFirstPosition, TYPE_TIME));
                headerCount++;
                sectionDate = date;
            }

            if(message.isSentByUser()){
                mListItems.add(new LineItem(message, false, sectionFirstPosition, TYPE_OUTPUT));
            } else {
                // Messages not marked as sent by the user are shown with the incoming layout.
                mListItems.add(new LineItem(message, false, sectionFirstPosition, TYPE_INPUT));
            }

        }

        if (notify)
            notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_OUTPUT:
                View messageOut = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_output, viewGroup, false);
                return new OutputChatHolder(mContext, messageOut, mListener);
            case TYPE_INPUT:
                View messageIn = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_input, viewGroup, false);
                return new InputChatHolder(mContext, messageIn, mListener);
            case TYPE_TIME:
                View time = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_date, viewGroup, false);
                return new SectionHolderView(time);
        }
        // setupItems only produces types 0–2, so this branch is never hit by rows built here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, int position) {
        final LineItem lineItem = mListItems.get(position);
        View itemView = holderView.itemView;
        // Each row gets linear SuperSLiM layout params copied from its existing ones before it is
        // bound.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.setSlm(LinearSLM.ID);

        switch (lineItem.type) {
            case TYPE_OUTPUT:
                OutputChatHolder outputChatHolder = (OutputChatHolder) holderView;
                outputChatHolder.bindItem(position, lineItem);
                break;
            case TYPE_INPUT:
                InputChatHolder inputChatHolder = (InputChatHolder) holderView;
                inputChatHolder.bindItem(position, lineItem);
                break;
            case TYPE_TIME:
                SectionHolderView sectionViewHolder = (SectionHolderView) holderView;
                sectionViewHolder.bindItem(position);
                break;
        }
        // Header rows carry their own position as the section start; message rows carry the
        // position of their section's header.
        lp.setFirstPosition(lineItem.sectionFirstPosition);

        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public class SectionHolderView extends RecyclerView.ViewHolder {

        TextView mTime;
        RelativeLayout mLayout;

        public SectionHolderView(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }

        public void bindItem(int position) {
            // Header rows store their formatted day label as the item object.
            String date = (String) mListItems.get(position).object;
            mTime.setText(date);
        }
    }
}
