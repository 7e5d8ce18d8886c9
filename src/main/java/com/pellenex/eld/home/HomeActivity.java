/*
 * Runs the main home screen of an ELD app: a collapsible app bar with a duty-status picker, a view
 * pager of logs and telemetry tabs, and the no-motion, continue-PU/YM and location/comment
 * dialogs. onCreate binds the views and builds the tabs and status bar. onResume re-reads the
 * primary user, starts the presenter, registers with CommService and SDSHelper and subscribes to
 * the truck-data streams, and onPause undoes those registrations. Taps, dongle events and SDS
 * callbacks reach the presenter through driverChangeDutyStatus or automaticChangeDutyStatus. Its
 * HomeView callbacks then reload the status bar and rerun violation evaluation, with delayed UI
 * steps posted on one shared mHandler.
 */
package com.pellenex.eld.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.protocol.open.app.CanVar;
import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.base.BaseTabbedDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.rules.motion.NoMotionHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.events.sds.SDSInterface;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.logs.HomeLogsFragment;
import com.pellenex.eld.home.telemetry.TelemetryFragment;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountUser;
import com.pellenex.eld.webservice.vehicle.CanProtocol;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import timber.log.Timber;

import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_MOTION_START;

public class HomeActivity extends BaseTabbedDrawerActivity implements HomeView,
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener, CommService.CommListener, SDSInterface {

    /**
     * Intent extra key read by checkExtras; its int value is handed to showAlert, and a missing
     * value becomes -1, which showAlert ignores.
     */
    public static final String EXTRA_SHOW_ALERT_ID = "extra_show_alert";
    /**
     * The only alert id showAlert acts on; it opens the no-motion dialog.
     */
    public static final int ALERT_ID_DRIVE_NO_MOTION = 42;

    private static final int TAB_LOGS = 0;
    private static final int TAB_TELEMETRY = 1;

    /**
     * Delay in milliseconds before the no-motion dialog switches the driver to on duty by itself:
     * 30 * 1000 = 30000 in developer builds, 60 * 1000 = 60000 otherwise.
     */
    public static final int CHANGE_TO_ON_DUTY = (BuildConfig.DEVELOPER_MODE ? 30 : 60) * 1000;
    /**
     * Static, so it outlives a single activity instance. Opening the location/comment dialog or
     * the continue dialog sets it true, which blocks further continue prompts. Logout, the SDS
     * intent extra and handleYmPuOnEngineActivity reset it.
     */
    public static boolean mYetAskedToContinueInPuYm = false;
    /**
     * True from the moment the continue dialog is shown until dismissDialogContinuePuYmVisible
     * clears it.
     */
    public static boolean mShowingPuDialogConfirmation = false;

    @BindView(R.id.main_content) AppBarLayout mAppBarLayout;
    @BindView(R.id.collapsing_layout) CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.text_view_title) TextView mTextViewTitle;
    @BindView(R.id.text_view_subtitle) TextView mTextViewSubtitle;
    @BindView(R.id.date_picker_button) RelativeLayout mDutyStatusPickerButton;
    @BindView(R.id.arrow) ImageView mArrow;
    @BindView(R.id.ds_off) ImageView mButtonDsOff;
    @BindView(R.id.ds_sb) ImageView mButtonDsSb;
    @BindView(R.id.ds_d) ImageView mButtonDsD;
    @BindView(R.id.ds_on) ImageView mButtonDsOn;
    @BindView(R.id.ds_m) ImageView mButtonDsYm;
    @BindView(R.id.ds_pu) ImageView mButtonDsPu;
    @BindView(R.id.ll_duty_status_panel) LinearLayout mLayoutDutyStatusPanel;
    @BindView(R.id.layout_pu) RelativeLayout mLayoutPu;
    @BindView(R.id.layout_m) RelativeLayout mLayoutYm;

    EldObservables eldObservables;

    /**
     * Whether the duty-status panel is open; only handleExpansion flips it, and several callbacks
     * collapse the panel when it is true.
     */
    private boolean isExpanded = false;
    /**
     * Current arrow angle in degrees; starts at 360 and each toggle moves it by 180 taken modulo
     * 360.
     */
    private float mCurrentRotation = 360;

    /**
     * Ids of all six status buttons; disableButtons clears each of them before updateDutyStatus
     * highlights one.
     */
    int[] mDutyStatusButtons = {R.id.ds_off, R.id.ds_sb, R.id.ds_d, R.id.ds_on, R.id.ds_m, R.id.ds_pu};
    /**
     * Holds the view id of the highlighted button, not a DutyStatus; onClick compares the tapped
     * id against it so the current status is not sent again. Initial 0 matches no view.
     */
    int mSelectedStatus = 0;

    /**
     * Created on the main thread with the activity, so posted work touches views safely;
     * removeCallbacks for mChangeToOnDuty relies on this being the same instance that posted it.
     */
    Handler mHandler = new Handler();
    User mUser;
    private HomePresenter mPresenter;
    EventHelper mEventHelper;
    /**
     * Last protocol handled by handleTabsVisibilityAndProtocolAlert, compared by reference so tabs
     * are only reshown or hidden when the resolved protocol changes; starts null.
     */
    private CanProtocol mLastKnownProtocol;

    /**
     * Filled lazily from the app bar's total scroll range on the first offset callback and then
     * reused as the divisor for the collapse percentage.
     */
    int mMaxScrollSize;
    TruckData mTruckData;
    BaseTabbedDrawerActivity.TabAdapter mTabAdapter;
    /**
     * Set once the VIN-mismatch dialog is shown, so later emissions are ignored for the life of
     * this instance.
     */
    boolean mHasInvalidVinAlert = false;
    AlertDialog mNoMotionDialog;
    AlertDialog mDialogContinuePuYm;
    MenuItem mMenuItemDotInspection;
    /**
     * Set by checkExtras when the SDS extra is present; it makes checkIfNeedToUpdateStatus prompt
     * for PU/YM whatever the last-login comparison says.
     */
    boolean needToHandleSDSFromHelper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must come before initUI and setupAppBar, which both use the @BindView fields.
        ButterKnife.bind(this);

        mPresenter = new HomePresenterImpl(this, this);
        mEventHelper = EventHelper.getInstance();
        eldObservables = EldObservables.getInstance();

        // May be null at this point; setDutyStatusBar and setupAppBar treat a null user like a
        // non-driver.
        mUser = User.getPrimaryUser();
        mTruckData = TruckData.getInstance();

        logAction("HomeActivity onCreate()");

        // Setup UI.
        initData();
        // setDutyStatusBar runs inside initUI and reads mUser, so the user has to be loaded first.
        initUI();

        setupAppBar();

        // Extras are handled one second later on mHandler rather than right away.
        mHandler.postDelayed(this::checkExtras, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        logAction("HomeActivity onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog is dismissed here; an mChangeToOnDuty callback already posted stays
        // queued on mHandler.
        dismissNoMotionDialog();
        logAction("HomeActivity onStop()");
    }

    /**
     * Reads the launch intent: shows a requested alert, announces the logged-in login when a
     * secondary user exists, and on the SDS extra closes any continue dialog and clears the asked
     * flag so the PU/YM prompt can appear again.
     */
    private void checkExtras() {
        if(getIntent().hasExtra(EXTRA_SHOW_ALERT_ID)) {
            showAlert(getIntent().getIntExtra(EXTRA_SHOW_ALERT_ID, -1));
        }
        if(User.getSecondaryUser() != null) {
            toast(getString(R.string.message_logged_as_, mUser.getLogin()));
        }
        if(getIntent().hasExtra("com.pellenex.eld.events.sds.EXTRA_HANDLE_SDS")) {
            dismissDialogContinuePuYmVisible();
            mYetAskedToContinueInPuYm = false;
            needToHandleSDSFromHelper = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        logAction("HomeActivity onResume()");

        // The user is re-read on every resume because login state can change while the screen is
        // away; with no user it logs out and returns before any listener is registered.
        mUser = User.getPrimaryUser();
        if(mUser != null) {
            SDSHelper.getInstance().setInterface(this);
            mPresenter.startActivity();
        } else {
            logoutAndFinish();
            return;
        }

        if(mUser == null) {
            return;
        }

        // Driver-only refresh: fetch events for the driver id, rebuild the highlighted status, and
        // check certification.
        if(mUser.isDriver()) {
            mPresenter.fetchEvent(mUser.getUserToken(), String.valueOf(mUser.getDriverId()));
            reloadDutyStatusBar();
            verifyCertification(true, mUser.getDriverId());
        }

        mHandler.postDelayed(this::checkIfHasLogoutBeforeLastLogin, 1000);
        System.gc();
        updateCrashlyticsData();
        DongleHelper.getInstance().updateGpsAndVehicleData();
        // Paired with removeListener in onPause, so CommListener callbacks arrive only while the
        // screen is resumed.
        CommService.getInstance().addListener(this);

        updateViewStatus();
        subscribeObservables();
    }

    private void subscribeObservables() {
        // Combines the truck-data, VIN-mismatch and clear-no-motion streams in a single call to
        // subscribe.
        subscribe(subscribeTruckData(), subscribeTruckVinStatus(), subscribeClearNoMotion());
    }

    /**
     * Work runs on the io scheduler and results are observed on the main thread, so
     * onTruckDataUpdated can touch views directly.
     */
    private Disposable subscribeTruckData() {
        return mTruckData.truckDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> HomeActivity.this.onTruckDataUpdated(s));
    }

    private Disposable subscribeTruckVinStatus() {
        // Each emission calls vinOtherThanSelected, which shows its dialog only the first time.
        return mTruckData.truckVinOtherThanSelectedObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> vinOtherThanSelected());
    }

    /**
     * No schedulers are applied, so cancelNoMotionDialog runs on whichever thread emits.
     */
    private Disposable subscribeClearNoMotion() {
        return eldObservables.clearNoMotionDialogObservable
                .subscribe(b -> cancelNoMotionDialog());
    }

    /**
     * CAN_VAR_INDEX_PROTOCOL is logged as protocol received and re-evaluates the tabs;
     * CAN_VAR_INDEX_SPEED collapses an open panel once speed shows the vehicle moving; any other
     * code is ignored.
     */
    private void onTruckDataUpdated(short s) {
        switch(s) {
            case CanVar.CAN_VAR_INDEX_PROTOCOL:
                Timber.d("Protocol received");
                handleTabsVisibilityAndProtocolAlert();
                break;

            case CanVar.CAN_VAR_INDEX_SPEED:
                if(isExpanded && mTruckData.isVehicleInMotionBasedOnSpeed()) {
                    handleExpansion();
                }
                break;
        }
    }

    private void vinOtherThanSelected() {
        logAction("HomeActivity vinOtherThanSelected()");

        if(mHasInvalidVinAlert) return;

        mHasInvalidVinAlert = true;
        // The OK button calls goToLogin, which logs out every user and restarts at the login
        // screen.
        showDialogWithCallback(getString(R.string.notice), getString(R.string.message_vin_does_not_match_selected),
                getString(R.string.button_ok), view -> HomeActivity.this.goToLogin(), null);
    }

    private void updateViewStatus() {
        // Deferred by one second; the dongle status, the PU/YM check and the tab update then run
        // in that order on the main thread.
        mHandler.postDelayed(() -> {
            updateDongleStatus();
            checkIfNeedToUpdateStatus();
            handleTabsVisibilityAndProtocolAlert();
        }, 1000);
    }

    private void updateDongleStatus() {
        // Pushes dongle status only when the first tab is a HomeLogsFragment, which happens only
        // for drivers; the getCount check keeps getFragment off an empty adapter.
        if(mUser != null && mUser.isDriver() && mTabAdapter.getCount() > 0 && mTabAdapter.getFragment(TAB_LOGS) instanceof HomeLogsFragment) {
            eldObservables.updateDongleStatus(CommService.getInstance().isBtConnected());
        }
    }

    /**
     * Backfills a logout for the previous session at most once per user, because every path past
     * the first check sets logoutWasRegistered. An empty lastSeen means nothing to backfill, while
     * a null lastSeen falls through to Event.hasLogoutBeforeLastLogin.
     */
    private void checkIfHasLogoutBeforeLastLogin() {
        if(!mUser.isDriver()) return;

        String lastSeen = mUser.getLastSeen();
        Timber.d("TimeControlService lastSeen "+lastSeen);

        if(mUser.logoutWasRegistered()) {
            return;
        }

        if(lastSeen != null && lastSeen.isEmpty()) {
            mUser.setLogoutWasRegistered(true);
            return;
        }

        if(Event.hasLogoutBeforeLastLogin(mUser.getDriverId(), lastSeen)) {
            mUser.setLogoutWasRegistered(true);
            return;
        }

        // The flag is set before registerOldLogout, so a second call returns early even if the
        // presenter request is still pending.
        mUser.setLogoutWasRegistered(true);

        Timber.d("TimeControlService registerOldLogout lastSeen "+lastSeen);
        mPresenter.registerOldLogout(mUser, lastSeen);
    }

    /**
     * Drivers get collapse tracking and a clickable picker. Others get scroll flags of 0 on the
     * bar's first child, which stops scrolling from collapsing it, and the status panel is hidden.
     */
    private void setupAppBar() {
        if(mUser != null && mUser.isDriver()) {
            mAppBarLayout.addOnOffsetChangedListener(this);
            mDutyStatusPickerButton.setOnClickListener(this);
        } else {
            mAppBarLayout.setEnabled(false);

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mAppBarLayout.getChildAt(0).getLayoutParams();
            params.setScrollFlags(0);

            mLayoutDutyStatusPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initUI() {
        super.initUI();

        setCurrentNavItem(R.id.nav_home);
        setDutyStatusBar();
    }

    /**
     * A null or non-driver user gets the static telemetry title instead. For drivers, PU and YM
     * buttons show only if the AccountUser whose account id matches the current account allows
     * them; with no match both stay hidden.
     */
    private void setDutyStatusBar() {
        if(mUser == null || !mUser.isDriver()) {
            setupSupportBar();
            return;
        }

        mButtonDsOff.setOnClickListener(this);
        mButtonDsSb.setOnClickListener(this);
        mButtonDsD.setOnClickListener(this);
        mButtonDsOn.setOnClickListener(this);
        mButtonDsYm.setOnClickListener(this);
        mButtonDsPu.setOnClickListener(this);

        long currentAccountId = Account.getCurrentAccountId();
        boolean allowPu = false;
        boolean allowYm = false;

        for (AccountUser user : mUser.getAccountsUser()) {
            if(currentAccountId == user.getAccount().getId()) {
                allowPu = user.isAllowPersonalUse();
                allowYm = user.isAllowYardMoves();
                break;
            }
        }

        mLayoutPu.setVisibility(allowPu ? View.VISIBLE : View.GONE);
        mLayoutYm.setVisibility(allowYm ? View.VISIBLE : View.GONE);
    }

    private void setupSupportBar() {
        mDutyStatusPickerButton.setClickable(false);
        mArrow.setVisibility(View.GONE);
        mTextViewSubtitle.setVisibility(View.GONE);
        mTextViewTitle.setText(R.string.tab_telemetry);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for drivers, so mMenuItemDotInspection stays null otherwise,
        // and updateMenuItemState checks for that.
        if(mUser != null && mUser.isDriver()) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
            mMenuItemDotInspection = menu.findItem(R.id.menuitem_dot_inspection);
            updateMenuItemState();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuitem_dot_inspection) {
            openDotInspection();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While the user is driving the item is disabled and its icon alpha drops to 130 of 255 to
     * look greyed; otherwise it is enabled at full 255.
     */
    public void updateMenuItemState() {
        if(mMenuItemDotInspection != null && mUser != null) {
            mMenuItemDotInspection.setEnabled(!mUser.isDriving());
            mMenuItemDotInspection.getIcon().setAlpha(mUser.isDriving() ? 130 : 255);
        }
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // Resulting tabs: a driver with a dongle gets logs then telemetry; a driver without a
        // dongle gets logs only; a non-driver gets telemetry only, so TAB_TELEMETRY matches the
        // real index only when the logs tab exists.
        mTabAdapter = new BaseTabbedDrawerActivity.TabAdapter(getSupportFragmentManager());

        if(mUser != null && mUser.isDriver()) {
            mTabAdapter.addFragment(getFragment(TAB_LOGS), getString(R.string.tab_logs));
        }

        if (EldBluetoothDevice.isNoDongle()) {
            if(mUser != null && !mUser.isDriver()) {
                mTabAdapter.addFragment(getFragment(TAB_TELEMETRY), getString(R.string.tab_telemetry));
            }
        } else {
            mTabAdapter.addFragment(getFragment(TAB_TELEMETRY), getString(R.string.tab_telemetry));
        }
        // Posted so the tab check runs after the adapter is attached below.
        mHandler.postDelayed(HomeActivity.this::handleTabsVisibilityAndProtocolAlert, 1000);

        viewPager.setAdapter(mTabAdapter);
    }

    /**
     * Returns early while the resolved protocol is unchanged, so repeated triggers cost little.
     * The protocol is stored before the non-driver branch, so non-drivers hide tabs once per
     * change. An invalid protocol jumps to the first page and hides the tabs 300 ms later.
     */
    public void handleTabsVisibilityAndProtocolAlert() {
        logAction("HomeActivity handleTabsVisibilityAndProtocolAlert()");

        if(mLastKnownProtocol == mTruckData.getResolvedProtocol()) {
            return;
        }

        mLastKnownProtocol = mTruckData.getResolvedProtocol();

        // Hiding the tabs if the current user is not a driver.
        if(mUser != null && !mUser.isDriver()) {
            hideTabs();
            return;
        }

        if(mTruckData.isValidProtocol()) {
            // Protocol listeners are notified only when a second tab exists.
            if(mTabAdapter.getCount() > 1) {
                eldObservables.onProtocolStatusUpdated();
            }

            showTabs();
        } else {
            getViewPager().setCurrentItem(0);
            mHandler.postDelayed(this::hideTabs, 300);
        }
    }

    /**
     * Returns a new fragment with an empty bundle on every call; any value other than TAB_LOGS
     * yields the telemetry fragment.
     */
    public Fragment getFragment(int tab) {
        Bundle bundle = new Bundle();

        switch (tab) {
            case TAB_LOGS:
                return Fragment.instantiate(this, HomeLogsFragment.class.getName(), bundle);
            case TAB_TELEMETRY:
            default:
                return Fragment.instantiate(this, TelemetryFragment.class.getName(), bundle);
        }
    }

    private void openDotInspection() {
        Intent intent = new Intent(this, DotInspectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(mUser == null) return;

        if (User.isSecondaryUserDriving() &&
                (v.getId() == R.id.ds_d || v.getId() == R.id.ds_m)) {
            Timber.d("Toasting 2");
            toast(R.string.not_allowed_while_driver_is_driving);
            return;
        } else if (User.getSecondaryUser() != null
                && v.getId() == R.id.ds_pu) {
            Timber.d("Toasting 3");
            toast(R.string.perform_driver_logout_first);
            return;
        }

        DutyStatus newStatus = null;
        int tvStatus = 0;

        // Don't update status if is not a driver
        if(v.getId() != R.id.date_picker_button && !mUser.isDriver()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ds_off:
                tvStatus = R.string.status_off;
                newStatus = DutyStatus.DUTY_STATUS_OFF;
                break;
            case R.id.ds_sb:
                tvStatus = R.string.status_sb;
                newStatus = DutyStatus.DUTY_STATUS_SB;
                break;
            case R.id.ds_d:
                tvStatus = R.string.status_d;
                newStatus = DutyStatus.DUTY_STATUS_D;
                break;
            case R.id.ds_on:
                tvStatus = R.string.status_on;
                newStatus = DutyStatus.DUTY_STATUS_ON;
                break;
            case R.id.ds_m:
                tvStatus = R.string.status_m;
                newStatus = DutyStatus.DUTY_STATUS_YM;
                break;
            case R.id.ds_pu:
                tvStatus = R.string.status_pu;
                newStatus = DutyStatus.DUTY_STATUS_PU;
                break;
        }

        // The highlight moves before the presenter confirms anything; if the dialog is cancelled,
        // reloadDutyStatusBar restores it from the last stored event.
        if(v.getId() != mSelectedStatus && v.getId() != R.id.date_picker_button ) {
            updateDutyStatus(tvStatus, v.getId());

            if(newStatus != null) {
                openLocationAndCommentDialogIfNeed(newStatus, true);
            }
        }

        handleExpansion();
    }

    private void openLocationAndCommentDialogIfNeed(DutyStatus newStatus, boolean showComment) {
        // First opening: no error markers and empty prefilled fields.
        this.openLocationAndCommentDialogIfNeed(newStatus, showComment, false, "", false, "", "");
    }

    /**
     * Works out which inputs are needed. An exempt user is never asked for location or miles, and
     * without a dongle both are always asked. When nothing is needed, as for a non-exempt user
     * with a dongle, valid GPS and valid miles and showComment false, the status goes straight to
     * the presenter with GPS data.
     */
    private void openLocationAndCommentDialogIfNeed(DutyStatus newStatus, boolean showComment, boolean invalidLocation, String location, boolean invalidComment, String comment, String vehicleMiles) {
        // Marks the PU/YM question as handled so showAlertContinuePuYm won't open on top of this
        // flow.
        mYetAskedToContinueInPuYm = true;
        long accountId = Account.getCurrentAccountId();
        boolean exemptionEnable = mUser.isExemptionEnable(accountId);
        boolean showLocation = !exemptionEnable && (!mTruckData.isGpsValid() || EldBluetoothDevice.isNoDongle());
        boolean showVehicleMiles = !exemptionEnable && (!mTruckData.isValidAccumulatedVehicleMiles() || EldBluetoothDevice.isNoDongle());

        Timber.d("openLocationAndCommentDialogIfNeed() showComment: "+showComment+" / showLocation: "+showLocation+" / showVehicleMiles: "+showVehicleMiles+" / exemptEnable: "+exemptionEnable);

        if(!showLocation && !showComment && !showVehicleMiles) {
            mPresenter.driverChangeDutyStatus(mUser, newStatus, mTruckData.getGpsData(), null, null, null);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Opens the modal.
        View layout = inflater.inflate(R.layout.layout_comment_event, null, false);
        EditText editTextLocation = (EditText) layout.findViewById(R.id.location);
        TextInputLayout textInputLayoutLocation = (TextInputLayout) layout.findViewById(R.id.inputLocation);
        EditText editTextComment = (EditText) layout.findViewById(R.id.comment);
        TextInputLayout textInputLayoutComment = (TextInputLayout) layout.findViewById(R.id.inputComment);
        EditText editTextVehicleMiles = (EditText) layout.findViewById(R.id.miles);
        TextInputLayout textInputLayoutVehicleMiles = (TextInputLayout) layout.findViewById(R.id.inputMiles);

        if(invalidLocation) {
            textInputLayoutLocation.setError(getString(R.string.invalid_location));
        }

        editTextLocation.setText(location);

        // YM and PU need a non-empty comment unless the current account is exempt.
        final boolean commentRequired = isCommentRequired(newStatus);

        if(commentRequired) {
            textInputLayoutComment.setHint(getString(R.string.add_comment_here));
        }

        if(invalidComment) {
            textInputLayoutComment.setError(getString(R.string.invalid_comment_length));
        }

        editTextComment.setText(comment);
        editTextVehicleMiles.setText(vehicleMiles);

        textInputLayoutLocation.setVisibility(showLocation ? View.VISIBLE : View.GONE);
        textInputLayoutComment.setVisibility(showComment ? View.VISIBLE : View.GONE);
        textInputLayoutVehicleMiles.setVisibility(showVehicleMiles ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

        builder.setTitle(R.string.title_attention)
                .setView(layout)
                .setPositiveButton(R.string.send, new OpenLocationCommentClickListener(this, showLocation, editTextLocation,
                        editTextComment, showComment, commentRequired, newStatus, editTextVehicleMiles, showVehicleMiles));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // The tap already moved the highlight, so cancelling restores it from the last stored
            // event.
            reloadDutyStatusBar();
            dialog.dismiss();
        });

        // Not cancelable, so only Send or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Send button of the location/comment dialog (OpenLocationCommentClickListener).
     */
    void onOpenLocationAndCommentDialogClick(boolean showLocation, EditText editTextLocation, EditText editTextComment, boolean showComment,
                                             boolean commentRequired, DutyStatus newStatus, EditText editTextVehicleMiles, boolean showVehicleMiles,
                                             DialogInterface dialog, int which) {
        // A location that is non-empty but under 5 characters is invalid, and so is a
        // comment under 4; empty fields pass unless a comment is required. For
        // example, "abc" as the location fails, while an empty one is sent as "". On
        // failure the dialog is rebuilt with errors and the typed text; miles are
        // never validated.
        boolean invalidLocation1 = showLocation && !editTextLocation.getText().toString().isEmpty() && editTextLocation.getText().toString().length() < 5;
        boolean invalidComment1 = showComment && !editTextComment.getText().toString().isEmpty() && editTextComment.getText().toString().length() < 4;

        if(commentRequired && editTextComment.getText().toString().isEmpty()) {
            invalidComment1 = true;
        }

        if(invalidLocation1 || invalidComment1) {
            openLocationAndCommentDialogIfNeed(newStatus, showComment, invalidLocation1, editTextLocation.getText().toString(), invalidComment1, editTextComment.getText().toString(), editTextVehicleMiles.getText().toString());
        } else {
            // Only the location is trimmed, and fields that were hidden are sent as
            // null.
            String locationValue = showLocation ? editTextLocation.getText().toString().trim() : null;
            String commentValue = showComment ? editTextComment.getText().toString() : null;
            String vehicleMilesValue = showVehicleMiles ? editTextVehicleMiles.getText().toString() : null;
            mPresenter.driverChangeDutyStatus(mUser, newStatus, mTruckData.getGpsData(), locationValue, commentValue, vehicleMilesValue);
            dialog.dismiss();
        }
    }

    private boolean isCommentRequired(DutyStatus newStatus) {
        long currentAccountId = Account.getCurrentAccountId();
        boolean isExemptionEnable = mUser.isExemptionEnable(currentAccountId);
        return !isExemptionEnable && (newStatus.equals(DutyStatus.DUTY_STATUS_YM) || newStatus.equals(DutyStatus.DUTY_STATUS_PU));
    }

    /**
     * Collapsing is always allowed, but expanding is refused while speed shows motion unless a
     * secondary user is driving. The arrow turns 180 degrees over 300 ms and fillAfter keeps its
     * end angle. Tracing mCurrentRotation: expand 360→180, collapse 180→360 stored as 0, expand
     * 0→-180 stored as -180 (Java % keeps the sign), then collapse back to 0.
     */
    public void handleExpansion() {
        RotateAnimation rotateAnimation;

        if (isExpanded) {
            rotateAnimation = new RotateAnimation(mCurrentRotation, mCurrentRotation + 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            mCurrentRotation = (mCurrentRotation + 180) % 360;

            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setDuration(300);
            mArrow.startAnimation(rotateAnimation);

            mAppBarLayout.setExpanded(false, true);
            isExpanded = false;
        } else {
            boolean isSecondaryUserDriving = User.isSecondaryUserDriving();

            if (mTruckData.isVehicleInMotionBasedOnSpeed() && !isSecondaryUserDriving) {
                Timber.d("Toasting 4");
                toast(R.string.not_allowed_while_vehicle_in_motion);
                return;
            }

            rotateAnimation = new RotateAnimation(mCurrentRotation, mCurrentRotation - 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            mCurrentRotation = (mCurrentRotation - 180) % 360;

            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setDuration(300);
            mArrow.startAnimation(rotateAnimation);

            mAppBarLayout.setExpanded(true, true);
            isExpanded = true;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if(mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        int percentage = (Math.abs(verticalOffset) * 100 / mMaxScrollSize);
        Timber.d("Offset percentage "+percentage+" / i "+verticalOffset+" / "+appBarLayout.getBottom());

        if(percentage == 99 && isExpanded) {
            handleExpansion();
        }
    }

    @Override
    public void onUserMostRecentEventReset() {
        super.onUserMostRecentEventReset();
        reloadDutyStatusBar();
    }

    /**
     * Rebuilds the highlight from the user's last event and falls back to Off when there is none.
     * The event code is mapped through DutyStatus, then the PU and YM flags override that mapping,
     * so a flagged event shows PU or YM whatever its code.
     */
    public void reloadDutyStatusBar() {
        if(mUser == null) return;

        setupAccountViewPrimary();

        DutyStatus dsStatus = DutyStatus.DUTY_STATUS_OFF;
        int dsString = R.string.status_off;
        int dsId = R.id.ds_off;

        Event event = mUser.getLastUserEvent();

        if(event == null) {
            updateDutyStatus(dsString, dsId);
            return;
        }

        dsStatus = DutyStatus.getById(Integer.parseInt(event.getEventCode()));

        switch (dsStatus) {
            case DUTY_STATUS_OFF:
                dsString = R.string.status_off;
                dsId = R.id.ds_off;
                break;

            case DUTY_STATUS_SB:
                dsString = R.string.status_sb;
                dsId = R.id.ds_sb;
                break;

            case DUTY_STATUS_D:
                dsString = R.string.status_d;
                dsId = R.id.ds_d;
                break;

            case DUTY_STATUS_ON:
                dsString = R.string.status_on;
                dsId = R.id.ds_on;
                break;

            case DUTY_STATUS_YM:
                dsString = R.string.status_m;
                dsId = R.id.ds_m;
                break;

            case DUTY_STATUS_PU:
                dsString = R.string.status_pu;
                dsId = R.id.ds_pu;
                break;
        }

        if(event.isPersonalUse()) {
            dsString = R.string.status_pu;
            dsId = R.id.ds_pu;
        } else if(event.isYardMoves()) {
            dsString = R.string.status_m;
            dsId = R.id.ds_m;
        }

        updateDutyStatus(dsString, dsId);
    }

    private void cancelNoMotionDialog() {
        logAction("HomeActivity cancelNoMotionDialog()");

        Timber.d("clearNoMotionRunnable mShowAlertNoMotion");
        // Removing the pending runnable stops the automatic switch to on duty before the dialog is
        // closed.
        mHandler.removeCallbacks(mChangeToOnDuty);
        dismissNoMotionDialog();
    }

    /**
     * Shows the dialog at most once at a time. Both buttons call
     * NoMotionHelper.cancelNoMotionAlert, and Edit also opens the panel. mChangeToOnDuty is posted
     * after CHANGE_TO_ON_DUTY and runs unless cancelNoMotionDialog removes it first.
     */
    public void showAlertNoMotion() {
        if(mNoMotionDialog != null && mNoMotionDialog.isShowing()) return;

        mNoMotionDialog = showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_drive_no_motion),
                getString(R.string.confirm), getString(R.string.edit),
                view -> {
                    logAction("HomeActivity: Calling NoMotionHelper.cancelNoMotionAlert() from NoMotionDialog confirm() ");
                    NoMotionHelper.cancelNoMotionAlert(HomeActivity.this);
                }, view -> {
                    logAction("HomeActivity: Calling NoMotionHelper.cancelNoMotionAlert() from NoMotionDialog edit() ");
                    NoMotionHelper.cancelNoMotionAlert(HomeActivity.this);

                    if(!isExpanded) handleExpansion();
                });

        mHandler.postDelayed(mChangeToOnDuty, CHANGE_TO_ON_DUTY);
    }

    private void dismissNoMotionDialog() {
        // Skips dismissal while the activity is finishing; the reference is cleared only when the
        // dialog was really dismissed.
        if(mNoMotionDialog != null && mNoMotionDialog.isShowing() && !isFinishing()) {
            mNoMotionDialog.dismiss();
            mNoMotionDialog = null;
        }
    }

    /**
     * Fires when the no-motion dialog gets no answer in time. It asks the presenter to switch to
     * ON with current GPS data, closes the dialog, then clears the alert and the stored schedule
     * through the application context.
     */
    Runnable mChangeToOnDuty = new Runnable() {
        @Override
        public void run() {
            mPresenter.automaticChangeDutyStatus(mUser, DutyStatus.DUTY_STATUS_ON, mTruckData.getGpsData());
            dismissNoMotionDialog();

            logAction("HomeActivity calling cancelNoMotionAlert() after delay");

            NoMotionHelper.cancelNoMotionAlert(HomeActivity.this.getApplicationContext());
            NoMotionHelper.clearChangeToOnDutySchedulePref(HomeActivity.this.getApplicationContext(), mUser);
        }
    };

    @Override
    public void onDongleNewEvent(EventWithAIMessage event) {
        // Dongle event EVENT_INDEX_MOTION_START collapses the panel if it is open.
        if(event.getEvent().getEventIndex() == EVENT_INDEX_MOTION_START && isExpanded) {
            handleExpansion();
        }
    }

    /**
     * dsId must be one of the six ids in mDutyStatusButtons; all are cleared, then only this one
     * is painted red3.
     */
    public void updateDutyStatus(int titleResource, int dsId) {
        disableButtons();
        findViewById(dsId).setBackgroundColor(getResources().getColor(R.color.red3));
        mSelectedStatus = dsId;
        mTextViewTitle.setText(getString(titleResource));
    }

    public void disableButtons() {
        for (int mDutyStatusButton : mDutyStatusButtons) {
            findViewById(mDutyStatusButton).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    public void updateCrashlyticsData() {
        if(mUser == null) return;
        // Tags crash reports with the user's id, name and email, and adds a firmwareVersion key
        // that holds either the dongle firmware string or "-" depending on isBtConnected.
        Crashlytics.setUserIdentifier(String.valueOf(mUser.getId()));
        Crashlytics.setUserName(mUser.getPerson().getName());
        Crashlytics.setUserEmail(mUser.getPerson().getEmail());
        Crashlytics.setString("firmwareVersion", CommService.getInstance().isBtConnected() ? mTruckData.getDongleFirmwareVersion() : "-");
    }

    @Override
    protected void onPause() {
        super.onPause();

        logAction("HomeActivity onPause()");
        // Undoes the registrations made in onResume in the same order: comm listener, presenter,
        // SDS interface.
        CommService.getInstance().removeListener(this);
        mPresenter.stopActivity();
        SDSHelper.getInstance().removeInterface();
    }

    private void showAlert(int alert) {
        // -1 is the missing-extra default from checkExtras; ids other than
        // ALERT_ID_DRIVE_NO_MOTION do nothing.
        if (alert == -1)  return;
        if (alert == ALERT_ID_DRIVE_NO_MOTION) showAlertNoMotion();
    }

    @Override
    public void exitPersonalUse() {
        super.exitPersonalUse();
        // After leaving PU the driver is prompted for an Off change without a comment field.
        openLocationAndCommentDialogIfNeed(DutyStatus.DUTY_STATUS_OFF, false);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Logging out clears the asked flag so the next user can be prompted again.
        mYetAskedToContinueInPuYm = false;
        dismissDialogContinuePuYmVisible();
    }

    // HomeView Methods

    public void reloadData() {
        Timber.d("@@@ reloadData");
        // Refreshes the shared ELD data streams, then the status highlight, then the inspection
        // menu state.
        eldObservables.reloadEldData();
        reloadDutyStatusBar();
        updateMenuItemState();
    }

    @Override
    public void onLogsUpdated() {
        ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from Home onLogsUpdated");
        // A logs refresh always reruns violation evaluation before the UI reloads.
        ViolationHelper.getInstance().processEventsEvaluation();

        reloadData();
    }

    @Override
    public void onCertificationInvalidated() {
        // Yes sends the driver to certification for the current date; Not ready only dismisses.
        showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_you_must_recertify), getString(R.string.button_yes), getString(R.string.not_ready), v -> {
            dismissDialog();
            goToCertification(Event.calendarToEventDate(Calendar.getInstance()));
        }, v -> dismissDialog());
    }

    @Override
    public void onCreateEventSuccess(Event event) {
        handleNewEvent(event);
    }

    /**
     * Acts only on duty-status-change and PU/YM-indication events, whose type and code are parsed
     * as ints. A DEF code skips the UI reload, but violation evaluation always runs. A driving
     * event closes the continue dialog, and a non-driving event closes the no-motion dialog.
     */
    private void handleNewEvent(Event event) {
        if(event == null) return;

        final int type = Integer.parseInt(event.getEventType());
        final int code = Integer.parseInt(event.getEventCode());

        if(type == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() || type == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()) {
            if(code != DutyStatus.DUTY_STATUS_DEF.getId()) {
                reloadData();
            }

            Timber.d("ViolationHelper: call processEventsEvaluation() from handleNewEvent()");
            ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from New DutyStatus");
            ViolationHelper.getInstance().processEventsEvaluation();

            if(event.isDriving() && isDialogContinuePuYmVisible()) {
                dismissDialogContinuePuYmVisible();
            }

            if(!event.isDriving()) {
                dismissNoMotionDialog();
            }
        }
    }

    @Override
    public void dismissDialogContinuePuYmVisible() {
        // Also clears mShowingPuDialogConfirmation, but mYetAskedToContinueInPuYm stays set.
        if(mDialogContinuePuYm != null) {
            mDialogContinuePuYm.dismiss();
            mDialogContinuePuYm = null;
            mShowingPuDialogConfirmation = false;
        }
    }

    @Override
    public boolean isDialogContinuePuYmVisible() {
        // Tracks the stored dialog reference, not whether the window is showing.
        return mDialogContinuePuYm != null;
    }

    public void showAlertContinuePuYm(DutyStatus dutyStatus) {
        // Shown only if not already asked and no such dialog exists. Yes keeps the current status;
        // No opens the Off dialog without a comment field.
        if (!mYetAskedToContinueInPuYm && mDialogContinuePuYm == null) {
            mYetAskedToContinueInPuYm = true;
            mShowingPuDialogConfirmation = true;

            mDialogContinuePuYm = showDialogWithCallback(getString(R.string.title_notice), getString(R.string.continue_pu_ym_message), getString(R.string.button_yes), getString(R.string.button_no), v -> {
                        HomeActivity.this.dismissDialogContinuePuYmVisible();
                    },
                    v -> {
                        HomeActivity.this.dismissDialogContinuePuYmVisible();
                        openLocationAndCommentDialogIfNeed(DutyStatus.DUTY_STATUS_OFF, false);
                    });
        }
    }

    @Override
    public void handleYmPuOnEngineActivity() {
        Timber.d("SDS : handleYmPuOnEngineActivity");

        Event userMostRecentEvent = mUser.getMostRecentEvent();

        if(userMostRecentEvent == null) return;

        if(userMostRecentEvent.isPersonalUse()) {
            HomeActivity.mYetAskedToContinueInPuYm = false;
            showAlertContinuePuYm(DutyStatus.DUTY_STATUS_PU);
        } else if(userMostRecentEvent.isYardMoves()) {
            openLocationAndCommentDialogIfNeed(DutyStatus.DUTY_STATUS_ON, false);
        }
    }

    private void checkIfNeedToUpdateStatus() {
        if(mUser == null || !mUser.isDriver()) return;

        final Event event = mUser.getMostRecentEvent();
        // Missing value falls back to an empty string, and an empty last login counts as the event
        // being older than the login.
        final String lastLogin = GeneralPrefManager.getDefault(this).getString("key_last_login").getOr("");
        boolean lessThanLastLogin = true;

        // The times are compared as strings, lexicographically, so the event time and the stored
        // last login must share a sortable format; an event at or after the login clears
        // lessThanLastLogin.
        if(!lastLogin.isEmpty()
                && (event == null || event.getDateTimeOccurrence().compareTo(lastLogin) >= 0)) {
            lessThanLastLogin = false;
        }

        // A PU or YM event from before the last login, or an SDS request, prompts and returns,
        // which skips violation evaluation on that path.
        if(event != null && (needToHandleSDSFromHelper || lessThanLastLogin)) {
            if(event.isPersonalUse()) {
                showAlertContinuePuYm(DutyStatus.DUTY_STATUS_PU);
                return;
            } else if(event.isYardMoves()) {
                openLocationAndCommentDialogIfNeed(DutyStatus.DUTY_STATUS_ON, false);
                return;
            }
        }

        ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from Home checkIfNeedToUpdateStatus");
        ViolationHelper.getInstance().processEventsEvaluation();
    }

    @Override
    public void onCreateEventError() {
        Timber.d("@@@ onCreateEventError");
        reloadData();
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        if(isFinishing()) {
            return;
        }

        if(progressType == BaseView.ProgressType.PROGRESS_DIALOG) {
            onCustomLoadingStart();
        }
    }

    @Override
    public void hideProgress() {
        if(isFinishing()) {
            return;
        }
        onCustomLoadingFinish();
    }

    @Override
    public void onConnectionFailed() {
        ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from Home onConnectionFailed");
        ViolationHelper.getInstance().processEventsEvaluation();
    }

    /**
     * Stops dongle events, logs out both users, clears the account and vehicle, and starts login
     * with CLEAR_TASK | NEW_TASK so no earlier screen stays on the back stack.
     */
    private void goToLogin() {
        DongleHelper.getInstance().stopEvents();

        User primaryUser = User.getPrimaryUser();
        User secondaryUser = User.getSecondaryUser();

        if(primaryUser != null) {
            primaryUser.logout();
        }

        if(secondaryUser != null) {
            secondaryUser.logout();
        }

        Account.clearCurrentAccount();
        Vehicle.setCurrentVehicle(null);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDisconnect(CommController.CommType commType) {
        // CommService callbacks may arrive off the main thread, so UI work is moved onto it.
        runOnUiThread(() -> {
            if(isFinishing()) {
                return;
            }

            // Marks the dongle disconnected only when the first tab is a HomeLogsFragment, then
            // re-evaluates tabs.
            if(mTabAdapter.getCount() > 0 && mTabAdapter.getFragment(TAB_LOGS) instanceof HomeLogsFragment) {
                eldObservables.updateDongleStatus(false);
            }

            handleTabsVisibilityAndProtocolAlert();
        });
    }

    @Override
    public void onConnect(CommController.CommType commType) {
        runOnUiThread(() -> {
            // Reports the dongle as connected and re-evaluates tabs on the main thread.
            eldObservables.updateDongleStatus(true);
            handleTabsVisibilityAndProtocolAlert();
        });
    }

    @Override
    public void onConnectFail(CommController.CommType commType) {
        // Marks the dongle disconnected only while the first page is showing and the adapter has
        // tabs.
        if (getViewPager().getCurrentItem() == TAB_LOGS && mTabAdapter.getCount() > 0) {
            eldObservables.updateDongleStatus(false);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        logAction( "HomeActivity onDestroy()" );
        Timber.d("OnDestroy   ");
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the other activities of this task, so back leaves the app
        // rather than returning to earlier screens.
        finishAffinity();
    }

    @Override
    public void onAuthError() {

    }

    private void logAction(String message) {
        // Appends each message to a per-day log whose name starts with the current date in
        // yyyyMMdd form.
        final String dateSuffix = DateUtils.getCurrentDateAsString("yyyyMMdd");
        LogUtils.appendLog("eld", dateSuffix+"_request_dongle_data", message);
    }
}
