/*
 * Edits one driver log event for a single day. onCreate reads the log date and a serialized Event
 * from the intent, and onResume calls initUI and then loadData, which both read mEvent. loadData
 * fetches that day's events, plots them on an EditableHOSChart with the edited record flagged, and
 * fills the form from the event. The user can change the duty status, the start time (through the
 * time picker or the chart seekbar), the location, the notes and the sequence id. Seekbar moves
 * are debounced into updateTime, which rewrites the edited record inside mListItems and recomputes
 * the totals. Save hands the values to the presenter, and its results come back through the
 * EditEventView callbacks below; both patch-fetch outcomes end by finishing with RESULT_OK.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.widget.hos.EditableHOSChart;
import com.pellenex.eld.widget.hos.HOSData;
import com.pellenex.eld.widget.hos.interfaces.OnRangeSeekbarChangeListener;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.pellenex.eld.webservice.events.enums.DutyStatus.DUTY_STATUS_D;
import static com.pellenex.eld.webservice.events.enums.DutyStatus.DUTY_STATUS_OFF;
import static com.pellenex.eld.webservice.events.enums.DutyStatus.DUTY_STATUS_ON;
import static com.pellenex.eld.webservice.events.enums.DutyStatus.DUTY_STATUS_SB;

/**
 * Acts as its own click listener for the status buttons, the start field and save, and as the
 * chart's seekbar listener through valueChanged and onDurationChanged.
 */
