/*
 * Binds one edit-request row from a PatchTransaction, which must contain a patch with mnemonic
 * IDENTIFIED_LOG_PATCH_NEW and may contain one with IDENTIFIED_LOG_BASE_REPLACE. bindItem loads
 * the primary user's events for the day of the new patch's previous occurrence and merges the
 * suggestion into them. It feeds the result to the HOS chart with the suggested entry recolored.
 * It then fills either the replaced-event section or the requesting driver's name, followed by the
 * suggested values. Confirm, Reject and chart taps are forwarded to OnEditItemClickListener with
 * the position captured at bind time.
 */
package com.pellenex.eld.logs.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.simple.SimpleUser;
import com.pellenex.eld.widget.hos.HOSChart;
import com.pellenex.eld.widget.hos.HOSData;

import java.util.Calendar;
import java.util.List;

public class DriverCarrierEditHolder extends RecyclerView.ViewHolder {

    /**
     * May be null; every click handler checks it before forwarding anything.
     */
    private OnEditItemClickListener mListener;

    TextView mTxtEventType;
    TextView mTxtSuggestionLabel;
    TextView mPreviousEventType;
    TextView mDayLog;
    TextView mStart;
    TextView mLocation;
    TextView mStatus;

    TextView mDayLogSuggested;
    TextView mStartSuggested;
    TextView mLocationSuggested;

    TextView mFromDriverName;
    Button mConfirm;
    Button mReject;

    LinearLayout mLayoutCarrier;
    HOSChart mHosChart;
    Context mContext;
    View mViewLine;

    LinearLayout mLayoutHosContent;

    /**
     * Rebuilt on every bindItem from the merged event list; the chart is handed this same list.
     */
    List<HOSData> mListHosData = null;

    /**
     * Read once when the holder is created; its driver id selects whose day of events is loaded
     * and patched.
     */
    User mUser = User.getPrimaryUser();

    /**
     * Looks up every child view once, so bindItem only sets contents; the context supplies colors
     * and strings.
     */
    public DriverCarrierEditHolder(Context context, View v, OnEditItemClickListener listener) {
        super(v);
        mContext = context;
        this.mListener = listener;
        mTxtEventType = (TextView) itemView.findViewById(R.id.txtEventType);
        mTxtSuggestionLabel = (TextView) itemView.findViewById(R.id.suggestion_label);
        mPreviousEventType = (TextView) itemView.findViewById(R.id.txtPreviousEventType);
        mDayLog = (TextView) itemView.findViewById(R.id.day_log);
        mStart = (TextView) itemView.findViewById(R.id.start_end);
        mLocation = (TextView) itemView.findViewById(R.id.location);
        mStatus = (TextView) itemView.findViewById(R.id.status);
        mDayLogSuggested = (TextView) itemView.findViewById(R.id.day_log_suggested);
        mStartSuggested = (TextView) itemView.findViewById(R.id.start_end_suggested);
        mLocationSuggested = (TextView) itemView.findViewById(R.id.location_suggested);
        mFromDriverName = (TextView) itemView.findViewById(R.id.from_driver_name);
        mConfirm = (Button) itemView.findViewById(R.id.confirm);
        mReject = (Button) itemView.findViewById(R.id.reject);
        mLayoutCarrier = (LinearLayout) itemView.findViewById(R.id.layoutCarrier);
        mHosChart = (HOSChart) itemView.findViewById(R.id.hos_chart);
        mViewLine = (View) itemView.findViewById(R.id.line1);
        mLayoutHosContent = (LinearLayout) itemView.findViewById(R.id.hos_content);
    }


