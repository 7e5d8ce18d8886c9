/*
 * Collects trip details: power unit number, shipping number, up to three trailer numbers and, when
 * the Bluetooth-connected vehicle's protocol reports no odometer, a manual odometer reading.
 * onCreate resolves the current vehicle, primary user and HOS rule, then initUI and initData fill
 * the fields from stored event data or from the vehicle. Trailer text lives in mList, kept in step
 * with the three EditTexts by text watchers, while mVisibleTrailers decides how many rows show. OK
 * hands everything to the TripDetailsPresenter, whose validation errors and results come back
 * through the TripDetailsView methods; success opens HomeActivity, first starting login services
 * unless the screen was opened from navigation.
 */
package com.pellenex.eld.authentication.trip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenter;
import com.pellenex.eld.events.intermediate.IntermediateEventPresenterImpl;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.malfunction.DataMalfunctionService;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.time.TimeControlService;
import com.pellenex.eld.tracking.TrackingService;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.CanProtocol;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trip details Activity
 *
 */

public class TripDetailsActivity extends BaseDrawerActivity implements TripDetailsView, View.OnClickListener {

    // ------------------------------------
    // Consts
    // ------------------------------------
    public static final String EXTRA_FROM_NAV = "EXTRA_FROM_NAV";
    /**
     * Bounds for mVisibleTrailers. Three matches the three trailer rows bound from the layout, and
     * zero lets every row be hidden.
     */
    private static final int MIN_VISIBLE_TRAILERS = 0;
    private static final int MAX_VISIBLE_TRAILERS = 3;

    // ------------------------------------
    // Bindings
    // ------------------------------------
    Button mButtonOk;
    Button mButtonAddTrailer;
    EditText mEditTextOdometer;
    TextInputLayout mInputOdometer;
    EditText mEditTextCMV;
    TextInputLayout mInputCMV;
    EditText mEditTextShipping;
    TextInputLayout mInputShipping;
    // Trailers
    LinearLayout mLayoutTrailer1;
    EditText mEditTextTrailer1;
    TextInputLayout mInputTrailer1;
    LinearLayout mLayoutTrailer2;
    EditText mEditTextTrailer2;
    TextInputLayout mInputTrailer2;
    LinearLayout mLayoutTrailer3;
    EditText mEditTextTrailer3;
    TextInputLayout mInputTrailer3;
    ImageView mButtonRemoveTrailer1;
    ImageView mButtonRemoveTrailer2;
    ImageView mButtonRemoveTrailer3;

    // ------------------------------------
    // Instances
    // ------------------------------------
    private TripDetailsPresenter mPresenter;
    private IntermediateEventPresenter mIntermediateEventPresenter;

    private GeneralPrefManager mGeneralPrefManager;

    // ------------------------------------
    // Fields
    // ------------------------------------
    private int mVisibleTrailers = 1;
    private EventDataFields mEventDataFields;
    /**
     * Trailer numbers by row, with index 0..2 mapping to trailer1..3. initData leaves at least one
     * entry, and the text watchers only overwrite existing entries, never add them.
     */
    private List<String> mList;
    private User mUser;
    private Vehicle mVehicle;
    /**
     * True only when Bluetooth is connected and the resolved protocol has no odometer. It gates
     * both the odometer field's visibility and whether an edited reading is sent.
     */
    private boolean mNeedSetupOdometer = false;

    private int mCountListUnidentifiedEvent = 0;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Last odometer value written into the field from telemetry, in the current display unit. An
     * entry equal to it counts as unedited and is not sent.
     */
    private String mOriginalDistance = "";

    /**
     * True when opened from the navigation drawer rather than the login flow. This skips the
     * unidentified-event check, the up arrow and the login side effects in goToHome.
     */
    private boolean mFromNav = false;
    /**
     * True while the intermediate event presenter is stopped by onPause and not yet restarted.
     */
    private boolean mPresenterStopped = false;
    /**
     * HOS rule seen at the last odometer refresh. updateOdometer compares its unit to detect a
     * unit change.
     */
    private HosRule mHosHule;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        ButterKnife.bind(this);