public class EditEventActivity extends BaseActivity implements EditEventView, View.OnClickListener,
        OnRangeSeekbarChangeListener {

    // region =================================== Constants =======================================

    private static final int MAX_VISIBLE_TRAILERS = 3;

    /**
     * Lower bound checked by addRemoveTrailer; mVisibleTrailers starts one above it, at 1.
     */
    private static final int MIN_VISIBLE_TRAILERS = 0;

    private static final String TAG = "EditEventActivity";

    /**
     * Date key for the intent. updateTime parses its value with the "MMddyy" pattern.
     */
    public static final String EXTRA_DATE = "extra_date";

    /**
     * Intent key for the Serializable Event being edited. initUI and setupEventData read mEvent
     * without a null check, so callers must supply it.
     */
    public static final String EXTRA_EVENT = "extra_event";


    // endregion

    // region ================================== Variables ========================================
    /**
     * Controller layer
     */
    private EditEventPresenter mPresenter;

    /**
     * Current user
     */
    User mUser;

    /**
     * Date
     */
    String mDate = "";

    /**
     * Event to edit
     */
    Event mEvent;

    /**
     * Manager that hold most used preferences
     */
    GeneralPrefManager mGeneralPrefManager;

    /**
     * Selected event code
     */
    int mSelectedEventCode;

    /**
     * List of duty status buttons
     */
    int[] mDutyStatusButtons = {
            R.id.layout_off, R.id.layout_sb, R.id.layout_d, R.id.layout_on};

    /**
     * List of duty status texts
     */
    int[] mTextStatus = {
            R.id.status_off, R.id.status_sb, R.id.status_d, R.id.status_on
    };

    /**
     * Selected time
     */
    String mSelectedTimeAux = "";

    /**
     * Selected time
     */
    String mSelectedTime = "";

    /**
     * Number of visible trailers
     */
    int mVisibleTrailers = MIN_VISIBLE_TRAILERS + 1;

    /**
     * Is current date by default
     */
    boolean mIsToday = false;

    /**
     * Store events
     */
    List<Event> mListItems;

    /**
     * List of HOSData
     */
    List<HOSData> mListHosData;

    /**
     * List containing the trailers
     */
    List<String> mListTrailer;

    /**
     * Total driving time before the edition
     */
    String mTotalDriving;


    /**
     * The picked start time
     */
    String pickedTime = null;

    /**
     * Used to hold last edited (occurrence time) record. This is because the record list may change
     * everytime we pick a new time, leaving the original timestamp stored outdated to query the record.
     */
    String mLastDateTimeOccurrence = "";

    /**
     * RangeSeekbar complete update delay
     */
    Handler mHandlerUpdateTime = new Handler();

    /**
     * Latest seekbar labels, held here until the debounced mUpdateTimeRunnable passes them to
     * updateTime.
     */
    String mNewLabelMin;

    String mNewLabelMax;

    // endregion

    // region ==================================== Views ==========================================

    @BindView(R.id.edit_text_end)
    EditText mEditTextEnd;

    /**
     * Start time field. It is not focusable, so taps go to onClick, which opens the time picker.
     */
    @BindView(R.id.start)
    EditText mEditTextStart;
    /**
     * Editable only when the event has no usable coordinates; see setupEventData.
     */
    @BindView(R.id.edit_text_location)
    EditText mEditTextLocation;

    @BindView(R.id.text_view_duty_status)
    TextView mTextViewDutyStatus;
    @BindView(R.id.edit_text_notes)
    EditText mEditTextNotes;

    @BindView(R.id.edit_text_sequence_id)
    EditText mEditTextSequenceId;
    @BindView(R.id.input_location)
    TextInputLayout mInputLocation;
    @BindView(R.id.save)
    Button mButton;
    @BindView(R.id.input_notes)
    TextInputLayout mInputNotes;
    @BindView(R.id.input_seq_id)
    TextInputLayout mInputSequenceId;
    @BindView(R.id.input_start)
    TextInputLayout mInputStart;

    @BindView(R.id.input_end)
    TextInputLayout mInputEnd;
    /**
     * Chart showing the day's events; the seekbar on it moves the edited event's start.
     */
    @BindView(R.id.hosChart)
    EditableHOSChart mHosChart;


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


    // endregion

    // region ====================================== Callbacks ====================================

    class MyOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        /**
         * When the log is today, rejects a time later than now and reopens the picker. Otherwise
         * it moves the chart selection to the matching quarter hour and keeps the exact minute in
         * pickedTime.
         */
        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {

            // Only check is current day
            if (mIsToday) {
                // Builds "now" from the current UTC time, shifted by Event.getTimezoneOffset, the
                // same shift updateTime applies.
                String actualDate = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
                Calendar cal = Calendar.getInstance();
                long actualMillis = DateUtils.stringDate2Millis(actualDate, "yyyy-MM-dd'T'HH:mm:ss")
                        - Event.getTimezoneOffset(cal);

                cal.setTimeInMillis(actualMillis);

                // Same day and seconds as now, but with the picked hour and minute, so compareTo
                // only measures how far the picked clock time is from the present.
                Calendar eventCal = Calendar.getInstance();
                eventCal.setTimeInMillis(actualMillis);
                eventCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                eventCal.set(Calendar.MINUTE, minute);

                if (eventCal.compareTo(cal) > 0) {
                    toast(R.string.message_you_cant_select_future_time);
                    // Shows the picker again so the user has to choose once more; the return
                    // leaves the chart and pickedTime untouched.
                    showTimePicker();
                    return;
                }
            }
            // Quarter-hour index on the chart, four per hour; for example 13:40 gives 13*4 + 40/15
            // = 52 + 2 = 54.
            int quarter = hourOfDay * 4 + minute / 15;
            EditEventActivity.this.mHosChart.setSelectedMinQuarter(quarter, true);
            // Two-digit padding, so 9:05 becomes "09:05", the HH:mm form that updateTime splits on
            // ':'.
            NumberFormat df = new DecimalFormat("00");
            // The next updateTime call uses this instead of its label argument, so the minute the
            // user picked, and not a quarter boundary, becomes the start time.
            EditEventActivity.this.pickedTime = df.format(hourOfDay) + ":" + df.format(minute);
        }
    }

    // endregion

    // region ===================================== Overridden ====================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_event);
        ButterKnife.bind(this);

        // The primary user's driver id scopes both the presenter and the event fetch in loadData.
        mUser = User.getPrimaryUser();

        // Both extras are optional; without them mDate stays "" and mEvent stays null.
        if (getIntent().hasExtra(EXTRA_DATE)) {
            mDate = getIntent().getStringExtra(EXTRA_DATE);
        }

        if (getIntent().hasExtra(EXTRA_EVENT)) {
            mEvent = (Event) getIntent().getSerializableExtra(EXTRA_EVENT);
        }

        // mIsToday stays false for an empty date, which turns off the future-time checks in
        // onTimeSet and updateTime.
        if (mDate != null && !mDate.isEmpty()) {
            mIsToday = Event.eventDateIsToday(mDate);
        }

        // The presenter validates and sends the edit, then reports through the view methods below.
        mPresenter = new EditEventPresenterImpl(this, this, mUser.getDriverId(), mDate);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the list, chart, trailers and start text are rebuilt from
        // stored data each time the activity comes back.
        initUI();
        loadData();
    }

    private void loadData() {
        // Fetch data
        mListItems = Event.fetchByDateForPlot(mDate, mUser.getDriverId());
        // Index 2 of the totals is kept as the baseline that saveEdit compares with chart label 2
        // before an edit is allowed.
        String[] totals = Event.calculateTotals(mListItems);
        mTotalDriving = totals[2];


        // Initialize data for chart
        setHosData();

        // Fill trailer info
        mListTrailer = new ArrayList<>();
        // Refills the trailer list from the event's trailer string.
        this.setupEventData();
        // Keeps one entry so the first trailer slot has a list position to write into; the text
        // watcher only sets index 0 when size > 0.
        if (mListTrailer.isEmpty()) {
            mListTrailer.add("");
        }
    }

    // endregion

    // region ====================================== Public =======================================

    /**
     * Initialize the UI views
     */
    @Override
    public void initUI() {
        // Called from onResume before loadData, so it can run only steps that do not need the
        // chart data.
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.edit_event));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        // Pre-fills the sequence id; saveEdit sends whatever text is here.
        mEditTextSequenceId.setText(mEvent.getSequenceId());

        // Setup edit texts
        this.setupEditTextStart();
        this.setupEditTextEnd();

        // Set date title
        this.setDateTitle();

        // Click listeners
        mLayoutOff.setOnClickListener(this);
        mLayoutSb.setOnClickListener(this);
        mLayoutD.setOnClickListener(this);
        mLayoutOn.setOnClickListener(this);
        mButton.setOnClickListener(this);

        // Hide keyboard
        this.hideKeyboard();
    }

    /**
     * Set the date as title
     */
    public void setDateTitle() {

        // Skips the subtitle when no date came in. Today's log shows a fixed label, and other days
        // are formatted as weekday, month name and day.
        if (mDate != null && !mDate.isEmpty()) {
            final Calendar cal = Event.eventDateToCalendar(mDate);
            String dateTitle;
            if (Event.eventDateIsToday(mDate)) {
                dateTitle = getString(R.string.today_log);
            } else {
                dateTitle = DateUtils.millisToDateString(cal.getTimeInMillis(), "EEE',' MMMM dd");
            }

            getSupportActionBar().setSubtitle(dateTitle);
        }
    }

    /**
     * Perform End Edit text setup
     */
    private void setupEditTextEnd() {
        // Display only; onDurationChanged fills it from the chart.
        mEditTextEnd.setFocusable(false);
        mEditTextEnd.setFocusableInTouchMode(false);
    }

    /**
     * Perform Start Edit text setup
     */
    private void setupEditTextStart() {

        // Clickable but not focusable, so no keyboard opens and the tap reaches onClick as
        // R.id.start.
        mEditTextStart.setClickable(true);
        mEditTextStart.setFocusable(false);
        mEditTextStart.setFocusableInTouchMode(false);

        mEditTextStart.setOnClickListener(this);
    }

    /**
     * Setup UI elements based on selected log event
     */
    private void setupEventData() {

        // Raw time
        setupTime();

        // Event status
        DutyStatus dutyStatus = DutyStatus.getById(Integer.parseInt(mEvent.getEventCode()));
        // The event code is stored as a string and parsed here. mSelectedEventCode starts at the
        // event's own status, so saving without tapping a status keeps it unchanged.
        mSelectedEventCode = dutyStatus.getId();
        switch (dutyStatus) {
            // Each case passes the same layout id and label pair that onClick uses for that
            // status, so the form opens with the event's status already selected.
            case DUTY_STATUS_OFF:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_off, mStatusOff);
                mTextViewDutyStatus.setText(DUTY_STATUS_OFF.getResName());
                break;

            case DUTY_STATUS_SB:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_sb, mStatusSb);
                mTextViewDutyStatus.setText(DUTY_STATUS_SB.getResName());
                break;

            case DUTY_STATUS_D:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_d, mStatusD);
                mTextViewDutyStatus.setText(DUTY_STATUS_D.getResName());
                break;

            case DUTY_STATUS_ON:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(R.id.layout_on, mStatusOn);
                mTextViewDutyStatus.setText(DUTY_STATUS_ON.getResName());
                break;
        }


        // Location
        if (mEvent.getLatitude().equals("0.0") ||
                mEvent.getLongitude().equals("0.0") ||
                mEvent.getLongitude().equals("M") ||
                mEvent.getLongitude().equals("X") ||
                mEvent.getLatitude().equals("M") ||
                mEvent.getLatitude().equals("X")) {
            mEditTextLocation.setText(mEvent.getDriversLocationDescription());
            // Enable driver edit
            mEditTextLocation.setEnabled(true);
            mEditTextLocation.setFocusable(true);
        } else {
            mEditTextLocation.setText(mEvent.getAutomaticLocationDescription());
            // Disable driver edit
            mEditTextLocation.setEnabled(false);
            mEditTextLocation.setFocusable(false);
        }

        // Motor carrier
        Partner partner = Partner.getByUsDot(String.valueOf(mEvent.getMotorCarrier()));
        Account account = Account.getByUsDot(mEvent.getMotorCarrier());

        // Trailers
        String trailers;
        // A null trailer number is treated like an empty one, so no trailers are added.
        if (mEvent.getTrailerNumber() == null) {
            trailers = "";
        } else {
            trailers = mEvent.getTrailerNumber();
        }
        if (!trailers.isEmpty()) {
            // Splits on single spaces; for example "T1 T2" adds two entries and sets
            // mVisibleTrailers to 2. A double space would also add an empty entry.
            String[] list = trailers.split(" ");
            for (String trailer : list) {
                mListTrailer.add(trailer);
            }

            mVisibleTrailers = mListTrailer.size();
        }
    }

    /**
     * Initialize time format
     */
    private void setupTime() {
        // Cuts the text at the last '-', which removes the offset suffix that updateTime appends
        // as "-0000". The rest is parsed as yyyy-MM-dd'T'HH:mm:ss.
        long automaticDate = DateUtils.stringDate2Millis(
                mEvent.getDateTimeOccurrence().substring(
                        0, mEvent.getDateTimeOccurrence().lastIndexOf("-")),
                "yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(automaticDate);

        // Subtracting the offset here mirrors updateTime, which adds it when it writes the
        // occurrence, so a start time read back and saved keeps the same clock value.
        final String hour = DateUtils.millisToDateString((automaticDate - Event.getTimezoneOffset(calendar)), "HH:mm");
        // Sets the value after 400 ms, so until then mSelectedTime and the start text keep their
        // old values. showTimePicker parses this text as HH:mm.
        mEditTextStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditEventActivity.this.mSelectedTime = hour;
                mEditTextStart.setText(hour);
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {

        // One handler covers trailer removal, adding a trailer, the four status buttons, save and
        // the start field.
        final int viewId = v.getId();

        // Hide keyboard
        hideKeyboard();

        switch (viewId) {
            // Removes the entry at that slot first; addRemoveTrailer(false) then only lowers the
            // count.
            case R.id.removeTrailer1:
                mListTrailer.remove(0);
                addRemoveTrailer(false);
                break;
            case R.id.removeTrailer2:
                mListTrailer.remove(1);
                addRemoveTrailer(false);
                break;
            case R.id.removeTrailer3:
                mListTrailer.remove(2);
                addRemoveTrailer(false);
                break;
            case R.id.add_trailer:
                addRemoveTrailer(true);
                break;
            case R.id.layout_off:
                // Each status button selects its button, points the chart's editing row at status
                // id minus one, and stores the code that saveEdit and updateTime write into the
                // event.
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusOff);
                this.mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_OFF.getId() - 1);
                mSelectedEventCode = DUTY_STATUS_OFF.getId();
                mTextViewDutyStatus.setText(DUTY_STATUS_OFF.getResName());
                break;
            case R.id.layout_sb:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusSb);
                this.mHosChart.setEditingHOSDataRow(DutyStatus.DUTY_STATUS_SB.getId() - 1);
                mSelectedEventCode = DUTY_STATUS_SB.getId();
                mTextViewDutyStatus.setText(DUTY_STATUS_SB.getResName());
                break;
            case R.id.layout_d:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusD);
                this.mHosChart.setEditingHOSDataRow(DUTY_STATUS_D.getId() - 1);
                mSelectedEventCode = DUTY_STATUS_D.getId();
                mTextViewDutyStatus.setText(DUTY_STATUS_D.getResName());
                break;
            case R.id.layout_on:
                disableButtons(mDutyStatusButtons, mTextStatus);
                updateDutyStatus(v.getId(), mStatusOn);
                this.mHosChart.setEditingHOSDataRow(DUTY_STATUS_ON.getId() - 1);
                mSelectedEventCode = DUTY_STATUS_ON.getId();
                mTextViewDutyStatus.setText(DUTY_STATUS_ON.getResName());
                break;
            case R.id.save:
                this.saveEdit();
                break;

            case R.id.start:
                showTimePicker();
                break;

            default:
                break;
        }
    }

    /**
     * Add or remove a trailer view
     *
     * @param add add (true) or remove (false)
     */
    public void addRemoveTrailer(boolean add) {

        // Caps the count at MAX_VISIBLE_TRAILERS when adding; at 3, a further add does nothing.
        if (add && mVisibleTrailers == MAX_VISIBLE_TRAILERS) {
            return;
        }

        // Stops removal once the count is at the minimum of 0.
        if (!add && mVisibleTrailers == MIN_VISIBLE_TRAILERS) {
            return;
        }

        if (add) {
            mVisibleTrailers++;
            // Add empty item to list
            mListTrailer.add("");
        } else {
            // Only the count changes here; onClick has already removed the list entry.
            mVisibleTrailers--;
        }
    }


    /**
     * Perform connection to save the edited log
     */
    private void saveEdit() {

        // Right-hand chart label 2, matched with totals[2] saved in loadData.
        String maxTimeEdit = mHosChart.getLabelXRightAt(2);

        // Check the new driving time is same or more that the driving time
        if (mTotalDriving.compareTo(maxTimeEdit) > 0) {
            showDialogWithCallback(
                    getString(R.string.notice),
                    getString(R.string.message_you_cant_reduce_driving_time),
                    getString(R.string.button_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing
                        }
                    }, null);
            // Stops the edit from reaching the presenter; the dialog button only dismisses it.
            return;
        }

        // Clears earlier location and notes errors so that only the presenter's new validation
        // callbacks show errors.
        this.mInputLocation.setError(null);
        this.mInputLocation.setErrorEnabled(false);
        this.mInputNotes.setError(null);
        this.mInputNotes.setErrorEnabled(false);

        String location = mEditTextLocation.getText().toString();
        String notes = mEditTextNotes.getText().toString();
        String sequenceId = mEditTextSequenceId.getText().toString();

        // The edited values travel as separate arguments alongside mEvent: the start time from
        // mSelectedTime (HH:mm), the status code, the notes, the sequence id and the location.
        mPresenter.editEvent(mEvent, mSelectedTime, mSelectedEventCode, notes, sequenceId, location);
    }

    /**
     * Show the time picker dialog
     */
    @Override
    public void showTimePicker() {

        // Needs the start field to hold HH:mm, which setupTime or updateTime write; the two parts
        // seed the picker.
        final String timeAux = mEditTextStart.getText().toString();
        final String[] arrayTimeStart = timeAux.split(":");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrayTimeStart[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(arrayTimeStart[1]));

        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Opens the picker in 24-hour mode; its result goes to MyOnTimeSetListener.
        TimePickerDialog tpd = TimePickerDialog.newInstance(new MyOnTimeSetListener(),
                hourOfDay, minute, true);
        tpd.setTimeInterval(1, 1);
        tpd.show(getFragmentManager(), "TimePickerDialog");

    }

    /**
     * Show a progress bar
     */
    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Every progress type is shown with the same custom loading indicator.
        this.onCustomLoadingStart();
    }

    /**
     * Hide a progress bar
     */
    @Override
    public void hideProgress() {
        this.onCustomLoadingFinish();
    }

    /**
     * Init the HOS Data List
     */
    private void setHosData() {
        // Setup data for chart
        mListHosData = Event.setupListHOSData(this, mListItems);

        // Flags the first real (non-fake) chart row whose occurrence matches the edited event; the
        // break keeps it to a single flagged row.
        for (HOSData data : mListHosData) {
            if (!data.isFake() && data.getDateTimeOccurrence().equals(mEvent.getDateTimeOccurrence())) {
                data.setEditing(true);
                break;
            }
        }
        mHosChart.setHosData(mListHosData);

        // Setup fixed item chart
        mHosChart.setEditSingleEvent(true);
        String[] totals = Event.calculateTotals(mListItems);
        mHosChart.setLabelsXRight(totals, true);
        mHosChart.setOnRangeSeekbarChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the Up arrow finishes without setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Perform the Delayed Update of time
     *
     * @param min hh:mm min time
     * @param max hh:mm max time
     */
    @Override
    public void valueChanged(String min, String max) {
        // Debounce: each change cancels the pending update and reschedules it 500 ms later. A drag
        // that fires every 100 ms for 2 s therefore triggers one updateTime, 500 ms after the last
        // move.
        mNewLabelMin = min;
        mNewLabelMax = max;

        mHandlerUpdateTime.removeCallbacks(mUpdateTimeRunnable);
        mHandlerUpdateTime.postDelayed(mUpdateTimeRunnable, 500);
    }

    /**
     * Update the time in Start text to the new one coming from RangeSeekbar (Ex: NN:NN)
     *
     * @param newLabelMin New start time
     */
    public void updateTime(String newLabelMin, String newStartTime) {

        // A time picked in the dialog takes priority over the seekbar label and is used only once.
        if (this.pickedTime != null) {
            newLabelMin = this.pickedTime;
            this.pickedTime = null;
        }

        String[] arrayTimeStart = newLabelMin.split(":");

        // The log day at midnight is the base for both the selected time and the current-time
        // bound.
        long dateAux = DateUtils.stringDate2Millis(mDate, "MMddyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateAux);

        // "Now" is shifted by the offset of the log day's calendar, the same way onTimeSet builds
        // it.
        String currentDate = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(DateUtils.stringDate2Millis(currentDate, "yyyy-MM-dd'T'HH:mm:ss")
                - Event.getTimezoneOffset(cal));

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTimeInMillis(dateAux);
        DateUtils.setToMidnight(selectedCal);
        selectedCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrayTimeStart[0]));
        selectedCal.set(Calendar.MINUTE, Integer.parseInt(arrayTimeStart[1]));
        // Adds the offset back, the reverse of setupTime, to build the stored occurrence.
        String occurrence = DateUtils.millisToDateString(
                selectedCal.getTimeInMillis() + Event.getTimezoneOffset(selectedCal),
                "yyyy-MM-dd'T'HH:mm:ss");

        // A future time on today's log is clamped to the current time
        if (mIsToday && selectedCal.compareTo(currentCal) > 0) {
            newLabelMin = DateUtils.millisToDateString(currentCal.getTimeInMillis(), "HH:mm");
            occurrence = DateUtils.millisToDateString(
                    currentCal.getTimeInMillis() + Event.getTimezoneOffset(selectedCal),
                    "yyyy-MM-dd'T'HH:mm:ss");
        }

        // The "-0000" suffix is the part setupTime cuts off at the last '-'.
        final String finalOcurrence = occurrence + "-0000";

        // Update the date-time occurrence in event from list (to print them when confirmed)
        if (mLastDateTimeOccurrence.isEmpty()) {
            mLastDateTimeOccurrence = mEvent.getDateTimeOccurrence();
        }
        for (Event event : mListItems) {
            if (event.getDateTimeOccurrence().equals(mLastDateTimeOccurrence)) {
                event.setDateTimeOccurrence(finalOcurrence);
                event.setEventCode(String.valueOf(mSelectedEventCode));
                mLastDateTimeOccurrence = finalOcurrence;
                break;
            }
        }

        // Update the chart with the new data
        Collections.sort(mListItems);
        String[] totals = Event.calculateTotals(mListItems);
        mHosChart.setLabelsXRight(totals, false);

        // Update text with the new start time
        mSelectedTime = newLabelMin;
        mEditTextStart.setText(newLabelMin);
    }

    /**
     * Update the date in the duration edit text
     *
     * @param newLabel HH:MM remaining time (referenced to the left end time cursor)
     */
    @Override
    public void onDurationChanged(String newLabel) {
        // The label is the remaining time measured from the chart's left cursor.
        mEditTextEnd.setText(newLabel);
    }

    @Override
    public void onAuthError() {
        // Nothing
    }

    /**
     * Trigger when edition was successfully
     */
    @Override
    public void onEditSuccess() {
        // Only a toast here; the activity closes later, in the patch-fetch callbacks.
        toast(R.string.message_event_edition_success);
    }

    /**
     * Trigger when edition fails
     *
     * @param error server message
     */
    @Override
    public void onEditError(String error) {
        // Falls back to the generic message when the server sends an empty one.
        toast(error.isEmpty() ?
                getString(R.string.message_event_edition_error) : error);
    }

    /**
     * Trigger when there is no connection
     */
    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    /**
     * Trigger when location was invalid
     */
    @Override
    public void invalidLocation() {
        mInputLocation.setError(getString(R.string.invalid_location));
    }

    /**
     * Trigger when sequence id is invalid
     */
    @Override
    public void invalidSequenceID() {
        mInputSequenceId.setError(getString(R.string.invalid_sequence_id));
    }

    /**
     * Trigger when notes are too long
     */
    @Override
    public void invalidNotes() {
        mInputNotes.setError(getString(R.string.invalid_notes));
    }

    /**
     * Trigger when the form is not valid
     */
    @Override
    public void invalidForm() {
        toast(R.string.invalid_form);
    }

    /**
     * Trigger when PATCH Data was fetch successfully
     *
     * @param patches patch data
     */
    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patches) {
        // The patch list is not read here; the activity closes with success.
        notifySuccessAndExit();
    }

    @Override
    public void onFetchPatchEldRecordError() {
        // A failed patch fetch also closes with RESULT_OK, since the edit itself has already
        // succeeded.
        notifySuccessAndExit();
    }

    /**
     * setResult has to come before finish so the caller receives RESULT_OK.
     */
    public void notifySuccessAndExit() {
        setResult(RESULT_OK);
        System.gc();
        finish();
    }

    // endregion

    // region ===================================== Private =======================================

    /**
     * Add controller that handles edit text changes
     *
     * @param editText Edit text to apply controller
     */
    private void addTextWatcher(final EditText editText) {
        // Mirrors trailer field text into mListTrailer by view id. The size checks skip a slot
        // that has no list entry, so typing there changes nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                switch (editText.getId()) {
                    case R.id.trailer1:
                        if (mListTrailer.size() > 0) {
                            mListTrailer.set(0, s.toString());
                        }
                        break;

                    case R.id.trailer2:
                        if (mListTrailer.size() > 1) {
                            mListTrailer.set(1, s.toString());
                        }
                        break;

                    case R.id.trailer3:
                        if (mListTrailer.size() > 2) {
                            mListTrailer.set(2, s.toString());
                        }
                        break;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    // endregion

    // region ===================================== Handlers ======================================

    Runnable mUpdateTimeRunnable = new Runnable() {
        // Kept as one instance so that removeCallbacks in valueChanged can cancel a pending run
        // before it is posted again.
        @Override
        public void run() {
            updateTime(mNewLabelMin, mNewLabelMax);
        }
    };

    // endregion
}
