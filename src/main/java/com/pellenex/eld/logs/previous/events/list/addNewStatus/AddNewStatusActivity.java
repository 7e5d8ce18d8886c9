/*
 * Lets the driver add one duty status event to the log of the day passed in EXTRA_DATE, editing it
 * on an EditableHOSChart next to the day's existing events. onCreate reads the date and builds the
 * presenter, and each onResume rebuilds the screen: a placeholder event at the date's start, the
 * day's events, their totals and the chart rows. Status buttons, the start time picker and chart
 * drags feed shared fields (mSelectedStart, mSelectedEnd, mSelectedEventCode), while updateTime
 * redraws the preview totals. Save turns those fields into an AddNewStatusRequest for the
 * presenter, which answers through the view callbacks at the end.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.hos.EditableHOSChart;
import com.pellenex.eld.widget.hos.HOSData;
import com.pellenex.eld.widget.hos.interfaces.OnRangeSeekbarChangeListener;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AddNewStatusActivity extends BaseActivity implements AddNewStatusView, View.OnClickListener, OnRangeSeekbarChangeListener {

    private static final String TAG = "AddNewStatusActivity";

    User mUser;
    /**
     * Gets evaluated in onCreate
     */
    GeneralPrefManager mGeneralPrefManager;
    /**
     * Latest start label reported by the chart through valueChanged, read later by
     * mUpdateTimeRunnable.
     */
    String mNewLabelMin;
    /**
     * Latest end label from valueChanged; it becomes mSelectedEnd once updateTime runs.
     */
    String mNewLabelMax;
    /**
     * End time as "HH:mm"; it stays empty until updateTime runs and is split only when a range is
     * edited.
     */
    String mSelectedEnd = "";

    public static final String EXTRA_DATE = "extra_date";

    @BindView(R.id.input_start)
    TextInputLayout mInputStart;
    @BindView(R.id.input_end)
    TextInputLayout mInputEnd;
    @BindView(R.id.layout_off)
    ImageView mLayoutOff;
    @BindView(R.id.status_off)
    TextView mStatusOff;
    @BindView(R.id.layout_sb)
    ImageView mLayoutSb;
    @BindView(R.id.status_sb)
    TextView mStatusSb;
    @BindView(R.id.layout_d)
    ImageView mLayoutD;
    @BindView(R.id.status_d)
    TextView mStatusD;
    @BindView(R.id.layout_on)
    ImageView mLayoutOn;
    @BindView(R.id.status_on)
    TextView mStatusOn;
    @BindView(R.id.start)
    EditText mEditTextStart;
    @BindView(R.id.end)
    EditText mEditTextEnd;
    @BindView(R.id.location)
    EditText mEditTextLocation;
    @BindView(R.id.notes)
    EditText mEditTextNotes;
    @BindView(R.id.input_notes)
    TextInputLayout mInputNotes;
    @BindView(R.id.input_location)
    TextInputLayout mInputLocation;
    @BindView(R.id.save)
    Button mButton;
    @BindView(R.id.textview_duty_status)
    TextView mTextViewDutyStatus;
    /**
     * Duty status buttons list
     */
    int[] mDutyStatusButtons = {
            R.id.layout_off,
            R.id.layout_sb,
            R.id.layout_d,
            R.id.layout_on
    };
    /**
     * Status text views in the same off, sb, d, on order as mDutyStatusButtons, so the two arrays
     * are passed together.
     */
    int[] mTextStatus = {
            R.id.status_off,
            R.id.status_sb,
            R.id.status_d,
            R.id.status_on
    };
    /**
     * Events used in the plot
     */
    List<Event> mListItems;

    /**
     * Start time as "HH:mm"; createEvent splits it on ':' and parses both parts, so it must keep
     * that shape.
     */
    String mSelectedStart = "00:00";
    /**
     * Day being edited, in MMddyy form as parsed elsewhere; it stays empty when the intent carries
     * no EXTRA_DATE.
     */
    String mDate = "";
    Event mEvent;
    /**
     * When true, only a start is sent and the chart, the preview and createEvent skip all end and
     * range handling.
     */
    boolean mEditingSingleEvent = true;
    @BindView(R.id.hosChart)
    EditableHOSChart mHosChart;
    /**
     * List of data used for the plot itself
     */
    List<HOSData> mListHosData;
    /**
     * Driving total of the saved events (index 2 of Event.calculateTotals), used as the floor the
     * new status may not go below.
     */
    String mTotalDriving = "";
    /**
     * Set once in onCreate; when true, times later than the current moment are rejected or
     * clamped.
     */
    boolean mIsToday = false;
    /**
     * Time chosen in the picker, used once by the next time update
     */
    String pickedTime = null;
    String mLastDateTimeOccurrence = "";

    /**
     * Delays the time update until the range stops changing
     */
    Handler mHandlerUpdateTime = new Handler();
    /**
     * Posted by valueChanged after a delay and pushes the most recent range labels into
     * updateTime.
     */
    Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime(mNewLabelMin, mNewLabelMax);
        }
    };

    private AddNewStatusPresenter mPresenter;

    // here variable is used to select which status is going to get set to the view based on selected status
    int mSelectedEventCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_status);
        ButterKnife.bind(this);
        mUser = User.getPrimaryUser();
        // With no extra, mDate keeps its empty default, mIsToday stays false and the presenter
        // gets the empty date.
        if (getIntent().hasExtra(EXTRA_DATE)) {
            mDate = getIntent().getStringExtra(EXTRA_DATE);
        }

        if (mDate != null && !mDate.isEmpty()) {
            mIsToday = Event.eventDateIsToday(mDate);
        }

        mPresenter = new AddNewStatusPresenterImpl(this, this, mDate);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopActivity in onPause.
        mPresenter.startActivity();

        // UI setup and data loading run on every resume, so coming back resets the start to 00:00
        // and the status to the placeholder's code.
        initUI();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stopActivity();
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.add_new_status));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setupEditTextStart();
        setupEditTextEnd();

        setDateTitle();

        mLayoutOff.setOnClickListener(this);
        mLayoutSb.setOnClickListener(this);
        mLayoutD.setOnClickListener(this);
        mLayoutOn.setOnClickListener(this);

        mButton.setOnClickListener(this);
        hideKeyboard();
    }

    public void setDateTitle() {
        if (mDate != null && !mDate.isEmpty()) {
            Calendar calendar = Event.eventDateToCalendar(mDate);
            String title;
            if (Event.eventDateIsToday(mDate)) {
                title = getString(R.string.today_log);
            } else {
                // For example, a date on a Monday in March gives a subtitle such as "Mon, March
                // 05".
                title = DateUtils.millisToDateString(calendar.getTimeInMillis(), "EEE',' MMMM dd");
            }

            getSupportActionBar().setSubtitle(title);
        }
    }

    private void loadData() {
        // The placeholder must exist before setHosData and setupEventData, which both read mEvent.
        buildFakeEvent();

        mListItems = Event.fetchByDateForPlot(mDate, mUser.getDriverId());

        String[] totals = Event.calculateTotals(mListItems);
        // Index 2 of the totals array is taken as driving time; createEvent compares it with the
        // chart label at the same index.
        mTotalDriving = totals[2];

        //set the view with the data from HosData Array and handler with listener
        setHosData();
        setupEventData();
    }

    private void buildFakeEvent() {
        // The instant parsed from the MMddyy date alone, with no time of day added.
        long miliSeconds = DateUtils.stringDate2Millis(mDate, "MMddyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliSeconds);

        String dateTimeOccurrence = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        // A fixed "-0000" suffix is appended so the string has the offset form that updateTime
        // later cuts at the last '-'.
        dateTimeOccurrence += "-0000"; // dummy offset suffix
        mEvent = Event.createFakeEvent(dateTimeOccurrence);
    }

    private void setupEditTextEnd() {
        // The end field only shows the duration sent by onDurationChanged and takes no input.
        mEditTextEnd.setFocusable(false);
        mEditTextEnd.setFocusableInTouchMode(false);
    }

    private void setupEditTextStart() {
        mEditTextStart.setClickable(true);
        // Focus is turned off, so a tap reaches onClick as R.id.start and opens the time picker
        // instead of the keyboard.
        mEditTextStart.setFocusable(false);
        mEditTextStart.setFocusableInTouchMode(false);
        mEditTextStart.setOnClickListener(this);

    }

    private void setupEventData() {
        String startText = "00:00";

        // The start is always reset to midnight, whatever the chart showed before.
        mSelectedStart = startText;
        mEditTextStart.setText(startText);
        mEditTextLocation.setText(mEvent.getDriversLocationDescription());

        // The placeholder's event code is a numeric string; a code with no DutyStatus match would
        // give a null status and fail in the switch.
        DutyStatus dutyStatus = DutyStatus.getById(Integer.parseInt(mEvent.getEventCode()));
        mSelectedEventCode = dutyStatus.getId();

        // Each branch clears the whole button group, then marks and labels the button for the
        // placeholder's status.
        switch (dutyStatus) {
            case DUTY_STATUS_OFF:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_off, mStatusOff);
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_OFF.getResName());
                break;
            case DUTY_STATUS_SB:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_sb, mStatusSb);
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_SB.getResName());
                break;
            case DUTY_STATUS_D:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_d, mStatusD);
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_D.getResName());
                break;
            case DUTY_STATUS_ON:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_on, mStatusOn);
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_ON.getResName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, whichever view was tapped.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.save: {
                createEvent();
                break;
            }
            case R.id.layout_off: {
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusOff);
                // The chart row is the status id minus one; for example, an id of 3 selects row 2,
                // the inverse of getLastRowBeforeEnd() + 1 in createEvent.
                mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_OFF.getId() - 1);
                mSelectedEventCode = DutyStatus.DUTY_STATUS_OFF.getId();
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_OFF.getResName());
                break;
            }
            case R.id.layout_sb: {
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusSb);
                mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_SB.getId() - 1);
                mSelectedEventCode = DutyStatus.DUTY_STATUS_SB.getId();
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_SB.getResName());
                break;
            }
            case R.id.layout_d: {
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusD);
                mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_D.getId() - 1);
                mSelectedEventCode = DutyStatus.DUTY_STATUS_D.getId();
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_D.getResName());
                break;
            }
            case R.id.layout_on: {
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusOn);
                mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_ON.getId() - 1);
                mSelectedEventCode = DutyStatus.DUTY_STATUS_ON.getId();
                mTextViewDutyStatus.setText(DutyStatus.DUTY_STATUS_ON.getResName());
                break;
            }
            case R.id.start: {
                showTimePicker();
                break;
            }
        }
    }

    /**
     * Returns a date adjusted for offset
     */
    private String getDateTimeOccurence(int hour, int minute) {
        // Takes the day's parsed instant, overwrites hour and minute, then adds
        // Event.getTimezoneOffset before formatting. The result has no offset suffix, unlike the
        // strings built in buildFakeEvent and updateTime.
        long milis = DateUtils.stringDate2Millis(mDate, "MMddyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        String str = DateUtils.millisToDateString(calendar.getTimeInMillis() + Event.getTimezoneOffset(calendar), "yyyy-MM-dd'T'HH:mm:ss");
        return str;
    }

    private void createEvent() {

        // Both values are compared as strings, so the order is lexicographic; a saved driving
        // total above the chart's new driving label blocks the save with a notice.
        String maxTime = mHosChart.getLabelXRightAt(2);
        if (mTotalDriving.compareTo(maxTime) > 0) {
            showDialogWithCallback(
                    getString(R.string.notice),
                    getString(R.string.message_you_cant_reduce_driving_time),
                    getString(R.string.button_ok),
                    v -> {
                    },
                    null
            );
        } else {
            // Errors from an earlier attempt are cleared before the presenter checks the form
            // again and may call invalidNotes or invalidLocation.
            mInputLocation.setError(null);
            mInputLocation.setErrorEnabled(false);
            mInputNotes.setError(null);
            mInputNotes.setErrorEnabled(false);

            /**
             * Start request
             */
            String[] startHourMin = mSelectedStart.split(":");
            // With the default start "00:00" this is the day's midnight, shifted by the timezone
            // offset.
            String dateTimeOccurrence = getDateTimeOccurence(Integer.parseInt(startHourMin[0]), Integer.parseInt(startHourMin[1]));
            DutyStatus dutyStatus = DutyStatus.getById(mSelectedEventCode);
            AddNewStatusRequest addNewStatusRequest = new AddNewStatusRequest();
            addNewStatusRequest.setStart(mUser, dutyStatus, null, dateTimeOccurrence);

            /**
             * No need to add end parameters if we only edit a single event
             */
            if (mEditingSingleEvent) {
                mPresenter.addNewStatus(addNewStatusRequest, mEditTextLocation.getText().toString(), mEditTextNotes.getText().toString());
            } else {
                // In range mode the end time comes from mSelectedEnd, and its status comes from
                // the chart row just before the end (row + 1 gives the id).
                String[] endHoutMin = mSelectedEnd.split(":");
                dateTimeOccurrence = getDateTimeOccurence(Integer.parseInt(endHoutMin[0]), Integer.parseInt(endHoutMin[1]));
                dutyStatus = DutyStatus.getById(mHosChart.getLastRowBeforeEnd() + 1);
                addNewStatusRequest.setEnd(mUser, dutyStatus, null, dateTimeOccurrence);

                /**
                 * If there is no need to create a patch, this request will be sent
                 */
                if (!needToCreatePatch()) {
                    mPresenter.addNewStatus(addNewStatusRequest, mEditTextLocation.getText().toString(), mEditTextNotes.getText().toString());
                } else {
                    // Keeps each loaded event whose occurrence string exactly equals that of an
                    // overridden chart row. If two rows share a time, the same event is added
                    // twice.
                    List<Event> newList = new ArrayList<>();
                    List<HOSData> overrideList = mHosChart.getOverridedData();

                    for (HOSData hosData : overrideList) {
                        for (Event item : mListItems) {
                            if (item.getDateTimeOccurrence().equals(hosData.dateTimeOccurrence)) {
                                newList.add(item);
                            }
                        }
                    }

                    // The matched events are attached to the request before it goes to the same
                    // presenter call used in the other branches.
                    addNewStatusRequest.setListToOverride(this, mUser, newList);
                    mPresenter.addNewStatus(addNewStatusRequest, mEditTextLocation.getText().toString(),mEditTextNotes.getText().toString());
                }
            }
        }
    }

    private boolean needToCreatePatch() {
        boolean bPatch = false;

        /**
         * Check if there is any overwritten data. If so, send a patch
         */
        List<HOSData> list = mHosChart.getOverridedData();
        // Any overridden chart row means existing events must be patched along with the new
        // status.
        bPatch = !list.isEmpty();

        return bPatch;
    }

    @Override
    public void showTimePicker() {
        // Expects the start field to hold "HH:mm"; any other text makes the parse or the index
        // access throw.
        String[] startHourMin = mEditTextStart.getText().toString().split(":");

        Calendar now = Calendar.getInstance();
        // Only hour and minute are taken from the field; the date stays today's, since the picker
        // needs only the time.
        now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHourMin[0]));
        now.set(Calendar.MINUTE, Integer.parseInt(startHourMin[1]));
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Initialize TimePickerDialog and set the start time in it.
        TimePickerDialog tpd = TimePickerDialog.newInstance(new MyOnTimeSetListener(),
                hour, minute, true);

        // Sets one-unit steps for hours and minutes, so exact minutes can be picked even though
        // the chart works in quarters.
        tpd.setTimeInterval(1, 1);
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    private void setHosData() {
        int color = getResources().getColor(R.color.green);
        // An empty row at the placeholder's time, marked as new and editable, is appended after
        // the rows built from the saved events, so it is the row the chart edits.
        HOSData hosData = new HOSData(0, 0, 0, 0, 0, color, mEvent.getDateTimeOccurrence());
        hosData.setNewRow(0);
        hosData.setEditing(true);
        mListHosData = Event.setupListHOSData(this, mListItems);
        mListHosData.add(hosData);
        mHosChart.setHosData(mListHosData);
        mHosChart.setEditSingleEvent(mEditingSingleEvent);
        String totals[] = Event.calculateTotals(mListItems);
        // The true flag here goes with the saved totals; updateTime sends preview totals with
        // false.
        mHosChart.setLabelsXRight(totals, true);
        mHosChart.setOnRangeSeekbarChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            System.gc();
            finish();
        }
        // The home press still falls through to the superclass after finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the new range and schedules the time update after a short delay
     */
    @Override
    public void valueChanged(String oldDate, String newDate) {
        mNewLabelMin = oldDate;
        mNewLabelMax = newDate;
        // Each call cancels the pending update before scheduling a new one, so a drag that fires
        // many changes leads to a single updateTime 500 ms after the last one.
        mHandlerUpdateTime.removeCallbacks(mUpdateTimeRunnable);
        mHandlerUpdateTime.postDelayed(mUpdateTimeRunnable, 500);
    }

    public void updateTime(String oldDate, String newDate) {
        String min;
        // A time picked in the dialog wins once over the chart's label, keeping the exact minute.
        // It is cleared at once so later drags use the chart value.
        if (pickedTime != null) {
            min = pickedTime;
            this.pickedTime = null;
        } else {
            min = oldDate;
        }

        String[] from = min.split(":");
        String[] to = newDate.split(":");

        long miliSeconds = DateUtils.stringDate2Millis(mDate, "MMddyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliSeconds);
        // For today, calendar becomes the current moment: the UTC clock string parsed, minus the
        // timezone offset. For other days it stays at the day's parsed instant and is only used
        // for its offset.
        if (mIsToday) {
            String now = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
            calendar.setTimeInMillis(DateUtils.stringDate2Millis(now, "yyyy-MM-dd'T'HH:mm:ss") - Event.getTimezoneOffset(calendar)); //get current date in millis
        }

        Calendar calendarMinSelected = Calendar.getInstance();
        calendarMinSelected.setTimeInMillis(miliSeconds);
        calendarMinSelected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from[0]));
        calendarMinSelected.set(Calendar.MINUTE, Integer.parseInt(from[1]));

        Calendar calendarMaxSelected = Calendar.getInstance();
        calendarMaxSelected.setTimeInMillis(miliSeconds);
        calendarMaxSelected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to[0]));
        calendarMaxSelected.set(Calendar.MINUTE, Integer.parseInt(to[1]));

        // A start later than now is pulled back to now; for example, 18:00 chosen at 14:05 becomes
        // 14:05, and the end is clamped the same way.
        if (mIsToday && calendarMinSelected.compareTo(calendar) > 0) {
            min = DateUtils.millisToDateString(calendar.getTimeInMillis(), "HH:mm");
            calendarMinSelected = calendar;
        }

        if (mIsToday && calendarMaxSelected.compareTo(calendar) > 0) {
            newDate = DateUtils.millisToDateString(calendar.getTimeInMillis(), "HH:mm");
            calendarMaxSelected = calendar;
        }

        String boundingF;
        Calendar tempCalendar = Calendar.getInstance();
        List<Event> itemsToDraw = new ArrayList<>();

        // Loop through each item on the plot and get bounding so I can draw correctly while editing
        for (Event event : mListItems) {
            /**
             * When editing a range, events inside the selected range are skipped
             */
            if (!mEditingSingleEvent) {
                boundingF = event.getDateTimeOccurrence();
                // Cuts at the last '-', which removes the "-0000" offset and leaves the local
                // date-time that can be parsed.
                boundingF = boundingF.substring(0, boundingF.lastIndexOf("-")); // Remove offset if any
                miliSeconds = DateUtils.stringDate2Millis(boundingF, "yyyy-MM-dd'T'HH:mm:ss") - Event.getTimezoneOffset(calendar);
                tempCalendar.setTimeInMillis(miliSeconds);

                // Only events strictly between start and end are dropped, so events exactly on
                // either bound stay in the preview.
                if (calendarMinSelected.compareTo(tempCalendar) < 0 && calendarMaxSelected.compareTo(tempCalendar) > 0) {
                    // Don't add any event in here if we are in a range
                } else {
                    Event tempEvent;
                    // Copies are drawn so that the preview never changes mListItems.
                    tempEvent = new Event(event);
                    itemsToDraw.add(tempEvent);
                }

            } else {
                Event tempEvent;
                tempEvent = new Event(event);
                itemsToDraw.add(tempEvent);
            }
        }

        /**
         * Add our temp object to the list
         */
        Event tempEvent = Event.createFakeEvent(DateUtils.millisToDateString(calendarMinSelected.getTimeInMillis() + Event.getTimezoneOffset(calendar), "yyyy-MM-dd'T'HH:mm:ss") + "-0000");
        tempEvent.setEventCode(String.valueOf(mSelectedEventCode));
        itemsToDraw.add(tempEvent);

        if (!mEditingSingleEvent) {
            Event tempEvent2 = Event.createFakeEvent(DateUtils.millisToDateString(calendarMaxSelected.getTimeInMillis() + Event.getTimezoneOffset(calendar), "yyyy-MM-dd'T'HH:mm:ss") + "-0000");
            tempEvent2.setEventCode(String.valueOf(mHosChart.getLastRowBeforeEnd() + 1));
            itemsToDraw.add(tempEvent2);
        }

        /**
         * Sort it
         */
        Collections.sort(itemsToDraw);

        /**
         * Calculate totals and draw them
         */
        String[] totals = Event.calculateTotals(itemsToDraw);
        mHosChart.setLabelsXRight(totals, false);


        /**
         * Update label with new min time
         */
        mSelectedStart = min;
        mSelectedEnd = newDate;
        mEditTextStart.setText(min);
    }

    @Override
    public void onDurationChanged(String minutes) {
        mEditTextEnd.setText(minutes);
    }

    class MyOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

            // For today, a picked time later than now shows a toast, reopens the picker and
            // returns without storing anything.
            if (mIsToday) {
                String now = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
                Calendar calendar = Calendar.getInstance();
                long miliSeconds = DateUtils.stringDate2Millis(now, "yyyy-MM-dd'T'HH:mm:ss") - Event.getTimezoneOffset(calendar);
                calendar.setTimeInMillis(miliSeconds);
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTimeInMillis(miliSeconds);
                newCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newCalendar.set(Calendar.MINUTE, minute);
                if (newCalendar.compareTo(calendar) > 0) {
                    toast(R.string.message_you_cant_select_future_time);
                    showTimePicker();
                    return;
                }
            }

            DecimalFormat formatter = new DecimalFormat("00");
            String minute1 = formatter.format(minute);
            String hour1 = formatter.format(hourOfDay);
            // For example, 9 and 5 give "09:05".
            pickedTime = hour1 + ":" + minute1;
            // Converts to a quarter-hour index with the remainder dropped; for example, 13:40
            // gives 13 * 4 + 40 / 15 = 52 + 2 = 54.
            int newMin = (hourOfDay * 4) + ((int) (minute / 15));
            mHosChart.setSelectedMinQuarter(newMin, true);
        }
    }

    @Override
    public void onAddNewStatusSuccess() {
        notifySuccessAndExit();
    }

    @Override
    public void onAddNewStatusError(String message) {
        toast(R.string.message_event_creation_error);
    }

    public void notifySuccessAndExit() {
        toast(R.string.message_event_creation_success);
        // RESULT_OK tells the calling screen that an event was created before this one closes.
        setResult(RESULT_OK);
        System.gc();
        finish();
    }

    @Override
    public void invalidForm() {
        toast(R.string.invalid_form);
    }

    @Override
    public void onAuthError() {
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void invalidNotes() {
        // Only sets the error; createEvent clears it on the next attempt.
        mInputNotes.setError(getString(R.string.invalid_notes));
    }

    @Override
    public void invalidLocation() {
        mInputLocation.setError(getString(R.string.invalid_location));
    }
}