    /**
     * eventsStates is compared only against 3: with 3, every patch is applied to the day's events
     * and the replaced event is shown when present; any other value appends only the suggested
     * event and shows the requesting driver's name.
     */
    public void bindItem(final int position, LineItem item, int eventsStates) {
        mViewLine.setVisibility(View.GONE);
        final PatchTransaction patchTransaction = (PatchTransaction) item.object;
        List<Patch> listPatch = patchTransaction.getList();

        // The first patch of each mnemonic wins; patchNew is used unconditionally below, so the
        // transaction must carry it, while patchReplace may be null and is checked before use.
        final Patch patchNew = getPatch(listPatch, "IDENTIFIED_LOG_PATCH_NEW");
        final Patch patchReplace = getPatch(listPatch, "IDENTIFIED_LOG_BASE_REPLACE");

        int editColor = mContext.getResources().getColor(R.color.red);

        // The charted day comes from the new patch's previous occurrence, parsed with the
        // yyyy-MM-dd'T'HH:mm:ss pattern and then shifted by Event.getTimezoneOffset for that
        // instant; the calendar is reset to the shifted time so finalDate formats the shifted day.
        long dateMillis = getDateMillis(patchNew.getPreviousDateTimeOccurrence());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        dateMillis -= Event.getTimezoneOffset(calendar);
        calendar.setTimeInMillis(dateMillis);

        // finalDate is also what a chart tap reports, so the listener gets the same day that was
        // plotted.
        final String finalDate = Event.calendarToEventDate(calendar);
        List<Event> list = Event.fetchByDateForPlot(finalDate, mUser.getDriverId());
        if (eventsStates == 3) {
            // Apply every patch of the transaction as active onto the day's events
            for(Patch patch : listPatch) {
                // The status is written into the transaction's own Patch objects, so those
                // instances keep the active status after this bind.
                patch.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
            }
            Event.handleListPatch(list, listPatch, mUser.getDriverId(), false);
        } else {
            // Only the suggestion is added here; the day's other events are left unpatched.
            Event event = new Event(patchNew);
            list.add(event);
        }

        mListHosData = Event.setupListHOSData(mContext, list);

        // Highlight the chart entry matching the suggested event (entries carry the key Event(Patch) builds)
        String suggested = new Event(patchNew).getDateTimeOccurrence();
        // Only the first matching entry is recolored red and flagged as editing; when nothing
        // matches, the chart shows no highlight.
        for (HOSData hosData : mListHosData) {
            if (hosData.getDateTimeOccurrence().equals(suggested)) {
                hosData.setColor(editColor);
                hosData.setEditing(true);
                break;
            }
        }

        mHosChart.setHosData(mListHosData);
        // Totals come from the same merged list, so the right-hand labels include the suggestion.
        mHosChart.setLabelsXRight(Event.calculateTotals(list));

        // The replaced-event section needs both mode 3 and a base-replace patch; without the
        // patch, mode 3 falls through to the driver-name branch.
        if (eventsStates == 3 && patchReplace != null) {
            mLayoutCarrier.setVisibility(View.VISIBLE);
            mPreviousEventType.setText(getStatus(patchReplace.getPreviousEventCode()));
            // This applies the same parse-and-shift as above to the replaced event's previous
            // time; here the calendar only feeds the offset lookup.
            dateMillis = getDateMillis(patchReplace.getPreviousDateTimeOccurrence());
            calendar.setTimeInMillis(dateMillis);
            dateMillis -= Event.getTimezoneOffset(calendar);
            String start = DateUtils.millisToDateString(dateMillis, "hh:mm a");
            mStart.setText(mContext.getString(R.string.start_, start));
            // Event type and duty codes must be decimal integer strings for parseInt; an unknown
            // type id leaves the status text empty.
            EventType type = EventType.getById(Integer.parseInt(patchReplace.getEventType()));
            String status = "";
            if (type != null) {
                status = mContext.getString(type.getResName());
            }
            mStatus.setText(status);
            String day = DateUtils.millisToDateString(dateMillis, "EEEE',' MMMM dd");
            mDayLog.setText(day);
            mLocation.setText(getLocation(patchReplace));
            mTxtSuggestionLabel.setText(R.string.carrier_suggestion);
        } else {
            mLayoutCarrier.setVisibility(View.GONE);
            // getName may return null when neither user lookup finds the driver.
            mFromDriverName.setText(getName(patchNew.getPreviousDriver().getId()));
            mTxtSuggestionLabel.setText(R.string.driver_suggestion);
        }

        // The suggested values use the new patch's own occurrence time, not the previous one that
        // chose the chart day.
        dateMillis = getDateMillis(patchNew.getDateTimeOccurrence());
        calendar.setTimeInMillis(dateMillis);
        dateMillis -= Event.getTimezoneOffset(calendar);

        String date = DateUtils.millisToDateString(dateMillis, "EEEE',' MMMM dd");
        mDayLogSuggested.setText(date);
        String start = DateUtils.millisToDateString(dateMillis, "hh:mm a");
        mStartSuggested.setText(mContext.getString(R.string.start_, start));
        mLocationSuggested.setText(getLocation(patchNew));
        mTxtEventType.setText(getStatus(patchNew.getEventCode()));

        mViewLine.setVisibility(View.GONE);


        // Listeners are replaced on every bind, so a recycled view reports the transaction id and
        // position captured in this bind.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    RequestConfirmedOrRejected request = new RequestConfirmedOrRejected(patchTransaction.getId(), "CONFIRMED");
                    mListener.onItemClick(position, request);
                }
            }
        });


        mReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    RequestConfirmedOrRejected request = new RequestConfirmedOrRejected(patchTransaction.getId(), "REJECTED");
                    mListener.onItemClick(position, request);
                }
            }
        });


        mLayoutHosContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHosChartClick(position, finalDate);
                }
            }
        });
    }

    /**
     * Scans linearly and returns the first patch whose type mnemonic equals the argument, or null
     * when none does.
     */
    private Patch getPatch(List<Patch> listPatch, String mnemonic) {
        for (int i = 0; i < listPatch.size(); i++) {
            Patch patch = listPatch.get(i);
            if (patch.getType().getMnemonic().equals(mnemonic)) {
                return patch;
            }
        }
        return null;
    }

    /**
     * Both lookups always run; a SimpleUser login takes precedence over a User login, and null is
     * returned when neither exists.
     */
    private String getName(long driverId) {
        SimpleUser simpleUser = SimpleUser.getByDriverId(driverId);
        User user = User.getByDriverId(driverId);
        String name = null;

        if (simpleUser != null) {
            name = simpleUser.getLogin();
        } else if (user != null) {
            name = user.getLogin();
        }

        return name;
    }

    /**
     * The parsed millis are used as-is and then adjusted by each caller with the timezone offset.
     */
    private long getDateMillis(String dateTime) {
        return DateUtils.stringDate2Millis(dateTime, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Prefers the automatic description, then the driver's; null and empty values are both
     * skipped, and the last fallback is the not-found message.
     */
    private String getLocation(Patch patch) {
        String location;
        if (patch.getAutomaticLocationDescription() != null && !patch.getAutomaticLocationDescription().isEmpty()) {
            location = mContext.getString(R.string.location_, patch.getAutomaticLocationDescription());
        } else if (patch.getDriversLocationDescription() != null && !patch.getDriversLocationDescription().isEmpty()) {
            location = mContext.getString(R.string.location_, patch.getDriversLocationDescription());
        } else {
            location = mContext.getResources().getString(R.string.gps_location_not_found);
        }
        return location;
    }

    /**
     * Returns the abbreviated duty-status label, or an empty string when the id matches no
     * DutyStatus.
     */
    private String getStatus(String dutyStatus) {
        String description = "";
        DutyStatus status = DutyStatus.getById(Integer.parseInt(dutyStatus));
        if (status != null) {
            description = mContext.getString(status.getResAbreviatted());
        }
        return description;
    }


    /**
     * onItemClick receives a RequestConfirmedOrRejected whose state is CONFIRMED or REJECTED;
     * onHosChartClick receives the plotted day string.
     */
    public interface OnEditItemClickListener {
        public void onItemClick(int position, Object object);

        public void onHosChartClick(int position, String date);
    }
}
