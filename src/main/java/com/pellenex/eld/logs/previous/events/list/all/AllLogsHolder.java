/*
 * Binds one event to an item_log_day row. The row shows the local time, a location with fallbacks,
 * origin and record status, the type description with its colour and initials, miles and engine
 * hours, and notes. Certification records also get a timezone offset and a certified date. Only
 * the edit icon can be clicked: it shows just for duty-status events that are active or whose
 * change was rejected, and it forwards the event to the listener's onEditEvent.
 */
package com.pellenex.eld.logs.previous.events.list.all;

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

public class AllLogsHolder extends RecyclerView.ViewHolder {

    Context mContext;

    View                    mViewLine;
    TextView                mStatusIcon;
    RelativeLayout          mLayoutStatus;
    TextView                mDayLog;
    TextView                mLocationName;
    TextView                mEventType;
    TextView                mOdometer;
    TextView                mEngHours;
    TextView                mOrigin;
    TextView                mRecordStatus;
    TextView                mTimezoneOffset;
    TextView                mCertifiedDate;
    TextView                mNotes;

    ImageView               mEditStatus;
    ImageView               mTransferDriver;

    AllLogsAdapter.OnAllLogsClickListener mListener;

    /**
     * All subviews are looked up once here, and bindItem reuses them each time the holder is
     * recycled.
     */
    public AllLogsHolder(Context context, View view, AllLogsAdapter.OnAllLogsClickListener listener) {
        super(view);
        mContext = context;
        mViewLine = itemView.findViewById(R.id.line1);
        mListener = listener;

        mStatusIcon = (TextView) itemView.findViewById(R.id.status_icon);
        mLayoutStatus = (RelativeLayout) itemView.findViewById(R.id.layout_status);
        mDayLog = (TextView) itemView.findViewById(R.id.day_log);
        mLocationName = (TextView) itemView.findViewById(R.id.start);
        mOdometer = (TextView) itemView.findViewById(R.id.odometer);
        mEngHours = (TextView) itemView.findViewById(R.id.eng_hours);
        mEventType = (TextView) itemView.findViewById(R.id.status);
        mOrigin = (TextView) itemView.findViewById(R.id.origin);
        mRecordStatus = (TextView) itemView.findViewById(R.id.record_status);
        mTimezoneOffset = (TextView) itemView.findViewById(R.id.timezone);
        mCertifiedDate = (TextView) itemView.findViewById(R.id.certified_date);
        mNotes = (TextView) itemView.findViewById(R.id.notes);
        mEditStatus = (ImageView) itemView.findViewById(R.id.edit_status);
        mTransferDriver = (ImageView) itemView.findViewById(R.id.transfer_driver);
    }

