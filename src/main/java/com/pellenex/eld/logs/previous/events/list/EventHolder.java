/*
 * Fills one event row of a list from an Event held in a LineItem. The constructor looks up every
 * child view once, and bindItem rewrites them each time the row is bound, so values from the
 * previous event are replaced when the holder is recycled. Time, location, odometer, engine hours,
 * type, origin and record status are formatted from the event's string fields, several of which
 * are parsed as integers. Taps on the edit and transfer icons go to the adapter's
 * OnLogDayClickListener with the bound event.
 */
package com.pellenex.eld.logs.previous.events.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.enums.EventType;

import java.util.Calendar;

public class EventHolder extends RecyclerView.ViewHolder {

    TextView mDayLog;
    TextView mLocationName;
    TextView mOdometer;
    TextView mEngHours;
    TextView mStatusIcon;
    TextView mType;
    TextView mOrigin;
    TextView mRecordStatus;
    TextView mNotes;
    RelativeLayout mLayoutStatus;
    ImageView mEditStatus;
    ImageView mTransferDriver;


    Context mContext;
    View mViewLine;

    /**
     * May be null; both click handlers check it before forwarding, so a row without a listener
     * ignores taps.
     */
    ListEventAdapter.OnLogDayClickListener mListener;

    public EventHolder(Context context, View itemView, ListEventAdapter.OnLogDayClickListener listener) {
        super(itemView);
        mContext = context;
        mViewLine = itemView.findViewById(R.id.line1);
        mListener = listener;

        mStatusIcon = (TextView) itemView.findViewById(R.id.status_icon);
        mLayoutStatus = (RelativeLayout) itemView.findViewById(R.id.layout_status);
        mDayLog = (TextView) itemView.findViewById(R.id.day_log);
        mLocationName = (TextView) itemView.findViewById(R.id.start);
        mOdometer = (TextView) itemView.findViewById(R.id.odometer);
        mEngHours = (TextView) itemView.findViewById(R.id.eng_hours);
        mType = (TextView) itemView.findViewById(R.id.status);
        mOrigin = (TextView) itemView.findViewById(R.id.origin);
        mNotes = (TextView) itemView.findViewById(R.id.notes);
        mRecordStatus = (TextView) itemView.findViewById(R.id.record_status);
        mEditStatus = (ImageView) itemView.findViewById(R.id.edit_status);
        mTransferDriver = (ImageView) itemView.findViewById(R.id.transfer_driver);
    }

