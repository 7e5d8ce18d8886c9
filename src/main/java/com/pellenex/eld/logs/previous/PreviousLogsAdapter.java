/*
 * Shows the driver's last DAYS_SIZE days as list rows, newest first, each with its event-date
 * string and a worked-time total. setupItems rebuilds the rows from a date-to-total map, using "-"
 * for any day the map lacks. It then refreshes the list of uncertified dates, which each holder
 * receives when it is bound. The constructor builds the rows from an empty map, so every total
 * reads "-" until the fragment supplies real data.
 */
package com.pellenex.eld.logs.previous;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Previous Logs Adapter
 */

public class PreviousLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<LineItem> mListItems;
    private static final int TYPE_DEFAULT = 0;

    public static final int DAYS_SIZE = 31;

    OnItemClickListener mListener;

    User mUser;

    /**
     * Dates that Certification returns for the primary user's driver; a row hides its
     * certification check when its date is in this list.
     */
    List<String> mListUncertifiedDates = new ArrayList<>();

    public PreviousLogsAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
        mUser = User.getPrimaryUser();
        setupItems(new HashMap<>(), false);
    }

    public void updateListCertifiedDates(){
        // With no primary user the uncertified list is left as it was, which is empty on the first
        // load.
        if(mUser == null) {
            return;
        }
        mListUncertifiedDates = Certification.getListDateUncertified(mUser.getDriverId());
    }

    public void setupItems(Map<String, String> map, boolean notify) {
        List<Object> listUsViolations = new ArrayList<>();
        listUsViolations.addAll(ViolationHelper.getInstance().getViolations());

        List<Object> listCaViolations = new ArrayList<>();
        listCaViolations.addAll(ViolationHelper.getInstance().getCaViolations());

        List<String> listDays = new ArrayList<>();
        Calendar calendar = DateUtils.getUtcCalendar();
        // Moves the UTC instant back by Event.getTimezoneOffset before truncating, so day
        // boundaries follow that offset. With an offset of five hours at 02:00 UTC, the time
        // becomes 21:00 of the previous day and midnight lands on that earlier date.
        calendar.setTimeInMillis(calendar.getTimeInMillis()-Event.getTimezoneOffset(calendar));
        DateUtils.setToMidnight(calendar);

        // Cleared before refilling so that repeated calls keep exactly DAYS_SIZE rows, the count
        // getItemCount reports.
        mListItems.clear();

        // add today and the previous days, DAYS_SIZE in total
        for (int i = 0; i < DAYS_SIZE; i++) {

            listDays.add(Event.calendarToEventDate(calendar));

            // subtract 1 day to calendar
            calendar.add(Calendar.DATE, -1);
        }

        for (String day : listDays) {

            // Any day with no entry in the map shows "-" as its total.
            LogDay logDay = new LogDay(day, map.containsKey(day)?map.get(day):"-");

            mListItems.add(new LineItem(logDay, false, 0, 0));
        }

        // Re-queried on every rebuild, before the notify below, so rebound rows see the current
        // certification state.
        updateListCertifiedDates();

        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewId) {
        switch (viewId) {
            case TYPE_DEFAULT:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_log, parent, false);
                return new PreviousLogsHolder(mContext, v1, mListener);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, final int position) {
        LineItem line = mListItems.get(position);
        if (line.type == TYPE_DEFAULT) {
            PreviousLogsHolder holder = (PreviousLogsHolder) recyclerHolder;
            // Holders receive whatever list the field holds at bind time, so a list replaced by
            // updateListCertifiedDates only shows once rows are bound again.
            holder.bindItem(position, line, mListUncertifiedDates);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final LineItem item = mListItems.get(position);
        return item.type;
    }

    @Override
    public int getItemCount() {
        // Fixed at DAYS_SIZE, which matches the list size after the constructor's setupItems call.
        return PreviousLogsAdapter.DAYS_SIZE;
    }

    public class LogDay{
        String date;
        String mTotalWorked;

        public LogDay(String date, String totalWorked){
            this.date = date;
            this.mTotalWorked = totalWorked;
        }
    }
}