    public void bindItem(int position, LineItem item) {
        final Event event = (Event) item.object;
        // Cuts the occurrence string at its last '-', which drops a trailing offset, and parses
        // the rest in the yyyy-MM-dd'T'HH:mm:ss pattern. The string must contain a '-', or
        // substring throws.
        long mEventMillis = DateUtils.stringDate2Millis(event.getDateTimeOccurrence().substring(0, event.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mEventMillis);
        long eventTimezoneOffset = Event.getTimezoneOffset(calendar);
        // Subtracts Event.getTimezoneOffset for that instant. For example, an offset of 3,600,000
        // ms turns a parsed 08:30 into 07:30, which "hh:mm a" shows as 07:30 AM.
        long mEventMillisWithOffset = mEventMillis - eventTimezoneOffset;
        String eventTime = DateUtils.millisToDateString(mEventMillisWithOffset, "hh:mm a");
        mDayLog.setText(eventTime);

        // Record status, code and type must be numeric strings, or parseInt throws.
        int recordStatus = Integer.parseInt(event.getRecordStatus());
        int eventCode = Integer.parseInt(event.getEventCode());
        int eventType = Integer.parseInt(event.getEventType());
        EventType type = EventType.getById(eventType);

        String driverLocation;
        // Uses the driver-entered description first, then the automatic one, then the
        // GPS-not-found string if both are null or empty.
        if (event.getDriversLocationDescription() != null && !event.getDriversLocationDescription().isEmpty()) {
            driverLocation = event.getDriversLocationDescription();
        } else {
            driverLocation = event.getAutomaticLocationDescription();
        }

        if (driverLocation == null || driverLocation.isEmpty()) {
            driverLocation = mContext.getString(R.string.gps_location_not_found);
        }

        mLocationName.setText(driverLocation);

        // An origin id that getById does not know gives null, and the origin line is then left
        // blank.
        EventRecordOrigin origin = EventRecordOrigin.getById(Integer.parseInt(event.getRecordOrigin()));
        String recordOrigin = "";
        if (origin != null ) {
            recordOrigin = mContext.getString(origin.getResName());
        }
        mOrigin.setText(recordOrigin);

        // Any status other than active is shown with the inactive label.
        String rStatus = mContext.getString(recordStatus == EventRecordStatus.EVENT_RECORD_ACTIVE.getId() ? R.string.event_record_active : R.string.event_record_inactive);
        mRecordStatus.setText(mContext.getString(R.string.record_status, rStatus));

        // Reset on every bind, because a recycled holder may still show the certification fields
        // from an earlier row.
        mTimezoneOffset.setVisibility(View.GONE);
        mCertifiedDate.setVisibility(View.GONE);
        // type must not be null, or equals throws here. The icon is visible only for duty-status
        // changes with an active or change-rejected record status.
        mEditStatus.setVisibility(type.equals(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS)
                && (recordStatus == EventRecordStatus.EVENT_RECORD_ACTIVE.getId()
                || recordStatus == EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REJECTED.getId()) ? View.VISIBLE : View.GONE);

        // Certification records are the only ones that show the UTC offset and, when one is set,
        // the certified date.
        if (eventType == EventType.EVENT_TYPE_DRIVER_CERTIFICATION_RECORD.getId()) {
            mTimezoneOffset.setText(mContext.getString(R.string.timezone_offset_from_utc, event.getTimeZoneOffsetFromUTC()));
            mTimezoneOffset.setVisibility(View.VISIBLE);

            if (event.getCertifiedDate() != null) {
                Calendar cal = Event.eventDateToCalendar(event.getCertifiedDate());
                String dateCertified = DateUtils.millisToDateString(cal.getTimeInMillis(), "EEE',' MMMM dd");
                mCertifiedDate.setText(mContext.getString(R.string.certified_date, dateCertified));
                mCertifiedDate.setVisibility(View.VISIBLE);
            } else {
                mCertifiedDate.setVisibility(View.GONE);
            }
        }

        mEventType.setText(Event.getEventTypeDescription(mContext, eventType, eventCode, event.getMalfunctionCode()));
        mLayoutStatus.setBackground(Event.getEventColor(mContext, eventType));
        mStatusIcon.setText(Event.getEventInitials(mContext, eventType, eventCode));

        // A null, empty or literal "null" value counts as missing. The field is then set to an
        // empty label and hidden below.
        String totalMiles = event.getVehicleMiles() == null || event.getVehicleMiles().isEmpty() || event.getVehicleMiles().equals("null") ? "" : event.getVehicleMiles();
        String totalEngineHours = event.getEngineHours() == null || event.getEngineHours().isEmpty() || event.getEngineHours().equals("null") ? "" : event.getEngineHours();

        // Duty-status, intermediate-log and PU/YM indication events use the accumulated-miles and
        // elapsed-hours labels. All other types use the total labels.
        if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()
                || eventType == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId()
                || eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
            mOdometer.setText(mContext.getString(R.string.accumulated_vehicle_miles_, totalMiles));
            mEngHours.setText(mContext.getString(R.string.elapsed_engine_hours_, totalEngineHours));
        } else {
            mOdometer.setText(mContext.getString(R.string.total_vehicle_miles_, totalMiles));
            mEngHours.setText(mContext.getString(R.string.total_engine_hours_, totalEngineHours));
        }
        mOdometer.setVisibility(totalMiles.isEmpty() ? View.GONE : View.VISIBLE);
        mEngHours.setVisibility(totalEngineHours.isEmpty() ? View.GONE : View.VISIBLE);

        if (event.getCommentAnnotation() != null && !event.getCommentAnnotation().isEmpty()) {
            mNotes.setText(mContext.getString(R.string.notes_, event.getCommentAnnotation()));
            mNotes.setVisibility(View.VISIBLE);
        } else {
            mNotes.setVisibility(View.GONE);
        }

        // The divider and the transfer icon are always hidden, so the transfer listener below
        // cannot be reached through a tap.
        mViewLine.setVisibility(View.GONE);
        mTransferDriver.setVisibility(View.GONE);

        // Click listeners are set again on every bind so that each one captures the event now in
        // this row, not a row the holder showed before recycling.
        mEditStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onEditEvent(event);
                }
            }
        });

        mTransferDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onTransferEvent(event);
                }
            }
        });
    }
}
