/*
 * Shows the home HOS summary: a chart and totals of today's events, four remaining-time clocks
 * from the active rule's deadline, a violation icon, diagnostic and malfunction indicators, and
 * the dongle's connection state. On each resume it subscribes to EldObservables streams and calls
 * loadData. loadData reads the primary user, refreshes the indicators, fetches today's events for
 * the chart, then updates the clocks and the violation icon; stream emissions rerun the matching
 * parts. While the dongle is disconnected, a one-second timer blinks its indicator and after
 * timeToAlert ticks opens a lost-connection dialog held in a static field; a reconnect stops the
 * timer, closes the dialog and resets counter. Panel taps open log, day-log and malfunction
 * screens unless the user is a driver who is driving, and lifecycle steps are appended to a daily
 * log file.
 */
package com.pellenex.eld.home.logs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.logs.ListLogsActivity;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.malfunction.list.ListMalfunctionActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.hos.HOSChart;
import com.pellenex.eld.widget.hos.HOSData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HomeLogsFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener {

    public static final String TAG = HomeLogsFragment.class.getSimpleName();
    /**
     * Static, so one dialog reference is shared by every instance of this fragment;
     * showAlertDeviceStatusConnection refuses to open a second one while it shows, and onDestroy,
     * hideAlertDeviceStatusConnection and the dialog's OK button each clear it.
     */
    static AlertDialog mAlertDeviceStatus;
    @BindView(R.id.layout_log_bar)
    LinearLayout mLogBar;
    @BindView(R.id.hos_content)
    LinearLayout mLayoutHosContent;
    @BindView(R.id.layout_diagnostic)
    LinearLayout mLayoutDiagnostic;
    @BindView(R.id.layout_malfunction)
    LinearLayout mLayoutMalfunction;
    @BindView(R.id.layout_dongle)
    LinearLayout mLayoutDongle;
    @BindView(R.id.status_diagnostic)
    AppCompatRadioButton mRadioDiagnostic;
    @BindView(R.id.status_malfunction)
    AppCompatRadioButton mRadioMalfunction;
    @BindView(R.id.status_dongle)
    AppCompatRadioButton mRadioDongleStatus;

    @BindView(R.id.diagnostic)
    TextView mTextDiagnostic;

    @BindView(R.id.malfunction)
    TextView mTextMalfunction;
    @BindView(R.id.dongle)
    TextView mTextDongle;

    @BindView(R.id.hos_chart)
    HOSChart mHosChart;

    @BindView(R.id.available_driving)
    TextView mClockAvailableDriving;
    @BindView(R.id.break_required)
    TextView mClockBreakRequired;
    @BindView(R.id.shift_hour_left)
    TextView mClockShiftHourLeft;
    @BindView(R.id.cycle_hour_left)
    TextView mClockCycleHourLeft;

    @BindView(R.id.imageview_violation_indication)
    ImageView mImageViewViolationIndicator;

    TruckData mTruckData;

    /**
     * Chart rows built from mListItems in setHosData; mListItems holds today's events fetched in
     * loadData, so loadData must run before the chart can show anything.
     */
    List<HOSData> mListHosData;
    List<Event> mListItems;
    User mUser;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; used for the delayed load in onResume and for showing the alert from a
     * blink tick.
     */
    Handler mHandler = new Handler();

    EldObservables eldObservables;

    /**
     * Current blink timer, kept so stopIndicadorUpdate can dispose it; each startIndicadorUpdate
     * replaces it with a new subscription.
     */
    Disposable deviceStatusIndicatorDisposable;

    /**
     * Counted in blink ticks, not seconds: the timer's first tick comes 10 ms after it starts and
     * then one every 1000 ms, so the 120th tick, which opens the alert, lands about 119 s after
     * blinking began.
     */
    int timeToAlert = 60 * 2; //2 minutes to show alert
    /**
     * This is reset when the device connects, so the alert can be raised again after a later
     * disconnect.
     */
    int counter = 0;

    /**
     * Views are bound before initUI, which sets listeners on the bound layouts; no data is loaded
     * here, that waits for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_logs, container, false);
        ButterKnife.bind(this, v);
        mTruckData = TruckData.getInstance();
        initUI();
        Timber.d("onCreateView()");
        logAction("HomeLogsFragment onCreateView()");
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart()");
        logAction("HomeLogsFragment onStart()");
    }

    /**
     * Dismissing and nulling the static dialog here keeps it from outliving this fragment and
     * being found by a later instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideAlertDeviceStatusConnection();
        mAlertDeviceStatus = null;
        logAction("HomeLogsFragment onDestroy()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logAction("HomeLogsFragment onAttach()");
    }

    /**
     * Runs on every onResume; each handler below refreshes one part of the screen when its
     * EldObservables stream emits, and the five disposables are handed to the base class's
     * subscribe.
     */
    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();
        subscribe(
                subscribeDongleStatus(),
                subscribeOnDataUpdated(),
                subscribeOnViolationUpdated(),
                subscribeMalfunctionUpdated(),
                subscribeEldDataSync()
        );
    }

    /**
     * observeOn moves each tick to the main thread, so updateDeviceIndicator can touch views and
     * the counter there.
     */
    private Disposable subscribeDeviceStatusIndicator() {
        deviceStatusIndicatorDisposable = Observable.interval(10, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    Timber.d("Time: " + time);
                    updateDeviceIndicator();
                });
        return deviceStatusIndicatorDisposable;
    }

    /**
     * Each tick flips the dongle radio between fully opaque and invisible, so while disconnected
     * it blinks with a two-second period, and advances the alert counter.
     */
    private void updateDeviceIndicator() {
        mRadioDongleStatus.post(() -> {
            // The view field may be cleared by unbinding between posting and running, hence the
            // check inside the runnable.
            if (mRadioDongleStatus != null) {
                mRadioDongleStatus.setAlpha(mRadioDongleStatus.getAlpha() == 1f ? 0f : 1f);
            }
        });
        // counter only grows while it is at most timeToAlert: tick 120 makes it 120 and posts the
        // alert, tick 121 makes it 121, and from then on it stops, so the alert is raised once
        // until a reconnect resets counter to 0.
        if (counter <= timeToAlert) {
            counter++;
            if (counter == timeToAlert) {
                mHandler.post(() -> showAlertDeviceStatusConnection());
            }
        }
    }

    /**
     * No schedulers here; updateDongleStatus does its own attachment checks and posts the view
     * work to the dongle radio.
     */
    private Disposable subscribeDongleStatus() {
        return eldObservables.dongleStatusObservable.subscribe(isDongleConnected -> {
            updateDongleStatus(isDongleConnected);
        });
    }

    private Disposable subscribeOnDataUpdated() {
        return eldObservables.reloadEldDataObservable.subscribe(reloadEldData -> {
            loadData();
        });
    }

    /**
     * This and the next two subscriptions deliver on the main thread because their handlers set
     * view text, tints and visibility.
     */
    private Disposable subscribeOnViolationUpdated() {
        return eldObservables.violationsUpdatedObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(violations -> {
                    Timber.d("violationsUpdatedObservable...");
                    updateHosClocks();
                });
    }

    private Disposable subscribeMalfunctionUpdated() {
        return eldObservables.malfunctionUpdatedObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(violations -> {
                    Timber.d("malfunctionUpdatedObservable...");
                    updateDiagnosticIndicatorStatus();
                });
    }

    /**
     * A finished sync reloads the whole screen, the same as a reload request.
     */
    private Disposable subscribeEldDataSync() {
        return eldObservables.eldDataSyncDoneObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(violations -> {
                    Timber.d("eldDataSyncDoneObservable...");
                    loadData();
                });
    }


    /**
     * Order matters: the user supplies the driver id, the events must be fetched before setHosData
     * builds the chart, and updateHosClocks runs last so it also refreshes the violation icon.
     * With no primary user, nothing on screen changes.
     */
    private void loadData() {
        mUser = User.getPrimaryUser();
        if (mUser == null) {
            return;
        }
        updateDiagnosticIndicatorStatus();

        Timber.d("@@@ HomeLogsFragment fetchByTodayForPlot");
        mListItems = Event.fetchByTodayForPlot(mUser.getDriverId());
        setHosData();
        updateHosClocks();
    }

    private void updateDiagnosticIndicatorStatus() {
        // The value stored under key_last_login, or an empty string when absent, is passed as the
        // vin for the diagnostic status lookup.
        String vin = GeneralPrefManager.getDefault(getActivity()).getString("key_last_login").getOr("");
        String status_malfunction = Event.fetchLastMalfunctionIndicatorStatus();
        String status_diagnostic = Event.fetchLastDiagnosticIndicatorStatus(vin);

        // A status of "0" means no error for both indicators; any other string selects the error
        // tint and error text. The last argument is false for diagnostics and true for
        // malfunctions.
        ColorStateList colorStateList = Malfunction.getColorStateList(getActivity(), status_diagnostic.equals("0"), false);
        CompoundButtonCompat.setButtonTintList(mRadioDiagnostic, colorStateList);
        ColorStateList colorStateList2 = Malfunction.getColorStateList(getActivity(), status_malfunction.equals("0"), true);
        CompoundButtonCompat.setButtonTintList(mRadioMalfunction, colorStateList2);

        mTextDiagnostic.setText(status_diagnostic.equals("0") ? R.string.no_error_found_data_diagnostic : R.string.error_detail_data_diagnostic);
        mTextMalfunction.setText(status_malfunction.equals("0") ? R.string.no_error_found : R.string.error_detail);
    }

    /**
     * Only these four panels get the fragment as click listener; the dongle panel gets none here.
     */
    @Override
    public void initUI() {
        mLogBar.setOnClickListener(this);
        mLayoutHosContent.setOnClickListener(this);
        mLayoutDiagnostic.setOnClickListener(this);
        mLayoutMalfunction.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position, Object object) {

    }

    @Override
    public void onClick(View v) {
        // mUser is set only in loadData, so it may still be null here. Drivers who are driving
        // are blocked from every screen below.
        if (mUser != null && mUser.isDriver() && mUser.isDriving()) {
            toast(R.string.not_allowed_while_driving);
            return;
        }
        // The diagnostic and malfunction panels open the same list screen, told apart by the type
        // extra 0 or 1.
        switch (v.getId()) {
            case R.id.layout_log_bar:
                openLogs();
                break;
            case R.id.hos_content:
            case R.id.layout_log_day:
                openLogDay();
                break;
            case R.id.layout_diagnostic:
                openMalfunctions(0);
                break;
            case R.id.layout_malfunction:
                openMalfunctions(1);
                break;
        }
    }

    private void openMalfunctions(int type) {
        Intent intent = new Intent(getActivity(), ListMalfunctionActivity.class);
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }

    private void openLogDay() {
        // UTC now is shifted by Event.getTimezoneOffset before formatting. For an offset of
        // 18,000,000 ms (5 h) at 03:00 UTC, the time becomes 22:00 of the previous day, and that
        // day is the date passed.
        Calendar calendar = DateUtils.getUtcCalendar();
        long timezoneOffset = Event.getTimezoneOffset(calendar);
        long calendarMillis = calendar.getTimeInMillis();
        calendarMillis -= timezoneOffset;
        calendar.setTimeInMillis(calendarMillis);
        String dateTodayAsPreviousDayLogsDate = Event.calendarToEventDate(calendar);

        Intent intent = new Intent(getActivity(), DayLogsActivity.class);
        intent.putExtra("extra_date", dateTodayAsPreviousDayLogsDate);
        getActivity().startActivity(intent);
    }

    private void openLogs() {
        Intent intent = new Intent(getActivity(), ListLogsActivity.class);
        getActivity().startActivity(intent);
        // Must follow startActivity to take effect: the new screen slides up while this one stays.
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    private void setHosData() {
        // setupListHOSData needs the activity as context, so a detached fragment skips the chart.
        if (getActivity() == null) {
            return;
        }
        mListHosData = Event.setupListHOSData(getActivity(), mListItems);
        mHosChart.setHosData(mListHosData);
        // Totals for the right-hand labels come from the same event list as the chart rows.
        mHosChart.setLabelsXRight(Event.calculateTotals(mListItems));
        // disable hardware acceleration
        mHosChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void updateHosClocks() {
        // The clocks come from the deadline of the rule chosen in preferences. If that deadline is
        // null, or the rule is neither US nor CA, the four clocks keep their previous text, but
        // the violation icon is still updated.
        Deadline deadline = ViolationHelper.getInstance().getDeadline();
        CaDeadline caDeadline = ViolationHelper.getInstance().getCaDeadline();

        if (GeneralPrefManager.getDefault(getActivity()).getHosRule() == HosRule.HOS_US && deadline != null) {
            mClockAvailableDriving.setText(deadline.getDrivingLimit().getHHMMStr());
            mClockBreakRequired.setText(deadline.getBreakRequiredLimit().getHHMMStr());
            mClockShiftHourLeft.setText(deadline.getWorkShiftLimit().getHHMMStr());
            mClockCycleHourLeft.setText(deadline.getCycleRuleLimit().getHHMMStr());
        } else if (GeneralPrefManager.getDefault(getActivity()).getHosRule() == HosRule.HOS_CA && caDeadline != null) {
            mClockAvailableDriving.setText(caDeadline.getDrivingLimit().getHHMMStr());
            mClockBreakRequired.setText(caDeadline.getBreakRequiredLimit().getHHMMStr());
            mClockShiftHourLeft.setText(caDeadline.getWorkShiftLimit().getHHMMStr());
            mClockCycleHourLeft.setText(caDeadline.getCycleRuleLimit().getHHMMStr());
        }
        updateViolationIndicator();
    }

    private void updateViolationIndicator() {
        // Same shift of UTC now by the event timezone offset as openLogDay, so the icon reflects
        // violations on the same day the day-log screen opens.
        Calendar calendar = DateUtils.getUtcCalendar();
        long timezoneOffset = Event.getTimezoneOffset(calendar);
        long calendarMillis = calendar.getTimeInMillis();
        calendarMillis -= timezoneOffset;
        calendar.setTimeInMillis(calendarMillis);

        HosRule hosRule = GeneralPrefManager.getInstance().getHosRule();
        boolean isVisible = ViolationHelper.getInstance()
                .hasViolationsForDate(calendar, hosRule);
        // GONE rather than INVISIBLE, so the icon takes no space when that day has no violations
        // under the current rule.
        mImageViewViolationIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("lifecycle: onResume()");
        logAction("HomeLogsFragment onResume()");
        // Subscribing before the first load means a change emitted during or after it still
        // triggers a refresh.
        subscribeObservables();
        if (isAdded()) {
            Timber.d("@@@ HomeLogsFragment loadData() Frag onResume");
            loadData();
        } else {
            // If the fragment is not yet added, the load is retried once 200 ms later through
            // mHandler, without checking again.
            mHandler.postDelayed(() -> {
                Timber.d("@@@ HomeLogsFragment loadData() Frag onResume Delayed");
                loadData();
            }, 200);
        }
    }


    private void updateDongleStatus(boolean isConnected) {
        // An emission that fails any check is dropped, not queued, so the indicator keeps the last
        // accepted status until the stream emits again.
        if (mRadioDongleStatus != null && getActivity() != null && isAdded() && !isDetached()
                && isMenuVisible()) {
            mRadioDongleStatus.post(() -> {
                updateDeviceStatusIndicator(isConnected);
            });
        }
    }

    /**
     * Three cases: with no dongle the text reads no device in gray and blinking stops; connected
     * gives dark text, closes the alert, resets counter and stops blinking; disconnected gives
     * gray text and restarts the blink timer. The tint is then set from isConnected in every case,
     * so no dongle with isConnected false shows red.
     */
    public void updateDeviceStatusIndicator(boolean isConnected) {
        if (EldBluetoothDevice.isNoDongle) {
            mTextDongle.setText(getString(R.string.no_device));
            mTextDongle.setTextColor(getResources().getColor(R.color.gray2));
            stopIndicadorUpdate();
        } else {
            mTextDongle.setText(getString(R.string.device));

            mTextDongle.setTextColor(getResources().getColor(isConnected ? R.color.black_75 : R.color.gray2));
            if (isConnected) {
                hideAlertDeviceStatusConnection();
                counter = 0;
                // Alpha is forced to 1 because the last blink tick may have left the radio
                // invisible.
                mRadioDongleStatus.setAlpha(1);
                stopIndicadorUpdate();
            } else {
                startIndicadorUpdate();
            }

        }
        ColorStateList colorStateList = getColorStateList(isConnected);
        CompoundButtonCompat.setButtonTintList(mRadioDongleStatus, colorStateList);
        CompoundButtonCompat.setButtonTintList(mRadioDongleStatus, colorStateList);
        mRadioDongleStatus.invalidate();
    }

    private void startIndicadorUpdate() {
        // Disposing first keeps repeated disconnect emissions from stacking timers, which would
        // flip alpha more than once per second and advance counter faster.
        stopIndicadorUpdate();
        subscribe(subscribeDeviceStatusIndicator());
    }

    private void stopIndicadorUpdate() {
        if (deviceStatusIndicatorDisposable != null
                && !deviceStatusIndicatorDisposable.isDisposed()) {
            deviceStatusIndicatorDisposable.dispose();
        }
    }

    public ColorStateList getColorStateList(boolean isConnected) {
        // The unchecked and checked states get the same colour, so the tint does not depend on the
        // radio's checked state.
        return new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        },
                new int[]{
                        isConnected && isAdded() ? getResources().getColor(R.color.green) : Color.RED,
                        isConnected && isAdded() ? getResources().getColor(R.color.green) : Color.RED
                }
        );
    }

    public void hideAlertDeviceStatusConnection() {
        if (mAlertDeviceStatus != null && mAlertDeviceStatus.isShowing()) {
            // Errors from dismiss are swallowed and the field is still cleared; a dialog that
            // exists but is not showing is left in the field.
            try {
                mAlertDeviceStatus.dismiss();
            } catch (Exception ignored) {
            }
            mAlertDeviceStatus = null;
        }
    }

    public void showAlertDeviceStatusConnection() {
        // Skips when a dialog already shows or there is no dongle, so reaching timeToAlert opens
        // at most one dialog.
        if ((mAlertDeviceStatus != null && mAlertDeviceStatus.isShowing()) || EldBluetoothDevice.isNoDongle()) {
            return;
        }
        mAlertDeviceStatus = showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_lost_connection),
                getString(R.string.button_ok),
                null,
                v -> {
                    // The OK handler closes the dialog and clears the shared field, so the next
                    // threshold can open a new one.
                    if (mAlertDeviceStatus != null) {
                        mAlertDeviceStatus.dismiss();
                        mAlertDeviceStatus = null;
                    }
                }, null);
    }

    private void logAction(String message) {
        // One file per day, named by the current date as yyyyMMdd followed by
        // _request_dongle_data, so each day's messages go to their own file.
        String fileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data";
        LogUtils.appendLog("eld", fileName, message);
    }
}
