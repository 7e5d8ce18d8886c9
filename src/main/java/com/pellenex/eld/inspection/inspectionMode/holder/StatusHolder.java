/*
 * Fills one RecyclerView row with the details of a single log event for inspection mode. bindItem
 * checks the runtime type of the LineItem's object and hands it to one of two setEvent overloads,
 * which differ only in how the location is chosen. Each overload parses the event's timestamp,
 * type, code and origin from strings, writes them to the TextViews looked up once in the
 * constructor, and picks the odometer and engine-hour labels from the event type. The odometer
 * value and its unit label both depend on the HOS rule read from GeneralPrefManager on every bind.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.HosRule;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StatusHolder extends RecyclerView.ViewHolder {

    /**
     * Used only to resolve string resources while binding.
     */
    Context mContext;
    OnItemClickListener mListener;
    View mContainer;

    TextView mTime, mStatus, mLocation, mOdomenterLabel, mOdomenter, mEngHoursLabel, mEngHours, mOrigin, mNotes;

    // Constructor
    public StatusHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        mContext = context;
        mContainer = itemView;
        mListener = listener;

        // Views are looked up once per holder so each bind only sets text; every id must exist in
        // the row layout, or the field stays null and the first setText on it fails.
        mTime = (TextView) itemView.findViewById(R.id.time);
        mStatus = (TextView) itemView.findViewById(R.id.status);
        mLocation = (TextView) itemView.findViewById(R.id.location);
        mOdomenterLabel = (TextView) itemView.findViewById(R.id.odometer_label);
        mOdomenter = (TextView) itemView.findViewById(R.id.odometer);
        mEngHoursLabel = (TextView) itemView.findViewById(R.id.eng_hours_label);
        mEngHours = (TextView) itemView.findViewById(R.id.eng_hours);
        mOrigin = (TextView) itemView.findViewById(R.id.origin);
        mNotes = (TextView) itemView.findViewById(R.id.notes);
    }

    /**
     * The index is not used. Any object that is not an Event is cast to UnidentifiedEvent, so
     * item.object must be one of those two types or the cast throws ClassCastException.
     */
    public void bindItem(int index, LineItem item) {
        if (item.object instanceof Event) {
            setEvent((Event) item.object);
        } else {
            setEvent((UnidentifiedEvent) item.object);
        }
    }


    /**
     * Shows only the automatically recorded location, since this path never reads a driver-entered
     * one; a null or empty description becomes the not-found text.
     */
    public void setEvent(UnidentifiedEvent event) {
        /* Event time */
        long millis2 = DateUtils.stringDate2Millis(event.getDateTimeOccurrence(), "yyyy-MM-dd'T'HH:mm:ss");

        // The calendar is set to the parsed instant so the offset helper works from that date;
        // subtracting the offset shifts the time, so an offset of -18,000,000 ms moves the instant
        // five hours forward before it is formatted.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis2);
        millis2 -= Event.getTimezoneOffset(cal);

        // Only the time of day is shown; the date part is dropped.
        String sTime = DateUtils.millisToDateString(millis2, "HH:mm:ss");

        mTime.setText(sTime);

        /* Event status */
        int eventType = Integer.parseInt(event.getEventType());
        int eventCode = Integer.parseInt(event.getEventCode());

        // Type and code come from strings through Integer.parseInt, so a null or non-numeric value
        // throws NumberFormatException before the status text is set.
        String sStatus = Event.getEventTypeDescription(mContext, eventType, eventCode, event.getMalfunctionCode());
        mStatus.setText(sStatus);

        /* Event Location */
        String location = event.getAutomaticLocationDescription();
        // An empty description becomes an empty string here and is then replaced by the not-found
        // message, so the row never shows a blank location.
        String sLocation = location != null && !event.getAutomaticLocationDescription().isEmpty()
            ? event.getAutomaticLocationDescription()
            : "";

        if (sLocation == null || sLocation.isEmpty())
            sLocation = mContext.getString(R.string.gps_location_not_found);

        mLocation.setText(sLocation);

        /* Event Odometer */
        setOdometer(event.getVehicleMiles());

        /* Event engine hours */
        String sEngineHours = event.getEngineHours() != null && !event.getEngineHours().isEmpty() ? event.getEngineHours() : "";
        mEngHours.setText(sEngineHours);

        //event annotation
        String sAnnotation =  event.getCommentAnnotation() != null && !event.getCommentAnnotation().isEmpty() ? event.getCommentAnnotation() : "";
        mNotes.setText(sAnnotation);


        // The three event types tested here get the accumulated and elapsed labels; every other
        // type gets the total labels, with miles or kilometres picked from the HOS rule's unit.
        if (Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()
            || Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId()
            || Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
            mOdomenterLabel.setText(mContext.getString(R.string.accumulated_vehicle_miles));
            mEngHoursLabel.setText(mContext.getString(R.string.elapsed_engine_hours));

        } else {
            mOdomenterLabel.setText(getHosRule().isImperialUnit() ? mContext.getString(R.string.total_vehicle_miles) : mContext.getString(R.string.total_vehicle_km));
            mEngHoursLabel.setText(mContext.getString(R.string.total_engine_hours));
        }

        // Show the record origin description.
        EventRecordOrigin origin = EventRecordOrigin.getById(Integer.parseInt(event.getRecordOrigin()));
        // When getById yields null, the origin text is left empty; a non-numeric origin id still
        // throws in parseInt first.
        String sOrigin = origin != null ? mContext.getString(origin.getResName()) : "";
        mOrigin.setText(sOrigin);

    }

    /**
     * Prefers the location the driver entered and falls back to the automatic one; for example, a
     * blank driver location with automatic text present shows the automatic text, and both blank
     * shows the not-found message.
     */
    public void setEvent(Event event) {
        /* Event time */
        long millis2 = DateUtils.stringDate2Millis(event.getDateTimeOccurrence(), "yyyy-MM-dd'T'HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis2);
        millis2 -= Event.getTimezoneOffset(cal);

        String sTime = DateUtils.millisToDateString(millis2, "HH:mm:ss");

        mTime.setText(sTime);

        /* Event status */
        int eventType = Integer.parseInt(event.getEventType());
        int eventCode = Integer.parseInt(event.getEventCode());

        String sStatus = Event.getEventTypeDescription(mContext, eventType, eventCode, event.getMalfunctionCode());
        mStatus.setText(sStatus);

        /* Event Location */
        String location = event.getDriversLocationDescription() != null && !event.getDriversLocationDescription().isEmpty()
            ? event.getDriversLocationDescription()
            : event.getAutomaticLocationDescription();

        if (location == null || location.isEmpty())
            location = mContext.getString(R.string.gps_location_not_found);

        mLocation.setText(location);

        /* Event Odometer */
        setOdometer(event.getVehicleMiles());

        /* Event engine hours */
        String sEngineHours = event.getEngineHours() != null && !event.getEngineHours().isEmpty() ? event.getEngineHours() : "";
        mEngHours.setText(sEngineHours);

        String sAnnotation =  event.getCommentAnnotation() != null && !event.getCommentAnnotation().isEmpty() ? event.getCommentAnnotation() : "";
        mNotes.setText(sAnnotation);


        if (Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()
            || Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId()
            || Integer.parseInt(event.getEventType()) == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
            mOdomenterLabel.setText(mContext.getString(R.string.accumulated_vehicle_miles));
            mEngHoursLabel.setText(mContext.getString(R.string.elapsed_engine_hours));

        } else {
            mOdomenterLabel.setText(getHosRule().isImperialUnit() ? mContext.getString(R.string.total_vehicle_miles) : mContext.getString(R.string.total_vehicle_km));
            mEngHoursLabel.setText(mContext.getString(R.string.total_engine_hours));
        }

        // Show the record origin description.
        EventRecordOrigin origin = EventRecordOrigin.getById(Integer.parseInt(event.getRecordOrigin()));
        String sOrigin = origin != null ? mContext.getString(origin.getResName()) : "";
        mOrigin.setText(sOrigin);

    }

    /**
     * Set the odometer field
     */
    private void setOdometer(String miles) {
        // A missing or empty value clears the field instead of being parsed.
        if (miles == null || miles.isEmpty()) {
            mOdomenter.setText("");

        } else {
            HosRule hosRule = getHosRule();

            // The stored value is read as miles and converted with mile2Km when the HOS rule is
            // not imperial, so the number matches the km label chosen in the total-label branch;
            // Float.parseFloat throws on a non-numeric string.
            float mileage = Float.parseFloat(miles);
            if (!hosRule.isImperialUnit()) mileage = UnitHelper.mile2Km(mileage);

            DecimalFormat df = UnitHelper.getDecimalFormat(hosRule, "#,###,###,###.##");
            mOdomenter.setText(df.format(mileage));
        }
    }

    /**
     * Read from the preference singleton on each call, so a unit change takes effect on the next
     * bind.
     */
    private HosRule getHosRule() {
        return GeneralPrefManager.getInstance().getHosRule();
    }

}
