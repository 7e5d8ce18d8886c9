/*
 * Holds the views for one previous day's row. The constructor looks the views up once; bindItem
 * fills them from a LogDay. The first position is labelled as today and the others get a formatted
 * date. An alarm shows when ViolationHelper reports a violation for that date under the stored
 * HosRule, and the certification check is hidden for uncertified dates. A tap reports the row's
 * position and date string to the listener.
 */
package com.pellenex.eld.logs.previous;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.HosRule;

import java.util.Calendar;
import java.util.List;

/**
 * Previous Logs Holder
 */

public class PreviousLogsHolder extends RecyclerView.ViewHolder {

    TextView mDayLog;

    TextView mTotalMiles;

    TextView mTotalWorked;

    ImageView mAlarm;

    LinearLayout mLayout;

    ImageView mCertCheck;

    View mViewLine;

    Context mContext;

    OnItemClickListener mListener;


    public PreviousLogsHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mContext = context;
        mLayout = (LinearLayout) itemView.findViewById(R.id.layout_log_day);
        mDayLog = (TextView) itemView.findViewById(R.id.day_log);
        mTotalMiles = (TextView) itemView.findViewById(R.id.total_miles);
        mTotalWorked = (TextView) itemView.findViewById(R.id.total_worked);
        mAlarm = (ImageView) itemView.findViewById(R.id.alarm);
        mCertCheck = (ImageView) itemView.findViewById(R.id.certification);
        mViewLine = itemView.findViewById(R.id.line1);
    }

    public void bindItem(final int position, LineItem lineItem, List<String> listUncertifiedDays) {
        final PreviousLogsAdapter.LogDay logDay = (PreviousLogsAdapter.LogDay) lineItem.object;
        final String date = logDay.date;

        // Parsed once and used for both the label and the violation lookup.
        Calendar calendar = Event.eventDateToCalendar(date);

        // Position 0 is today because setupItems adds the current day first; other rows use the
        // pattern EEEE',' MMMM dd, giving text such as "Monday, January 05".
        String description;
        if(position == 0)
            description = mContext.getString(R.string.today_log);
        else
            description = DateUtils.millisToDateString(calendar.getTimeInMillis(), "EEEE',' MMMM dd");


        // Read on each bind, so a notifyDataSetChanged after a rule change redraws the alarms
        // under the new rule.
        HosRule hosRule = GeneralPrefManager.getInstance().getHosRule();
        // show alert if has violation
        boolean hasViolation = ViolationHelper.getInstance().hasViolationsForDate(calendar, hosRule);
        mAlarm.setVisibility(hasViolation ? View.VISIBLE : View.GONE);
        // The check shows for every date not in the list, which means every row while the list is
        // empty.
        mCertCheck.setVisibility(listUncertifiedDays.contains(date)?View.GONE:View.VISIBLE);

        mDayLog.setText(description);
        mTotalWorked.setText(mContext.getString(R.string.total_worked, logDay.mTotalWorked));
        mTotalMiles.setVisibility(View.GONE);
        mViewLine.setVisibility(View.GONE);

        // The lambda captures the position and date of this bind, and each rebind replaces the
        // listener.
        mLayout.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onItemClick(position, date);
        });
    }
}