    public void bindItem(int position, LineItem itemList) {

        String location = "";

        // The LineItem's object must be an Event, otherwise this cast throws ClassCastException.
        final Event event = (Event) itemList.object;
        String datetime = event.getDateTimeOccurrence();
        // Keeps everything before the last '-', dropping a trailing offset so the text matches the
        // pattern parsed below; for example "...T14:05:00-05:00" becomes "...T14:05:00".
        datetime = datetime.substring(0, event.getDateTimeOccurrence().lastIndexOf("-"));

        long millis = DateUtils.stringDate2Millis(datetime, "yyyy-MM-dd'T'HH:mm:ss");
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(millis);
        // The offset returned for this instant is subtracted before formatting, so the shown
        // 12-hour time, such as "02:05 PM", is the parsed time shifted by that amount.
        long tz = Event.getTimezoneOffset(mCal);
        datetime = DateUtils.millisToDateString(millis - tz, "hh:mm a");

        mDayLog.setText(datetime);

        // Falls back from the driver's description to the automatic one, and then to a not-found
        // string, treating null and empty alike.
        location = event.getDriversLocationDescription();
        if (location == null || location.isEmpty())
            location = event.getAutomaticLocationDescription();
        if (location == null || location.isEmpty())
            location = mContext.getString(R.string.gps_location_not_found);
        mLocationName.setText(location);

        mOdometer.setText(mContext.getString(R.string.accumulated_vehicle_miles_, event.getVehicleMiles()));
        mOdometer.setVisibility((event.getVehicleMiles() == null || event.getVehicleMiles().equals("null")) ? View.GONE : View.VISIBLE);
        mEngHours.setText(mContext.getString(R.string.elapsed_engine_hours_, event.getEngineHours()));
        mEngHours.setVisibility((event.getEngineHours() == null || event.getEngineHours().equals("null") || event.getEngineHours().isEmpty()) ? View.GONE : View.VISIBLE);

        String eventType = "";
        // These fields must be numeric strings; parseInt throws NumberFormatException on null or
        // other text, which fails the whole bind.
        int eventid = Integer.parseInt(event.getEventType());
        int eventCode = Integer.parseInt(event.getEventCode());
        int recordStatus = Integer.parseInt(event.getRecordStatus());

        EventType type = EventType.getById(eventid);
        if (type != null)
            eventType = mContext.getString(type.getResName());
        mType.setText(eventType);

        EventRecordOrigin origin = EventRecordOrigin.getById(Integer.parseInt(event.getRecordOrigin()));
        String eventOrigin = "";
        if (origin != null)
            eventOrigin = mContext.getString(origin.getResName());
        mOrigin.setText(eventOrigin);

        // Only the active id reads as active; every other status value, including unknown ones, is
        // shown as inactive.
        String status = mContext.getString((recordStatus == EventRecordStatus.EVENT_RECORD_ACTIVE.getId()) ? R.string.event_record_active : R.string.event_record_inactive);
        mRecordStatus.setText(mContext.getString(R.string.record_status, status));

        // The edit icon appears only for change-in-duty-status events.
        mEditStatus.setVisibility((eventid == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()) ? View.VISIBLE : View.GONE);


        mLayoutStatus.setBackground(Event.getEventColor(mContext, eventid));
        // Overrides the plain type name set above with a description built from type, code and
        // malfunction code.
        mType.setText(Event.getEventTypeDescription(mContext, eventid, eventCode, event.getMalfunctionCode()));
        mStatusIcon.setText(Event.getEventInitials(mContext, eventid, eventCode));


        // Null, empty and the literal text "null" are all normalised to "", which the visibility
        // calls below use to hide the field.
        String vehicleMiles = (event.getVehicleMiles() != null && !event.getVehicleMiles().isEmpty() && !event.getVehicleMiles().equals("null")) ? event.getVehicleMiles() : "";
        String elapsedEngineHours = (event.getEngineHours() != null && !event.getEngineHours().isEmpty() && !event.getEngineHours().equals("null")) ? event.getEngineHours() : "";

        // These three event types label the values as accumulated miles and elapsed hours; every
        // other type labels them as totals.
        if (eventid == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                eventid == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId() ||
                eventid == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {

            mOdometer.setText(mContext.getString(R.string.accumulated_vehicle_miles_, vehicleMiles));
            mEngHours.setText(mContext.getString(R.string.elapsed_engine_hours_, elapsedEngineHours));

        } else {
            mOdometer.setText(mContext.getString(R.string.total_vehicle_miles_, vehicleMiles));
            mEngHours.setText(mContext.getString(R.string.total_engine_hours_, elapsedEngineHours));


        }
        mOdometer.setVisibility(vehicleMiles.isEmpty() ? View.GONE : View.VISIBLE);
        mEngHours.setVisibility(elapsedEngineHours.isEmpty() ? View.GONE : View.VISIBLE);

        if (event.getCommentAnnotation() != null && !event.getCommentAnnotation().isEmpty()) {
            mNotes.setText(mContext.getString(R.string.notes_, event.getCommentAnnotation()));
            mNotes.setVisibility(View.VISIBLE);
        } else {
            mNotes.setVisibility(View.GONE);
        }

        // The separator line is hidden on every row.
        mViewLine.setVisibility(View.GONE);
        // The transfer icon shows only when a co-driver id is present and the event is not of the
        // EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM type.
        mTransferDriver.setVisibility((event.getCoDriverId() == null ||
                eventid == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId())
                ? View.GONE : View.VISIBLE);

        // Listeners are set anew on each bind so a recycled holder reports the event it currently
        // shows, captured in the final local.
        mEditStatus.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEditEvent(event);
            }
        });

        mTransferDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTransferEvent(event);
            }
        });
    }
}
