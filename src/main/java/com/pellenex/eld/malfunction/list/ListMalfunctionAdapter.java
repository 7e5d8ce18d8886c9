/*
 * Builds and displays the rows of the malfunction and diagnostic lists. setupItems clears the rows
 * and takes stored events grouped by malfunction code, dropping those that do not match the
 * requested duty status. It then adds fixed rows for malfunctions whose active flags are set in
 * Malfunction, and appends rows for a few malfunction codes found in the remaining events. Each
 * row is a LineItem wrapping a Malfunction; HolderView shows its code and description and forwards
 * clicks, with the row's Malfunction, to the listener.
 */
package com.pellenex.eld.malfunction.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.malfunction.Malfunction;

import java.util.ArrayList;
import java.util.List;

public class ListMalfunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The rows shown; getListItems returns this same list, so the activity's empty check sees the
     * current rows.
     */
    private final List<LineItem> mListItems;
    OnItemClickListener mListener;
    private static final int TYPE_DEFAULT = 0;

    public ListMalfunctionAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<>();
    }

    /**
     * notify false leaves notifying the RecyclerView to the caller.
     */
    public void setupItems(DutyStatus dutyStatus, boolean notify) {
        mListItems.clear();
        List<Event> events;
        String dateTimeNow = null;

        if (dutyStatus.getId() == DutyStatus.DUTY_STATUS_D.getId()) {
            GeneralPrefManager generalPrefManager = GeneralPrefManager.getDefault(mContext);
            // For the D status, the stored last-login value becomes the cutoff for older events in
            // the filter below.
            dateTimeNow = generalPrefManager.getString("key_last_login").getOr("");
        }

        events = Event.fetchByEventTypeAndGroupByMalfunctionCode();

        for (int i = 0; i<events.size(); i++) {
            Event obj = events.get(i);
            // An event stays only if it has a malfunction code and its event code, parsed as an
            // integer, equals the duty status id; a non-numeric event code makes parseInt throw.
            if (dutyStatus.getId() != Integer.parseInt(obj.getEventCode()) || obj.getMalfunctionCode() == null){
                events.remove(i);
                // Stepping i back after a removal makes the next pass look at the element that
                // shifted into slot i. Removing index 2 of five moves the old index 3 to slot 2,
                // which is then checked.
                i--;
            } else if (dutyStatus.getId() == DutyStatus.DUTY_STATUS_D.getId()) {
                // Under the D status, events other than the two named codes are dropped when their
                // occurrence time sorts before the last-login value. The comparison is on strings,
                // so it is lexicographic.
                if (!obj.getMalfunctionCode().equals(Malfunction.DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode()) &&
                        !obj.getMalfunctionCode().equals(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode()) &&
                        obj.getDateTimeOccurrence().compareTo(dateTimeNow) < 0) {
                    events.remove(i);
                    i--;
                }
            }
        }

        // These rows come from static active flags on Malfunction, not from the fetched events,
        // and are listed before any event-derived rows.
        if (dutyStatus.getId() ==DutyStatus.DUTY_STATUS_OFF.getId()) {
            if (Malfunction.powerComplianceMalfunctionActive)
                mListItems.add(new LineItem(Malfunction.POWER_COMPLIANCE_MALFUNCTION,false,0,0));
            if (Malfunction.engineSyncronizationComplianceMalfunctionActive)
                mListItems.add(new LineItem(Malfunction.ENGINE_SYNCRONIZATION_COMPLIANCE_MALFUNCTION,false,0,0));
            if (Malfunction.timingComplianceMalfunctionActive)
                mListItems.add(new LineItem(Malfunction.TIMING_COMPLIANCE_MALFUNCTION,false,0,0));
            if (Malfunction.positioningComplianceMalfunctionActive)
                mListItems.add(new LineItem(Malfunction.POSITIONING_COMPLIANCE_MALFUNCTION,false,0,0));
            if (Malfunction.otherEldDetectedMalfunctionActive)
                mListItems.add(new LineItem(Malfunction.OTHER_ELD_DETECTED_MALFUNCTION,false,0,0));
        } else if (dutyStatus.getId() == DutyStatus.DUTY_STATUS_D.getId()) {
            if (Malfunction.powerDataDiagnosticEventActive)
                mListItems.add(new LineItem(Malfunction.POWER_DATA_DIAGNOSTIC_EVENT,false,0,0));
            if (Malfunction.engineSyncronizationDataDiagnosticEventActive)
                mListItems.add(new LineItem(Malfunction.ENGINE_SYNCRONIZATION_DATA_DIAGNOSTIC_EVENT,false,0,0));
            if (Malfunction.otherEldIdentifiedDiagnosticEventActive)
                mListItems.add(new LineItem(Malfunction.OTHER_ELD_IDENTIFIED_DIAGNOSTIC_EVENT,false,0,0));
        }

        // Only events whose code is one of the five listed here go on to produce a row.
        for (Event obj: events) {
            if (!obj.getMalfunctionCode().equals(Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode()) &&
                    !obj.getMalfunctionCode().equals(Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode()) &&
                    !obj.getMalfunctionCode().equals(Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode()) &&
                    !obj.getMalfunctionCode().equals(Malfunction.DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode()) &&
                    !obj.getMalfunctionCode().equals(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode())
                    || obj.getMalfunctionCode() == null)
                continue;

            // Codes with no matching Malfunction add no row.
            Malfunction malfunction = Malfunction.getByCode(obj.getMalfunctionCode());
            if (malfunction != null)
                mListItems.add(new LineItem(malfunction,false,0,0));
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_malfunction, parent, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem lineItem = mListItems.get(position);

        ((HolderView) holder).bindItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns each LineItem's type; onCreateViewHolder ignores the view type and always
        // inflates item_malfunction.
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public List<LineItem> getListItems() {
        return mListItems;
    }

    public class HolderView extends RecyclerView.ViewHolder {

        TextView mTextViewDay;
        TextView mTextViewHour;
        TextView mTextViewCode;
        TextView mTextViewDescription;
        LinearLayout mLayout;

        public HolderView(View itemView) {
            super(itemView);
            mTextViewDay = (TextView) itemView.findViewById(R.id.day);
            mTextViewHour = (TextView) itemView.findViewById(R.id.hour);
            mTextViewCode = (TextView) itemView.findViewById(R.id.code);
            mTextViewDescription = (TextView) itemView.findViewById(R.id.description);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        /**
         * Rebinds and replaces the click listener on each call, capturing this position's LineItem
         * so the listener receives its Malfunction.
         */
        public void bindItem(final int position) {
            final LineItem lineItem = mListItems.get(position);
            // Every row's object must be a Malfunction, which setupItems ensures.
            Malfunction malfunction = (Malfunction) lineItem.object;

            mTextViewDay.setText(malfunction.getDescription());
            mTextViewCode.setText(mContext.getString(R.string.code_, malfunction.getCode()));
            mTextViewDescription.setText(malfunction.getDescription());

            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener means clicks are ignored.
                    if (mListener != null)
                        mListener.onItemClick(position, lineItem.object);
                }
            });
        }
    }
}
