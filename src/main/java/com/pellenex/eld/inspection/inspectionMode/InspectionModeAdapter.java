/*
 * Builds the rows of a roadside inspection screen for one driver and one day. The rows are a
 * header, an hours-of-service chart, one status row per event with its computed duration, an
 * optional block of unidentified events, a signature row and an end button. setupItems is the
 * entry point: it reads the day's events, the static unidentified map on InspectionModeActivity,
 * the primary user, preferences and TruckData, then rebuilds mListItems in that fixed order. The
 * type stored in each LineItem is returned by getItemViewType, picks the holder in
 * onCreateViewHolder and the cast in onBindViewHolder, so all three must stay in step. Header
 * values live in driverLog and are handed over at bind time.
 */
package com.pellenex.eld.inspection.inspectionMode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.inspection.inspectionMode.holder.ButtonHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.DriverSignatureHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.HosChartHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.InspectionHeaderHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.RecapHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.StatusHolder;
import com.pellenex.eld.inspection.inspectionMode.holder.UnidentifiedSectionHolder;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.simple.SimpleUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class InspectionModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //types
    public static final int TYPE_DRIVER_LOG = 0; // header info
    /**
     * These values serve as RecyclerView view types through getItemViewType and are matched in
     * both switches; the fragment's onItemClick compares LineItem.type against TYPE_BUTTON.
     */
    public static final int TYPE_HOS = 1; //Chart Hour of service
    public static final int TYPE_RECAP = 2; //Recap
    public static final int TYPE_STATUS = 3; //Log Info
    public static final int TYPE_SIGNATURE = 4; //Driver signature
    public static final int TYPE_BUTTON = 5; //End inspection button
    public static final int TYPE_SECTION_UNIDENTIFIED = 6; //Unidentified section title
    /**
     * Status and unidentified types share StatusHolder and one layout; setupItems adds
     * unidentified events as TYPE_STATUS, so they render as ordinary status rows.
     */
    public static final int TYPE_UNIDENTIFIED = 7; //Unidentified log info

    /**
     * Rebuilt on every setupItems call and passed to InspectionHeaderHolder at bind time; the
     * header's LineItem carries only a placeholder string.
     */
    private InspectionHeaderHolder.DriverLog driverLog;
    private final Context mContext;
    /**
     * Rows in display order, cleared and refilled by setupItems; position indexes map straight
     * into this list.
     */
    private ArrayList<LineItem> mListItems;
    /**
     * The same listener is given to every holder created here.
     */
    OnItemClickListener mListener;

    private StringBuilder carrierStringBuilder;
    private StringBuilder coDriverNameStringBuilder;
    private StringBuilder vehicleStringBuilder;
    private StringBuilder shippingStringBuilder;
    private StringBuilder usDotStringBuilder;

    long mDriverId;
    /**
     * The log day in millis; it yields the MMddyy key, the header's display date, and the date
     * used for the end-of-day bound in getDuration.
     */
    private long mDate;
    /**
     * Set by setupItems for the day's MMddyy key and handed, with mDriverId, to the HOS chart
     * holder.
     */
    long mAccumulatedVehicleMiles;

    /**
     * Calls setupItems at once, so items must be non-null; the fragment passes an empty list here
     * and supplies the day's events later from onResume.
     */
    public InspectionModeAdapter(Context context, List<Event> items, long driverId, long mDate, OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mListItems = new ArrayList<>();
        this.mDate = mDate;
        this.mDriverId = driverId;
        setupItems(items);
    }

    /**
     * Rebuilds every row for mDate and refreshes the whole list. It reverses the events argument
     * in place, so the caller's list changes too; the fragment refetches its list before every
     * call, which keeps repeated calls from flipping the order back.
     */
    public void setupItems(List<Event> events) {
        mListItems.clear();

        List<LineItem> lineItemList = new ArrayList<>();

        // accumulatedDate is the key for the unidentified map and the accumulated-miles query, and
        // is the payload of the HOS and section rows; tableDate is display text with the weekday
        // name, a comma, the month name and the day number.
        String accumulatedDate = DateUtils.millisToDateString(mDate, "MMddyy");
        String tableDate = DateUtils.millisToDateString(mDate, "EEEE',' MMMM dd");
        mAccumulatedVehicleMiles = Event.calculateAccumulatedVehicleMilesForDate(accumulatedDate, mDriverId);

        // A primary user must exist; its exemption flag for the current account fills the header's
        // motion exception field.
        User user = User.getPrimaryUser();

        // Falls back to an empty string when no last login is stored; the value is used only by
        // the diagnostic check.
        String lastLogin = GeneralPrefManager.getDefault(mContext).getString("key_last_login").getOr("");

        boolean hasUnidentified;

        // This check and the fragment's jump control both read the static map on
        // InspectionModeActivity, so it has to be filled before this runs; a key with an empty
        // list counts as no unidentified events.
        if(InspectionModeActivity.mMapUnidentified.containsKey(accumulatedDate)
                && !InspectionModeActivity.mMapUnidentified.get(accumulatedDate).isEmpty())
            hasUnidentified = true;
        else hasUnidentified = false;

        boolean motionException = user.isExemptionEnable(Account.getCurrentAccountId());

        boolean hasMalfunction = Event.hasMalfunction();

        boolean hasDataDiagnostic = Event.hasDiagnostic(lastLogin);

        //reverse event order
        Collections.reverse(events);

        // getDuration measures each event up to the element after it, so after the reversal the
        // events must run from earliest to latest; the last one is measured to the end of the day.
        // The duration is stored on the Event object itself.
        for(int i = 0; i < events.size(); i++){
            Event event = events.get(i);
            event.setDuration(getDuration(i, events));
            lineItemList.add(new LineItem(event, false, 0, TYPE_STATUS));
        }

        // Odometer and engine hours come from the latest telemetry snapshot, not from the chosen
        // day's events, and feed only the header.
        String odometer = TruckData.getInstance().getLastTotalVehicleMiles();
        String engineHours = TruckData.getInstance().getLastTotalEngineHours();

        Timber.d("Preparing events: odometer " + odometer + " / engineHours " + engineHours);

        // Fixed order: header, chart, the day's status rows, optional unidentified block,
        // signature, button; the header is always at position 0 and the chart at 1.
        mListItems.add(new LineItem("info", false, 0, TYPE_DRIVER_LOG));
        mListItems.add(new LineItem(accumulatedDate, false, 0, TYPE_HOS));
        mListItems.addAll(lineItemList);

        // The section row exists only when there are unidentified events, so
        // getUnidentifiedSectionPosition returns -1 otherwise; these rows get no duration.
        if(hasUnidentified) {
            mListItems.add(new LineItem(accumulatedDate, false, 0, TYPE_SECTION_UNIDENTIFIED));
            for (UnidentifiedEvent unidentifiedEvent : InspectionModeActivity.mMapUnidentified.get(accumulatedDate)) {
                mListItems.add(new LineItem(unidentifiedEvent, false, 0, TYPE_STATUS));
            }
        }
        // Signature and button rows carry a null payload.
        mListItems.add(new LineItem(null, false, 0, TYPE_SIGNATURE));
        mListItems.add(new LineItem(null, false, 0, TYPE_BUTTON));

        // Built after the rows but before notifyDataSetChanged, so the rebind of row 0 sees this
        // call's header values.
        driverLog = new InspectionHeaderHolder.DriverLog(tableDate, accumulatedDate, odometer, engineHours, hasUnidentified, motionException, hasDataDiagnostic, hasMalfunction);
        notifyDataSetChanged();
    }

    /**
     * Each layout is inflated with the parent's context, but the holder receives mContext and the
     * shared listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_DRIVER_LOG:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_drivers_log, parent, false);
                return new InspectionHeaderHolder(mContext, headerView, mListener);

            case TYPE_HOS:
                View hosView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_hos, parent, false);
                return new HosChartHolder(mContext, hosView, mListener);

            case TYPE_RECAP:
                View recapView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_recap, parent, false);
                return new RecapHolder(mContext, recapView, mListener);

            case TYPE_SECTION_UNIDENTIFIED:
                View unidentifiedSectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_unidentified_logs_header, parent, false);
                return new UnidentifiedSectionHolder(mContext, unidentifiedSectionView, mListener);

            case TYPE_STATUS:
            case TYPE_UNIDENTIFIED:
                View statusView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_status, parent, false);
                return new StatusHolder(mContext, statusView, mListener);

            case TYPE_SIGNATURE:
                View signatureView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_drivers_signature, parent, false);
                return new DriverSignatureHolder(mContext, signatureView, mListener);

            case TYPE_BUTTON:
                View buttonView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inspection_button, parent, false);
                return new ButtonHolder(mContext, buttonView, mListener);

        }
        return null;
    }

    /**
     * The casts hold because RecyclerView creates each holder from getItemViewType at the same
     * position; only the header and chart get extra data from adapter fields.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem item = mListItems.get(position);

        switch (item.type) {
            case TYPE_DRIVER_LOG:
                ((InspectionHeaderHolder)holder).bindItem(position, item, driverLog);
                break;

            case TYPE_HOS:
                ((HosChartHolder)holder).bindItem(position, item, mDriverId, mAccumulatedVehicleMiles);
                break;

            case TYPE_RECAP:
                ((RecapHolder)holder).bindItem(position, item);
                break;

            case TYPE_SECTION_UNIDENTIFIED:
                ((UnidentifiedSectionHolder)holder).bindItem(position, item);
                break;

            case TYPE_STATUS:
            case TYPE_UNIDENTIFIED:
                ((StatusHolder)holder).bindItem(position, item);
                break;

            case TYPE_SIGNATURE:
                ((DriverSignatureHolder)holder).bindItem(position, item);
                break;

            case TYPE_BUTTON:
                ((ButtonHolder)holder).bindItem(position, item);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    private void setStringBuilder(Event dataEvent){
        User coDriver = null;
        SimpleUser simpleCoDriver = null;
        if(dataEvent.getCoDriverId() != null) {
            simpleCoDriver = SimpleUser.getByDriverId(dataEvent.getCoDriverId());
            coDriver = User.getByDriverId(dataEvent.getCoDriverId());
        }
        Account account = Account.getAccountById(dataEvent.getAccountId());

        if (account.getName() != null && !carrierStringBuilder.toString().contains(account.getName())) {
            setComma(coDriverNameStringBuilder);
            carrierStringBuilder.append(account.getName());
        }

        if (simpleCoDriver != null && !simpleCoDriver.getLogin().equals("") && !coDriverNameStringBuilder.toString().contains(simpleCoDriver.getLogin())) {
            setComma(coDriverNameStringBuilder);
            coDriverNameStringBuilder.append(simpleCoDriver.getLogin());

        } else if (coDriver != null && !coDriver.getLogin().equals("") && !coDriverNameStringBuilder.toString().contains(coDriver.getLogin())) {
            setComma(coDriverNameStringBuilder);
            coDriverNameStringBuilder.append(coDriver.getLogin());

        } else {
            coDriverNameStringBuilder.append("");
        }

        if (dataEvent.getVehicleVin() != null && !dataEvent.getVehicleVin().equals("") && !vehicleStringBuilder.toString().contains(dataEvent.getVehicleVin())) {
            setComma(vehicleStringBuilder);
            vehicleStringBuilder.append(dataEvent.getVehicleVin());
        }
        if (dataEvent.getShippingDocument() != null && !dataEvent.getShippingDocument().equals("") && !shippingStringBuilder.toString().contains(dataEvent.getShippingDocument())) {
            setComma(shippingStringBuilder);
            shippingStringBuilder.append(dataEvent.getShippingDocument());
        }
        if (!usDotStringBuilder.toString().contains(String.valueOf(dataEvent.getMotorCarrier()))) {
            setComma(usDotStringBuilder);
            usDotStringBuilder.append(String.valueOf(dataEvent.getMotorCarrier()));
        }
    }

    /**
     * Linear scan for the first section row; returns -1 when the day has none. The fragment uses
     * the result to scroll.
     */
    public int getUnidentifiedSectionPosition(){
        for(int i = 0; i < mListItems.size(); i++){
            if(mListItems.get(i).type == TYPE_SECTION_UNIDENTIFIED){
                return i;
            }
        }
        return -1;
    }

    private void setComma(StringBuilder stringBuilder) {
        if (stringBuilder.toString().equals("") || stringBuilder.toString().trim().substring(stringBuilder.length() - 1).equals(","))
            return;
        stringBuilder.append(", ");
    }

    /**
     * Returns the time from this event's start to the next event's start, or to 23:59:59 on mDate
     * for the last event, as clock text. The span is added to midnight and formatted as "hh:mm a",
     * so it reads like a time of day. A 90-minute span gives 01:30 AM, zero gives 12:00 AM, and 13
     * hours gives 01:00 PM.
     */
    private String getDuration(int itemPosition, List<Event> events) {
        Event event = events.get(itemPosition);
        long dateMillis;
        long duration;

        String dateTimeStartString = event.getDateTimeOccurrence();

        // event times are adjusted by the timezone offset
        if(itemPosition < events.size() -1){
            Event nextEvent = events.get(itemPosition + 1);
            String dateTimeEndString = nextEvent.getDateTimeOccurrence();
            dateMillis = DateUtils.stringDate2Millis(dateTimeEndString, "yyyy-MM-dd'T'HH:mm:ss");
            Calendar nextEventCal = Calendar.getInstance();
            nextEventCal.setTimeInMillis(dateMillis);
            // The offset is taken at the next event's own instant, matching how the start time is
            // adjusted below.
            dateMillis -= Event.getTimezoneOffset(nextEventCal);
        } else {
            //last event until end of day
            Calendar eod = Calendar.getInstance();
            eod.setTimeInMillis(mDate);
            // The end of day is 23:59:59 on the log's date. mDate is already the user's local
            // wall time, like the offset-adjusted event start, so no offset is applied here.
            eod.set(Calendar.HOUR_OF_DAY, 23);
            eod.set(Calendar.MINUTE, 59);
            eod.set(Calendar.SECOND, 59);
            dateMillis = DateUtils.stringDate2Millis(DateUtils.millisToDateString(eod.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd'T'HH:mm:ss");
        }

        duration = DateUtils.stringDate2Millis(dateTimeStartString, "yyyy-MM-dd'T'HH:mm:ss");
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTimeInMillis(duration);
        // The start gets the same parse pattern and offset treatment as the next event's time, so
        // the subtraction compares like with like.
        duration -= Event.getTimezoneOffset(eventCal);
        duration = dateMillis - duration;

        Calendar eventDuration = Calendar.getInstance();
        // Midnight is set before the span is added, so the clock fields of the result equal the
        // span for spans shorter than a day.
        DateUtils.setToMidnight(eventDuration);
        eventDuration.setTimeInMillis(eventDuration.getTimeInMillis() + duration);

        return DateUtils.millisToDateString(eventDuration.getTimeInMillis(), "hh:mm a");
    }
}
