/*
 * Shows the carriers a driver can log in under and carries the chosen one into the next login
 * step. The list is built from local data: the current vehicle's account with its active partners,
 * or else every active account of the primary user with their active partners. It is rebuilt
 * whenever the data-sync observable fires, and that same event finishes a pending dongle PIN or
 * VIN check, sending the user back to dongle access on failure. A tap stores the carrier, then
 * shows up to two notices (changed personal-use or yard-move permissions, enabled exemptions)
 * before opening the trip-details or vehicle-selection screen.
 */
package com.pellenex.eld.authentication.carrier;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.authentication.vehicle.SelectVehicleActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.malfunction.MalfunctionView;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.EmptyLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SelectCarrierActivity extends BaseActivity
        implements SelectCarrierView, OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, MalfunctionView {

    /**
     * Attributes
     */
    private SelectCarrierPresenter mPresenter;

    /**
     * Rows handed to the adapter, each an Account or a Partner. It is created in onCreate before
     * initUI, because setting up the empty view reads it.
     */
    List<Object> mListCarrier;

    SelectCarrierAdapter mHomeAdapter;

    ProgressBar mProgress;

    View mEmptyView;

    RecyclerView mRecyclerView;

    SwipeRefreshLayout mSwipeLayout;

    EldObservables eldObservables;

    /**
     * Set once a data-sync event arrives. From then on initData stops waiting on the syncing flag
     * and builds the list straight away.
     */
    boolean mSyncDone = false;

    User mUser;
    GeneralPrefManager mPref;
    EmptyLayout mEmptyLayout;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which yields null when an extra
     * is absent. goToNextActivity falls back to the home terminal values when both are null.
     */
    String mCycleRule = "";
    String mCargoType = "";
    /**
     * Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_carrier);
        // Fills the view fields through SelectCarrierActivity_ViewBinding. This must run before
        // initUI, which touches those views.
        ButterKnife.bind(this);

        mPresenter = new SelectCarrierPresenterImpl(this, this);
        mPref = GeneralPrefManager.getDefault(this);
        mListCarrier = new ArrayList<>();
        // Stores the current UTC time under key_last_login every time this screen is created.
        String datetime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        mPref.getString("key_last_login").put(datetime).commit();
        mCycleRule = getIntent().getStringExtra("cycle_rule");
        mCargoType = getIntent().getStringExtra("cargo_type");

        initUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initUI() {
        super.initUI();

        // Title Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        // Setup views
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        mUser = User.getPrimaryUser();

        // Without a primary user there is nothing to list, so the session ends here and no
        // observable is subscribed.
        if(mUser == null) {
            logoutAndFinish();
        } else {
            // The subscription is made before the list is built, so that a later sync event can
            // rebuild it.
            subscribeObservables();
            initData();
        }
    }

    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();
        subscribe(subscribeEldDataSync());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initData(){
        super.initData();

        Vehicle vehicle = Vehicle.getCurrentVehicle();
        mListCarrier.clear();
        // When a vehicle is already chosen, only that vehicle's account is offered, first in the
        // list, followed by its active partners. The account itself is added even if it is
        // inactive.
        if(vehicle != null){
            List<Partner> partners = Partner.getListByAccount(vehicle.getAccount().getId());
            mListCarrier.add(vehicle.getAccount());
            for(Partner partner : partners){
                if(partner.isActive()){
                    mListCarrier.add(partner);
                }
            }
        } else {
            // While a sync is running and no sync event has been seen yet, the list stays empty
            // and a loading overlay is shown. The sync subscription later hides the overlay and
            // calls this method again.
            if(!mSyncDone && mPref.getBoolean("key_is_syncing_data").getOr(false)) {
                onCustomLoadingStart();
            }else {
                // Otherwise every active account of the user is listed, each followed by its
                // active partners. Example: accounts A (partner P1 active, P2 inactive) and B
                // (inactive) give the rows A, P1.
                for (AccountUser accountUser : mUser.getAccountsUser()) {
                    if(!accountUser.getAccount().isActive()){
                        continue;
                    }
                    List<Partner> partners = Partner.getListByAccount(accountUser.getAccount().getId());
                    mListCarrier.add(accountUser.getAccount());

                    for (Partner p : partners) {
                        if (p.isActive()) {
                            mListCarrier.add(p);
                        }
                    }
                }
            }
        }
        // Always replaces the adapter rows, so an empty list clears the screen; the empty view is
        // then shown when nothing was added.
        mHomeAdapter.setupItems(mListCarrier, true);
        setupEmptyView();
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // Multiplying by 0xFF000000 zeroes the red, green and blue of the spinner, so adding the
        // color paints it exactly in primary_dark.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    public void setupEmptyView() {
        mEmptyView.setVisibility(mListCarrier.isEmpty() ? View.VISIBLE : View.GONE);
        // A new EmptyLayout is built on every call, so its setup runs again each time loading ends
        // or the list is rebuilt.
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.CARRIER);
    }

    private void setupSwipeLayout() {
        // Pull-to-refresh is disabled; the layout only serves as the refresh indicator that
        // showProgress turns on when the list is not empty.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(this);
    }

    /**
     * Sets up recycler view controls.
     */
    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new SelectCarrierAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);

        setupEmptyView();
    }

    //----------------------------------------------------------------------------------------------
    // Progress

    /**
     * {@inheritDoc}
     */
    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // With no rows yet the centered spinner shows; with rows the swipe indicator spins
                // instead, so the list stays visible.
                mProgress.setVisibility(mListCarrier.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mListCarrier.isEmpty());
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideProgress() {
        finishLoading();
    }

    @Override
    public void onConnectionFailed() {
        finishLoading();
        toast(R.string.message_no_connection);
    }

    /**
     * Clears every loading indicator that showProgress can have raised, then decides again whether
     * the empty view is needed.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    //----------------------------------------------------------------------------------------------
    // Callbacks

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){

        }
    }

    @Override
    public void onItemClick(int position, Object object) {
        // Adapter rows are only Account or Partner objects, so anything that is not an Account is
        // taken as a partner.
        if(object instanceof Account){
            Account.setCurrentAccount((Account) object);

        } else {
            Account.setCurrentPartner((Partner) object);

        }
        notifySpecialConditionAndContinue();

    }

    private void notifySpecialConditionAndContinue() {

        // Get the currently selected carrier
        long carrierId = Account.getCurrentAccountId();
        boolean oldAllowPersonalUse = false;
        boolean oldAllowYardMoves = false;

        boolean allowPersonalUse = false;
        boolean allowYardMoves = false;

        // get current values of allow personal and yard moves for the selected carrier
        for (AccountUser accountUser: mUser.getAccountsUser()) {
            if(carrierId == accountUser.getAccount().getId()){
                allowPersonalUse = accountUser.isAllowPersonalUse();
                allowYardMoves = accountUser.isAllowYardMoves();
                break;
            }
        }

        // get old values of allow personal and yard moves for the selected carrier and this user
        List<AccountUser> mListOldAccountUser = AccountUser.getListOldAccountUser();
        for (AccountUser accountUser: mListOldAccountUser) {
            // Old values must match both the carrier and this user, since the saved list can hold
            // links of other users.
            if(carrierId == accountUser.getAccount().getId() && mUser.getId() == accountUser.getUserId()){
                oldAllowPersonalUse = accountUser.isAllowPersonalUse();
                oldAllowYardMoves = accountUser.isAllowYardMoves();
                break;
            }
        }

        // A notice appears only when a permission changed. Example: old personal use true and yard
        // moves false, new both false, gives the disabled message. New personal use false with
        // yard moves true gives the enabled one.
        if(oldAllowPersonalUse == allowPersonalUse && oldAllowYardMoves == allowYardMoves) {
            // Notify if Exemption is enable for this carrier.
            showExemptionEnableDialog();

        } else {

            int messageId = (!allowPersonalUse && !allowYardMoves)
                    ? R.string.special_condition_disabled : R.string.special_condition_enabled;

            showDialogWithCallback(
                    getString(R.string.notice),
                    getString(messageId),
                    getString(R.string.button_ok),
                    null,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            // Notify if Exemption is enable for this carrier.
                            showExemptionEnableDialog();
                        }
                    }, null);
        }


    }

    public void showExemptionEnableDialog() {
        long carrierId = Account.getCurrentAccountId();

        // Without exemptions the flow moves on at once; otherwise the user must confirm the notice
        // first.
        if(!mUser.isExemptionEnable(carrierId)){
            goToNextActivity();
        } else {
            // Notify if Exemption is enable for this carrier.
            showDialogWithCallback(
                    getString(R.string.notice),
                    getString(R.string.exemptions_enabled),
                    getString(R.string.button_ok),
                    null,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            goToNextActivity();
                        }
                    }, null);
        }
    }

    public void goToNextActivity() {
        Intent intent;
        String vin = TruckData.getInstance().getResolvedVin();
        long accountId = Account.getCurrentAccountId();
        // The VIN read from the truck must be well formed and known for the chosen account before
        // it can pick the vehicle.
        boolean hasVinValidated = Vehicle.isValidVin(vin, accountId) && Vehicle.isVinValid(vin);

        // Order of choice: an already active vehicle, then the validated VIN, which becomes the
        // active vehicle, else the user picks a vehicle.
        if(Vehicle.getCurrentVehicle() != null) {
            intent = new Intent(this, TripDetailsActivity.class);

        } else if(hasVinValidated) {
            Vehicle.setActiveVehicleByVin(vin, accountId);
            intent = new Intent(this, TripDetailsActivity.class);

        } else {
            intent = new Intent(this, SelectVehicleActivity.class);
        }

        // Only drivers get a cycle rule and cargo type written to their home terminal and saved.
        if (mUser.getPerson().getType().getMnemonic().equals("DRIVER")) {

            String cycleRule;
            String cargoType;

            // No values were passed in the intent, use the home terminal ones
            if (mCycleRule == null && mCargoType == null) {
                mUser.setHomeTerminal(mUser.getHomeTerminal());
                cycleRule = mUser.getHomeTerminal().getCycleRule();
                cargoType = mUser.getHomeTerminal().getCarrierType();
            } else {
                // Use the values passed in the intent
                cycleRule = mCycleRule;
                cargoType = mCargoType;
            }

            // Assign cycle rule and cargo type to user
            mUser.getHomeTerminal().setCycleRule(cycleRule);
            mUser.getHomeTerminal().setCarrierType(cargoType);
            // The user is saved with the updated home terminal before the violation evaluation
            // below runs.
            mUser.save(true);
        }

        ViolationHelper.logAction("ViolationProcessor: calling processEventsEvaluation() from SelectCarrier");
        // Violations are evaluated again before leaving, since the active vehicle may just have
        // been set above.
        ViolationHelper.getInstance().processEventsEvaluation();

        // This screen stays in the back stack, so returning from the next one lands here, and
        // onStart rebuilds the list.
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes this screen and returns to the previous one.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private Disposable subscribeEldDataSync() {
        // The subscription is made on the io scheduler, but each sync event is handled on the main
        // thread because the handler touches views.
        return eldObservables.eldDataSyncDoneObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eldReportSyncQueue -> {
                    mSyncDone = true;
                    // Hides any loading overlay that initData raised while the sync was running.
                    onCustomLoadingFinish();
                    verifyVehicleAndResetData();
                });
    }

    private void verifyVehicleAndResetData(){
        // With no PIN or VIN check pending, the list is simply rebuilt.
        if(!Vehicle.isPendingVinValidation() && !Dongle.isPendingPinValidation()){
            initData();
            return;
        }

        if(Dongle.isPendingPinValidation()){
            // The PIN read from the truck is checked against stored dongles. An unknown or
            // rejected dongle ends the connection and shows a dialog that leads back to dongle
            // access; otherwise that dongle becomes active.
            int pin = TruckData.getInstance().getResolvedPin();
            Dongle newDongle = Dongle.getDongleByPin(pin);
            boolean valid = Dongle.isValidDongle(newDongle);
            if(newDongle == null) {
                // Unknown device
                CommService.getInstance().endConnection();
                unknownPin();
                return;
            }
            if(!valid) {
                CommService.getInstance().endConnection();
                invalidPin();
                return;
            }
            Dongle.setActiveDongleByPin(pin);

        }

        // The account comes from the active dongle's activation, so a current dongle with an
        // activation must exist here, even when no PIN check was pending.
        long accountId = Dongle.getCurrentDongle().getActivation().getAccount().getId();

        String vin = TruckData.getInstance().getResolvedVin();
        // A VIN is checked only when a check is pending and the VIN is well formed. A VIN unknown
        // for this account ends the connection and shows invalidVin; otherwise it becomes the
        // active vehicle and the manual VIN flag is cleared.
        if(Vehicle.isPendingVinValidation() && Vehicle.isVinValid(vin)) {

            if(!Vehicle.isValidVin(vin, accountId)) {
                CommService.getInstance().endConnection();
                invalidVin();
                return;
            }
            Vehicle.setActiveVehicleByVin(vin, accountId);
            Vehicle.setManualVin(false);
        }

        // Rebuilds the list, which now finds the newly active vehicle if one was set.
        initData();
    }

    public void invalidVin() {
        showDialogWithCallback(
                getString(R.string.notice),
                String.format(getString(R.string.message_invalid_vin), TruckData.getInstance().getResolvedVin()),
                getString(R.string.button_ok),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAccessDongle();
                    }
                }, null);
    }

    /**
     * Shown for a known dongle that isValidDongle rejects; the message is the service plan error.
     */
    public void invalidPin() {


        showDialogWithCallback(
                getString(R.string.notice),
                getString(R.string.message_error_service_plan),
                getString(R.string.button_ok),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAccessDongle();
                    }
                }, null);
    }

    public void unknownPin() {
        showDialogWithCallback(
                getString(R.string.notice),
                getString(R.string.message_unknown_pin),
                getString(R.string.button_ok),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAccessDongle();
                    }
                }, null);
    }

    private void goToAccessDongle() {
        // Logs the user out and clears the task, so none of the login screens remain behind dongle
        // access.
        mUser.logout();
        Intent intent = new Intent(this, AccessDongleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    // SelectCarrierView

    @Override
    public void onListLoaded(List<String> list) {

    }

    @Override
    public void onListError() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onReportOrderSuccess() {

    }

    @Override
    public void onReportOrderError() {

    }
}
