/*
 * Binds one RecyclerView row for an unidentified driving record, where the row's LineItem holds
 * either a PatchTransaction or an UnidentifiedEvent. bindItem looks the item up by adapter
 * position in the shared list and hands it to setTransaction or setUnidentifiedEvent. Both fill
 * the same date, start time, location, VIN, power unit, status and odometer views. bindItem then
 * wires the confirm and delete icons to the OnItemClickListener. Holders are recycled, so each
 * setter that runs to completion rewrites the background, text and visibility of every view it
 * touches.
 */
package com.pellenex.eld.logs.unidentified;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.Calendar;
import java.util.List;

public class UnidentifiedEventHolder extends RecyclerView.ViewHolder {

    OnItemClickListener mListener;

    /**
     * This is the same list the adapter shows. bindItem indexes it with the adapter position, so
     * it must stay in step with the adapter's item count.
     */
    private final List<LineItem> mListItems;
    LinearLayout mLayout;
    TextView mStatusIcon;
    RelativeLayout mLayoutStatus;
    TextView mDayLog;
    TextView mStart;
    TextView mLocation;
    TextView mStatus;
    TextView mOdometer;
    TextView mEngHours;
    TextView mCurrentVehicle;
    TextView mVin;
    TextView mPowerUtil;

    /**
     * Used to look up colours and format strings, and passed to the Event helpers for status
     * colour, description and initials.
     */
    Context mContext;

    ImageView mAlarm;
    ImageView mConfirm;
    ImageView mDelete;
    View mViewLine;

    public UnidentifiedEventHolder(Context ctx, View view, OnItemClickListener listener, List<LineItem> list) {
        super(view);

        mListener = listener;
        mListItems = list;
        mContext = ctx;
        mLayout = itemView.findViewById(R.id.layout_log_day);
        mStatusIcon = itemView.findViewById(R.id.status_icon);
        mLayoutStatus = itemView.findViewById(R.id.layout_status);
        mDayLog = itemView.findViewById(R.id.day_log);
        mStart = itemView.findViewById(R.id.start_end);
        mLocation = itemView.findViewById(R.id.location);
        mStatus = itemView.findViewById(R.id.status);
        mOdometer = itemView.findViewById(R.id.odometer);
        mEngHours = itemView.findViewById(R.id.eng_hours);
        mCurrentVehicle = itemView.findViewById(R.id.current_vehicle);
        mVin = itemView.findViewById(R.id.vin);
        mPowerUtil = itemView.findViewById(R.id.power_util);
        mAlarm = itemView.findViewById(R.id.alarm);
        mConfirm = itemView.findViewById(R.id.confirm);
        mDelete = itemView.findViewById(R.id.delete);
        mViewLine = itemView.findViewById(R.id.line1);
    }

