/*
 * Displays one chat message in a conversation row built from the message_output layout ids. It
 * mirrors the input holder: it looks up the views once in the constructor, then in bindItem casts
 * LineItem.object to Message and shows its trimmed text and its send time. The time string is
 * parsed, shifted by Event.getTimezoneOffset for that instant, and formatted as hour, minute and
 * AM/PM.
 */
package com.pellenex.eld.chat.conversation.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.widget.SquareImageView;

import java.util.Calendar;

public class OutputChatHolder extends RecyclerView.ViewHolder {

    TextView mInput;
    TextView mTime;
    SquareImageView mPhoto;

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;

    public OutputChatHolder(Context mContext, View itemView, final OnItemClickListener mListener) {
        super(itemView);
        this.mContext = mContext;
        this.mContainer = itemView;
        this.mListener = mListener;
        mInput = (TextView) itemView.findViewById(R.id.message_output);
        mTime = (TextView) itemView.findViewById(R.id.time_output);
        mPhoto = (SquareImageView) itemView.findViewById(R.id.user_image_output);
    }

    public void bindItem(final int position, final LineItem item) {
        // Throws ClassCastException if the row's object is not a Message.
        final Message chat = (Message) item.object;

        long mills = DateUtils.stringDate2Millis(chat.getDatetimeSent(), "yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The calendar carries the message instant, so the offset is looked up for that moment;
        // the offset is subtracted from the parsed millis before "hh:mm a" formatting.
        calendar.setTimeInMillis(mills);
        String time = DateUtils.millisToDateString(mills - Event.getTimezoneOffset(calendar), "hh:mm a");

        mInput.setText(chat.getMessage().trim());
        mTime.setText(time);

    }
}