        // Without an intent the screen behaves as the login flow.
        if (getIntent() != null)
            mFromNav = getIntent().getBooleanExtra(EXTRA_FROM_NAV, false);

        mPresenter = new TripDetailsPresenterImpl(this, this);
        mIntermediateEventPresenter = new IntermediateEventPresenterImpl(this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        // Instances
        mVehicle = Vehicle.getCurrentVehicle();
        mUser = User.getPrimaryUser();
        mHosHule = getHosRule();
        // With no primary user this redirects to AccessDongleActivity and finishes. Returning here
        // skips initUI and initData, which would dereference mUser; onStart checks mUser for the
        // same reason.
        if (!validUserInstance()) return;
        // Continue
        mEventDataFields = EventDataFields.getByDriverAndVehicleId(mUser.getDriverId(), mVehicle.getId());

        initUI();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hos_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private boolean validUserInstance() {
        if (mUser != null)
            return true;
        Intent intent = new Intent(this, AccessDongleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return false;
    }

    @Override
    public void initUI() {
        super.initUI();

        // In the login flow the screen is a standalone step: an up arrow replaces the drawer
        // toggle and the drawer is locked. From navigation the drawer stays usable.
        if (!mFromNav) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
            lockDrawer(true);
        }
        setCurrentNavItem(R.id.nav_trip);

        // Buttons
        setupButtons();
        setupEditTexts();
    }

    // ---------------------------
    // Android Lifecycle
    // ---------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Nothing starts when onCreate redirected because there was no user.
        if (mUser == null) return;
        mPresenterStopped = false;
        mIntermediateEventPresenter.startActivity();

        reportOrderMalfunction();

        final String vin = Vehicle.getCurrentVehicle().getVin();
        // Count unidentified events
        if (!mFromNav) {
            // Only the login flow checks for unidentified events. The count is requested 100 ms
            // later on mHandler, and its result arrives through onUnidentifiedLogsCountDone.
            mHandler.postDelayed(() -> mPresenter.countUnidentifiedEvents(Account.getCurrentAccountId(), vin), 100);
        }
    }

    @Override
    public void onUnidentifiedLogsCountDone(int count) {
        mCountListUnidentifiedEvent = count;

        // A count of zero or less shows no dialog; any positive count shows one OK-only warning.
        if (count <= 0)
            return;

        showDialogWithCallback(
                getString(R.string.title_attention),
                getString(R.string.message_there_are_unidentified_logs),
                getString(R.string.button_ok),
                null,
                view -> dismissDialog(),
                null
        );
    }