    /**
     * An item that is neither a transaction nor an event leaves the content views as they were,
     * but still gets click listeners. The handlers capture position and item when the row is
     * bound, so until the row is bound again they report those values, even if the list has
     * changed since.
     */
    public void bindItem(final int position) {

        final LineItem item = mListItems.get(position);

        // The divider is hidden on every bind, whatever the item type.
        mViewLine.setVisibility(View.GONE);
        if (item.object instanceof PatchTransaction) {
            setTransaction((PatchTransaction) item.object);
        } else {
            if (item.object instanceof UnidentifiedEvent) {
                setUnidentifiedEvent((UnidentifiedEvent) item.object);
            }
        }

        // Confirm and delete report the same object with the option string "CONFIRMED" or
        // "REJECTED". A click is dropped when no listener was supplied.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position, item.object, "CONFIRMED");
                }
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position, item.object, "REJECTED");
                }
            }
        });
    }

    /**
     * Shows a transaction through its first UNIDENTIFIED_LOG_PATCH_NEW patch. The red tint is
     * applied before the lookup, so a transaction without such a patch still gets the background
     * but returns with every other view unchanged.
     */
    private void setTransaction(PatchTransaction pt) {
        mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.red5_10));

        Patch patch = getIndentfiedLogPatchNew(pt.getList());
        if (patch == null) {
            return;
        }

        // The occurrence string is parsed twice. The first parse places the Calendar at that
        // instant, so Event.getTimezoneOffset reads the offset in effect then. The second
        // subtracts that offset, giving the time used by both the date label and the hh:mm a start
        // label.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getDateMillis(patch.getDateTimeOccurrence()));
        long logTime = getDateMillis(patch.getDateTimeOccurrence()) - Event.getTimezoneOffset(cal);

        String date = DateUtils.millisToDateString(logTime, "EEE',' MMM dd");
        mDayLog.setText(date);

        // A missing or empty automatic description falls back to the gps_location_not_found
        // string.
        String location = (patch.getAutomaticLocationDescription() != null && !patch.getAutomaticLocationDescription().isEmpty()) ?
                patch.getAutomaticLocationDescription() : "";

        if (location == null || location.isEmpty()) {
            location = mContext.getString(R.string.gps_location_not_found);
        }

        mLocation.setText(location);

        //Start
        String start = DateUtils.millisToDateString(logTime, "hh:mm a");
        mStart.setText(start);

        // An empty VIN hides both the VIN view and the current-vehicle marker.
        if (patch.getVehicle().getVin() == null || patch.getVehicle().getVin().isEmpty()) {
            mVin.setVisibility(View.GONE);
            mCurrentVehicle.setVisibility(View.GONE);
        } else {
            mVin.setVisibility(View.VISIBLE);
            mVin.setText(mContext.getString(R.string.vin_, patch.getVehicle().getVin()));
            // The current-vehicle marker shows only when this VIN equals the VIN of
            // Vehicle.getCurrentVehicle(), compared case-sensitively.
            mCurrentVehicle.setVisibility(patch.getVehicle().getVin().equals(Vehicle.getCurrentVehicle().getVin()) ? View.VISIBLE : View.GONE);
        }

        mPowerUtil.setText(mContext.getString(R.string.cmv_, patch.getVehicle().getPowerUnitNumber()));

        // Event type and code arrive as strings. Integer.parseInt throws NumberFormatException if
        // either is not a plain integer, which aborts the bind partway.
        int eventType = Integer.parseInt(patch.getEventType());
        int eventCode = Integer.parseInt(patch.getEventCode());

        Drawable background = Event.getEventColor(mContext, eventType);
        mLayoutStatus.setBackground(background);
        // Transactions pass null as the malfunction code, while setUnidentifiedEvent passes the
        // event's own code to the same description helper.
        mStatus.setText(Event.getEventTypeDescription(mContext, eventType, eventCode, null));
        mStatusIcon.setText(Event.getEventInitials(mContext, eventType, eventCode));

        // Miles and engine hours count as absent when null, empty or the literal text "null". An
        // absent value hides its view at the end, instead of showing a label with nothing after
        // it.
        String miles = "";
        if (patch.getVehicleMiles() != null && !patch.getVehicleMiles().isEmpty() && !patch.getVehicleMiles().equals("null")) {
            miles = patch.getVehicleMiles();
        }

        String engHours = "";
        if (patch.getEngineHours() != null && !patch.getEngineHours().isEmpty() && !patch.getEngineHours().equals("null")) {
            engHours = patch.getEngineHours();
        }

        // Duty status changes, intermediate logs and the PU/YM indication event use the
        // accumulated-miles and elapsed-hours labels, and every other type uses the total labels.
        // For example, a duty status change with miles "12.5" fills accumulated_vehicle_miles_
        // with 12.5.
        if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                eventType == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId() ||
                eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
            mOdometer.setText(mContext.getString(R.string.accumulated_vehicle_miles_, miles));
            mEngHours.setText(mContext.getString(R.string.elapsed_engine_hours_, engHours));
        } else {
            mOdometer.setText(mContext.getString(R.string.total_vehicle_miles_, miles));
            mEngHours.setText(mContext.getString(R.string.total_engine_hours_, engHours));
        }

        mOdometer.setVisibility(miles.isEmpty() ? View.GONE : View.VISIBLE);
        mEngHours.setVisibility(engHours.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the row from a raw unidentified event in the same steps as setTransaction, but reads
     * the VIN and power unit straight from the event rather than from a nested vehicle.
     */
    private void setUnidentifiedEvent(UnidentifiedEvent e) {
        // A recycled transaction row loses its red background.
        mLayout.setBackground(null);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getDateMillis(e.getDateTimeOccurrence()));
        long logTime = getDateMillis(e.getDateTimeOccurrence()) - Event.getTimezoneOffset(cal);

        String date = DateUtils.millisToDateString(logTime, "EEE',' MMM dd");
        mDayLog.setText(date);

        String location = (e.getAutomaticLocationDescription() != null && !e.getAutomaticLocationDescription().isEmpty()) ?
                e.getAutomaticLocationDescription() : "";

        if (location == null || location.isEmpty()) {
            location = mContext.getString(R.string.gps_location_not_found);
        }

        mLocation.setText(location);

        //Start
        String start = DateUtils.millisToDateString(logTime, "hh:mm a");
        mStart.setText(start);

        if (e.getVehicleVin() == null || e.getVehicleVin().isEmpty()) {
            mVin.setVisibility(View.GONE);
            mCurrentVehicle.setVisibility(View.GONE);
        } else {
            mVin.setVisibility(View.VISIBLE);
            mVin.setText(mContext.getString(R.string.vin_, e.getVehicleVin()));
            mCurrentVehicle.setVisibility(e.getVehicleVin().equals(Vehicle.getCurrentVehicle().getVin()) ? View.VISIBLE : View.GONE);
        }

        mPowerUtil.setText(mContext.getString(R.string.cmv_, e.getPowerUnitNumber()));

        int eventType = Integer.parseInt(e.getEventType());
        int eventCode = Integer.parseInt(e.getEventCode());

        Drawable background = Event.getEventColor(mContext, eventType);
        mLayoutStatus.setBackground(background);
        mStatus.setText(Event.getEventTypeDescription(mContext, eventType, eventCode, e.getMalfunctionCode()));
        mStatusIcon.setText(Event.getEventInitials(mContext, eventType, eventCode));

        String miles = "";
        if (e.getVehicleMiles() != null && !e.getVehicleMiles().isEmpty() && !e.getVehicleMiles().equals("null")) {
            miles = e.getVehicleMiles();
        }

        String engHours = "";
        if (e.getEngineHours() != null && !e.getEngineHours().isEmpty() && !e.getEngineHours().equals("null")) {
            engHours = e.getEngineHours();
        }

        if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                eventType == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId() ||
                eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
            mOdometer.setText(mContext.getString(R.string.accumulated_vehicle_miles_, miles));
            mEngHours.setText(mContext.getString(R.string.elapsed_engine_hours_, engHours));
        } else {
            mOdometer.setText(mContext.getString(R.string.total_vehicle_miles_, miles));
            mEngHours.setText(mContext.getString(R.string.total_engine_hours_, engHours));
        }

        mOdometer.setVisibility(miles.isEmpty() ? View.GONE : View.VISIBLE);
        mEngHours.setVisibility(engHours.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Parses a local timestamp shaped yyyy-MM-ddTHH:mm:ss, with no zone or fractional seconds.
     */
    private long getDateMillis(String dateTime) {
        return DateUtils.stringDate2Millis(dateTime, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Receives the row position, the raw LineItem object and the option string chosen by the user.
     */
    public interface OnItemClickListener {

        void onItemClick(int position, Object object, String optionClicked);
    }

    /**
     * Returns the first patch in list order whose type mnemonic is UNIDENTIFIED_LOG_PATCH_NEW, or
     * null when the list is empty or nothing matches.
     */
    private Patch getIndentfiedLogPatchNew(List<Patch> patches) {
        for (int i = 0; i < patches.size(); i++) {
            Patch patch = patches.get(i);
            if (patch.getType().getMnemonic().equals("UNIDENTIFIED_LOG_PATCH_NEW")) {
                return patch;
            }
        }

        return null;
    }
}