    private void reportOrderMalfunction() {
        long accountId = Account.getCurrentAccountId();
        // Users with an exemption for the current account do not start the malfunction service.
        if (mUser.isExemptionEnable(accountId))
            return;

        Intent intent = new Intent(TripDetailsActivity.this, DataMalfunctionService.class);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIntermediateEventPresenter.stopActivity();
        mPresenterStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUser == null || !mPresenterStopped) return;
        mPresenterStopped = false;
        mIntermediateEventPresenter.startActivity();
    }

    // ---------------------------
    // Init data
    // ---------------------------

    @Override
    public void initData() {
        super.initData();

        // mList is rebuilt from scratch here, so earlier entries are discarded.
        mList = new ArrayList<>();
        if (mEventDataFields != null) {
            mEditTextCMV.setText(mEventDataFields.getPowerUnitNumber());
            mEditTextShipping.setText(mEventDataFields.getShippingNumber());

            String trailerNumber = mEventDataFields.getTrailerNumber();
            // Stored trailers are one space-separated string. For example, "A B" yields two
            // entries and two visible rows, while an empty string leaves the list empty.
            if (!trailerNumber.isEmpty()) {
                String[] trailerNumbers = trailerNumber.split(" ");
                mList.addAll(Arrays.asList(trailerNumbers));
                mVisibleTrailers = mList.size();
            }
            // Without stored event data this refresh does not run, leaving mVisibleTrailers at 1
            // and the trailer fields untouched.
            updateTrailerData();
        } else if (mVehicle != null) {
            mEditTextCMV.setText(mVehicle.getPowerUnitNumber());
        }

        // This gives row 1's watcher a slot to overwrite. Without it, typing in trailer1 would be
        // lost, since the watcher never adds entries.
        if (mList.isEmpty())
            mList.add("");

        // Resolve protocol (stored per vehicle) and update visibility of Odometer
        CanProtocol protocol = TruckData.getInstance().getResolvedProtocol();
        // When live telemetry cannot tell the protocol, the id saved for this vehicle under
        // protocol_<vehicleId> is used instead. An id of 0 means none was saved, so the live value
        // is kept.
        if (protocol == CanProtocol.NOT_AVAILABLE || protocol == CanProtocol.UNIDENTIFIED) {
            int id = mGeneralPrefManager.getInt(String.format("protocol_%s", mVehicle.getId())).getOr(0);
            if (id != 0)
                protocol = CanProtocol.getById(id);
        } else {
            // A known protocol overwrites the saved id, and commit writes it synchronously.
            mGeneralPrefManager.getInt(String.format("protocol_%s", mVehicle.getId())).put(protocol.id).commit();
        }

        mNeedSetupOdometer = CommService.getInstance().isBtConnected() && !protocol.odometerIsPresent;
        mInputOdometer.setVisibility(mNeedSetupOdometer ? View.VISIBLE : View.GONE);

        // This fills the field with the telemetry distance in the current unit and records it as
        // mOriginalDistance.
        if (mNeedSetupOdometer)
            updateOdometer();
    }

    // ------------------------------------
    // EditTexts
    // ------------------------------------

    private void setupEditTexts() {
        addTextWatcher(mEditTextTrailer1);
        addTextWatcher(mEditTextTrailer2);
        addTextWatcher(mEditTextTrailer3);
    }

    private void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole text into the matching mList slot. The size checks
                // skip rows that have no entry yet. setText in updateTrailerData also fires this
                // watcher.
                switch (editText.getId()) {
                    case R.id.trailer1:
                        if (mList.size() > 0)
                            mList.set(0, s.toString());
                        break;
                    case R.id.trailer2:
                        if (mList.size() > 1)
                            mList.set(1, s.toString());
                        break;
                    case R.id.trailer3:
                        if (mList.size() > 2)
                            mList.set(2, s.toString());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // ------------------------------------
    // Buttons actions
    // ------------------------------------
    @SuppressWarnings("ConstantConditions")
    public void setupButtons() {
        mButtonOk.setOnClickListener(this);
        mButtonAddTrailer.setOnClickListener(this);
        mButtonRemoveTrailer1.setOnClickListener(this);
        mButtonRemoveTrailer2.setOnClickListener(this);
        mButtonRemoveTrailer3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any action, including validation that may show field
        // errors.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.ok:
                saveEleRecordData();
                break;

            case R.id.add_trailer:
                addRemoveTrailer(true);
                break;

            case R.id.removeTrailer1:
                // Removal shifts later entries down, and addRemoveTrailer then refills the rows
                // from the shorter list. For example, removing row 1 of [A, B] leaves [B] shown in
                // row 1, with one visible row.
                mList.remove(0);
                addRemoveTrailer(false);
                break;
            case R.id.removeTrailer2:
                mList.remove(1);
                addRemoveTrailer(false);
                break;
            case R.id.removeTrailer3:
                mList.remove(2);
                addRemoveTrailer(false);
                break;
        }
    }

    private void saveEleRecordData() {
        // Reset errors
        mInputCMV.setError(null);
        mInputCMV.setErrorEnabled(false);

        mInputShipping.setError(null);
        mInputShipping.setErrorEnabled(false);

        mInputTrailer1.setError(null);
        mInputTrailer1.setErrorEnabled(false);

        mInputTrailer2.setError(null);
        mInputTrailer2.setErrorEnabled(false);

        mInputTrailer3.setError(null);
        mInputTrailer3.setErrorEnabled(false);

        mInputOdometer.setError(null);
        mInputOdometer.setErrorEnabled(false);

        // Errors were cleared above, so only the errors reported by this save remain visible.
        String cmv = mEditTextCMV.getText().toString();
        String shipping = mEditTextShipping.getText().toString();
        String odometer = mEditTextOdometer.getText().toString();

        // Trailers are passed as entered, empty strings included. Any error comes back through
        // invalidTrailer with a row index.
        String[] trailers = new String[mList.size()];
        mList.toArray(trailers);

        // The odometer is sent only when the field is shown and its text differs from the last
        // telemetry value. An untouched field sends false.
        boolean sendOdometer = !mOriginalDistance.equals(odometer) && mNeedSetupOdometer;

        // Odometer is sent in miles
        if (sendOdometer && !odometer.isEmpty() && !getHosRule().isImperialUnit()) {
            // Metric entries are converted and rounded to a whole number before sending; imperial
            // entries pass through as typed.
            odometer = String.valueOf(Math.round(UnitHelper.kmsToMiles(Float.parseFloat(odometer))));
        }
        mPresenter.saveEldRecordData(
                mUser.getDriverId(),
                sendOdometer,
                odometer,
                cmv,
                shipping,
                trailers
        );
    }

    // ------------------------------------
    // Trip Details View
    // ------------------------------------

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    public void addRemoveTrailer(boolean visibile) {
        // These guards keep mVisibleTrailers within 0..3. At either bound nothing changes, not
        // even the displayed rows.
        if (visibile && mVisibleTrailers == MAX_VISIBLE_TRAILERS) return;
        if (!visibile && mVisibleTrailers == MIN_VISIBLE_TRAILERS) return;

        if (visibile) {
            mVisibleTrailers++;
            // Adding appends a blank entry so the new row's watcher has a slot. Removal relies on
            // the caller having already removed the entry from mList.
            mList.add("");
        } else {
            mVisibleTrailers--;
        }
        updateTrailerData();
    }

    /**
     * Update trailer data
     */
    private void updateTrailerData() {
        // Update values
        mEditTextTrailer1.setText(mList.size() > 0 ? mList.get(0) : "");
        // Rows beyond the list length are blanked, so shifted entries never leave stale text
        // behind.
        mEditTextTrailer2.setText(mList.size() > 1 ? mList.get(1) : "");
        mEditTextTrailer3.setText(mList.size() > 2 ? mList.get(2) : "");

        // Update visibility
        mLayoutTrailer1.setVisibility(mVisibleTrailers >= 1 ? View.VISIBLE : View.GONE);
        mLayoutTrailer2.setVisibility(mVisibleTrailers >= 2 ? View.VISIBLE : View.GONE);
        mLayoutTrailer3.setVisibility(mVisibleTrailers >= 3 ? View.VISIBLE : View.GONE);

        // Update button
        mButtonAddTrailer.setVisibility(mVisibleTrailers >= MAX_VISIBLE_TRAILERS ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up only finishes the screen in the login flow. From navigation the item is left to the
        // base class.
        if (id == android.R.id.home && !mFromNav) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void invalidPowerUnitNumber() {
        mInputCMV.setError(getString(R.string.invalid_cmv_power_unit));
    }

    @Override
    public void invalidOdometer() {
        mInputOdometer.setError(getString(R.string.please_enter_odometer));
    }

    @Override
    public void invalidOdometerGreaterThanLimit() {
        // The message matches the unit currently shown in the odometer field.
        mInputOdometer.setError(getString(getHosRule().isImperialUnit() ?
                R.string.please_enter_odometer_greater_than_limit_mi :
                R.string.please_enter_odometer_greater_than_limit_km));
    }

    @Override
    public void invalidShipping() {
        mInputShipping.setError(getString(R.string.invalid_shipping));
    }

    @Override
    public void invalidTrailer(int position) {
        // position is a zero-based row index. Values outside 0..2 mark no field.
        switch (position) {
            case 0:
                mInputTrailer1.setError(getString(R.string.invalid_trailer1));
                break;
            case 1:
                mInputTrailer2.setError(getString(R.string.invalid_trailer2));
                break;
            case 2:
                mInputTrailer3.setError(getString(R.string.invalid_trailer3));
                break;
        }
    }

    @Override
    public void onEldRecordDataError() {
        toast(R.string.message_eld_record_data_error);
    }

    @Override
    public void onEldRecordDataSuccess() {
        toast(R.string.message_eld_record_data_success);
        goToHome();
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        // The requested type is ignored; the custom loading indicator is always used.
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    private void goToHome() {

        // These steps run only after OK in the login flow: dongle events are released, the driver
        // login is recorded, time control starts and, for drivers using a dongle, tracking starts.
        // From navigation the screen only opens HomeActivity.
        if (!mFromNav) {
            // Release dongle events
            DongleHelper.getInstance().releaseEvents();
            // Register logged in event
            mIntermediateEventPresenter.driverLoginLogout(mUser, true, false);
            // Start time control service
            startService(new Intent(TripDetailsActivity.this, TimeControlService.class));
            // Start tracking service
            if (!EldBluetoothDevice.isNoDongle() && mUser.isDriver()) {
                startService(new Intent(TripDetailsActivity.this, TrackingService.class));
            }
        }

        Intent intent = new Intent(this, HomeActivity.class);
        // This activity is not finished here, so it stays on the back stack.
        this.startActivity(intent);
    }

    @Override
    protected void onHosRuleUpdated() {
        super.onHosRuleUpdated();
        // A rule change may switch units, so the odometer field is recomputed.
        updateOdometer();
    }

    private void updateOdometer() {
        boolean hasEdit = false;

        String odometer = mEditTextOdometer.getText().toString();

        // A user edit is text that is non-empty and differs from the last telemetry value.
        if (!mOriginalDistance.equals(odometer) && !odometer.isEmpty())
            hasEdit = true;

        // Telemetry distance is rounded to whole units, using the miles getter when the rule is
        // imperial.
        mOriginalDistance = String.valueOf(
                Math.round(getHosRule().isImperialUnit() ? TruckData.getInstance().getResolvedTotalDistanceMph() : TruckData.getInstance().getResolvedTotalDistance())
        );
        mInputOdometer.setHint(getString(getHosRule().isImperialUnit() ? R.string.total_vehicle_miles : R.string.total_vehicle_km));
        // This overwrites any edit. The text captured above restores it below.
        mEditTextOdometer.setText(mOriginalDistance);

        // When the unit changed since the last refresh, the edit is converted into the new unit;
        // otherwise it is put back unchanged.
        if (mHosHule == null || mHosHule.isImperialUnit() != getHosRule().isImperialUnit()) {
            mHosHule = getHosRule();

            // Convert the edited value to the new unit
            if(hasEdit) {
                float km = Float.parseFloat(odometer);
                odometer = mHosHule.isImperialUnit() ? String.valueOf(Math.round(UnitHelper.kmsToMiles(km)) ): String.valueOf(Math.round(UnitHelper.mile2Km(km)));
                mEditTextOdometer.setText(odometer);
            }
        }else if(hasEdit){
            mEditTextOdometer.setText(odometer);
        }
    }
}
