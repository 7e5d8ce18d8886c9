/*
 * Drives the DVIR screen for recording a new inspection, a mechanic review or a driver's sign-off
 * of a fix. onCreate reads an optional Inspection extra, initData picks the payload class from
 * that inspection's state, and initUI hands the payload to RegisterDvirAdapter. The adapter calls
 * back onSubmit, onCancel and the signature methods; onSubmit validates and prunes the payload's
 * items and passes it to RegisterDvirPresenter. The presenter reports back through onServerStatus
 * and the create, review and finish success and error callbacks. Every close runs a cleanup that
 * deletes a stored unknown-mechanic signature file when the screen was in review mode.
 */
package com.pellenex.eld.dvir.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.DvirState;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.FinishedInspection;
import com.pellenex.eld.webservice.dvir.register.NewDefectItem;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer1Item;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer2Item;
import com.pellenex.eld.webservice.dvir.register.NewDefectTrailer3Item;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.NewRemarkItem;
import com.pellenex.eld.webservice.dvir.register.NewTrailer1Item;
import com.pellenex.eld.webservice.dvir.register.NewTrailer2Item;
import com.pellenex.eld.webservice.dvir.register.NewTrailer3Item;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class RegisterDvirActivity extends BaseActivity implements RegisterDvirView, View.OnClickListener, RegisterDvirAdapter.OnDvirListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "RegisterDvirActivity";

    private static final int REQUEST_SIGNATURE = 911;//for showing the result of SignatureActivity

    /**
     * Intent key for a serialized Inspection; when it is absent, the screen builds a brand-new
     * pre-trip inspection instead.
     */
    public static final String EXTRA_DVIR = "extra_dvir";

    @BindView(R.id.swipe_layout) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.txt_date) TextView mTextDate;
    @BindView(R.id.txt_time) TextView mTextTime;

    Account mAccount;
    User mUser;
    RegisterDvirAdapter mAdapter;
    List<Object> mListDefects;
    Vehicle mVehicle;
    Inspection mInspection;
    /**
     * Payload that the adapter shows and onSubmit sends; its concrete class (NewInspection,
     * FinishInspection, FinishedInspection or ReviewInspection) decides the submit path and the
     * cancel behaviour.
     */
    BaseInspection mNewInspection;

    private RegisterDvirPresenter mPresenter;

    /**
     * Set only in the review branch of initData; it is passed to the adapter and makes
     * handleUnknownMechanicSignature delete the stored signature file on close.
     */
    boolean mIsUnknownMechanic = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_dvir);
        ButterKnife.bind(this);
        
        // The activity is passed as both the view and the listener, so presenter results arrive
        // back in this class.
        mPresenter = new RegisterDvirPresenterImpl(this, this);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_DVIR)) {
            mInspection = (Inspection) getIntent().getSerializableExtra(EXTRA_DVIR);
        }

        mListDefects = new ArrayList<>();
        mListDefects.add("");

        // The primary user and current vehicle supply the ids, driver flag and token used by
        // initData and by every submit.
        mUser = User.getPrimaryUser();
        //Initiate 'Vehicle'
        mVehicle = Vehicle.getCurrentVehicle();

        Defect.getList();
        
        // initData must run before initUI, because setupRecyclerView hands mNewInspection and
        // mIsUnknownMechanic to the adapter and both are only set in initData.
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not only on create, so coming back to the screen while offline
        // still shows the closing dialog.
        verifyInternetConnection();
    }

    /**
     * Requests the server status; the result is delivered to {@link #onServerStatus(boolean)}.
     *
     * @return always false.
     */
    private boolean verifyInternetConnection() {
        mPresenter.serverStatus();

        return false;
    }

    /**
     * Offline dialog whose only button closes the activity, so no inspection can be edited without
     * the server.
     */
    private void showAlertNoInternetConnection() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_dvir_inspection_is_not_available_in_offline_mode),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        RegisterDvirActivity.this.finish();
                    }
                }, null);
    }

    @Override
    public void onServerStatus(boolean isAvailable) {
        // Only the unavailable case is handled; an available server leaves the screen as it is.
        if(!isAvailable)
            showAlertNoInternetConnection();
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        setTitle(getString(R.string.nav_dvir));

        setupRecyclerView();

        setupSwipeLayout();

        setupDate();
    }

    /**
     * Shows local date and time: a new inspection uses the current UTC moment, an existing one its
     * stored creation stamp, and in both cases Event.getTimezoneOffset for that instant is
     * subtracted from the UTC millis before formatting.
     */
    private void setupDate() {
        final Calendar mCalendar = Calendar.getInstance();
        String date, time;
        if(null==mInspection){
            //Date
            long currentDateTimeUTC = DateUtils.stringDate2Millis(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss",
                    "UTC"), "yyyy-MM-dd'T'HH:mm:ss");
            mCalendar.setTimeInMillis(currentDateTimeUTC);// long UTC
            date = DateUtils.millisToDateString(currentDateTimeUTC - Event.getTimezoneOffset(mCalendar), "EEEE',' MMMM dd");//String Local Time
            time = DateUtils.millisToDateString(currentDateTimeUTC - Event.getTimezoneOffset(mCalendar), "hh:mm a");//String Local Time

        } else {
            // Stored creation dates are UTC strings in the pattern that initData writes.
            long ts = DateUtils.stringDate2Millis(mInspection.getDateCreation(), "yyyy-MM-dd'T'HH:mm:ss");

            mCalendar.setTimeInMillis(ts);
            date = DateUtils.millisToDateString(ts - Event.getTimezoneOffset(mCalendar), "EEEE',' MMMM dd");//String Local Time
            time = DateUtils.millisToDateString(ts - Event.getTimezoneOffset(mCalendar), "hh:mm a");//String Local Time

        }
        mTextDate.setText(date);
        mTextTime.setText(time);

    }

    @Override
    public void initData() {
        super.initData();

        if (null == mInspection) {
            mNewInspection = new NewInspection();

            Calendar calendar = Calendar.getInstance();
            DateUtils.setCalendarTimezone(calendar, "UTC");
            // The creation stamp is written in UTC, in the same pattern that setupDate later
            // parses.
            String currentDateTimeUTC = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
            ((NewInspection)mNewInspection).setUserId(mUser.getId());
            mNewInspection.setVehicleId(mVehicle.getId());
            mNewInspection.setDateCreation(currentDateTimeUTC);
            mNewInspection.setDvirVersion(1);
            ((NewInspection)mNewInspection).setPreTrip(true);

            //START ITEMS OF INSPECTION
            final String carrierName = Account.getCurrentName();
            final String location = City.getLocationDescription(this, TruckData.getInstance().getGpsData(), true);
            // The odometer is the resolved total distance in miles rounded to the nearest whole
            // number, so 1234.6 becomes "1235"; it is empty when no total distance is resolved.
            final String odometro = TruckData.getInstance().getResolvedTotalDistance() != null ?
                    String.valueOf(Math.round(TruckData.getInstance().getResolvedTotalDistanceMph().floatValue())) : "";
            final String tractorNumber = EventDataFields.getCurrentEventDataFields().getPowerUnitNumber();
            final NewItem tractorItem = new NewItem();
            tractorItem.setFieldId(DvirField.DVIR_TRACTOR_NUMBER.getId());
            tractorItem.setTextValue(tractorNumber);
            tractorItem.setTruck(true);
            tractorItem.setAssetId(tractorNumber);
            // The location item gets no asset id here; as a truck item it receives the tractor
            // number in updateInspectionItemAssetId at submit.
            final NewItem locationItem = new NewItem();
            locationItem.setFieldId(DvirField.DVIR_INSPECTION_LOCATION.getId());
            locationItem.setTextValue(location);
            locationItem.setTruck(true);
            final NewItem carrierItem = new NewItem();
            carrierItem.setFieldId(DvirField.DVIR_CARRIER_NAME.getId());
            carrierItem.setTextValue(carrierName);
            carrierItem.setTruck(true);
            carrierItem.setAssetId(tractorNumber);
            final NewItem odometerItem = new NewItem();
            odometerItem.setFieldId(DvirField.DVIR_TRACTOR_ODOMETER.getId());
            odometerItem.setTextValue(odometro);
            odometerItem.setTruck(true);
            odometerItem.setAssetId(tractorNumber);
            // Trailer numbers come from this driver's and vehicle's event data and are split on
            // single spaces, so "T1 T2" yields two trailer items with text and asset id T1 and T2,
            // and an empty string yields none. They are added ahead of the tractor, location,
            // carrier and odometer items.
            final EventDataFields eventDataFields = EventDataFields.getByDriverAndVehicleId(mUser.getDriverId(), mVehicle.getId());
            if (eventDataFields != null) {
                final String result = eventDataFields.getTrailerNumber();
                if (!result.isEmpty()) {
                    final String trailers[] = result.split(" ");
                    for (String trailer : trailers) {
                        final NewItem trailerItem = new NewItem();
                        trailerItem.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                        trailerItem.setTextValue(trailer);
                        trailerItem.setTruck(false);
                        trailerItem.setAssetId(trailer);
                        mNewInspection.addItem(trailerItem);
                    }
                }
            }
            mNewInspection.addItem(tractorItem);
            mNewInspection.addItem(locationItem);
            mNewInspection.addItem(carrierItem);
            mNewInspection.addItem(odometerItem);

            //END ITEMS OF INSPECTION
        }
        else if (mInspection.getInspectionState().getId() == DvirState.UNKNOWN_MECHANIC_FIXED.getId()
                || mInspection.getInspectionState().getId() == DvirState.SUPPORT_MECHANIC_FIXED.getId()) {
            // Drivers sign off the mechanic's fix with a FinishInspection, which onSubmit routes
            // to submitFinish.
            if(mUser.isDriver()) {
                mNewInspection = new FinishInspection(mInspection, mUser.getId());
            } else {
                mNewInspection = new FinishedInspection(mInspection, mUser.getId());
            }
        }
        else if (mInspection.getInspectionState().getId() == DvirState.NEW_WITHOUT_HARD_DEFECTS.getId()
                || mInspection.getInspectionState().getId() == DvirState.FINISHED_NOK.getId()
                || mInspection.getInspectionState().getId() == DvirState.FINISHED_OK.getId()) {
            mNewInspection = new FinishedInspection(mInspection, mUser.getId());
        } else {
            // Any state not matched above is treated as awaiting mechanic review. Because the flag
            // is always true here, the review state depends only on the user: drivers record
            // UNKNOWN_MECHANIC_FIXED, other users SUPPORT_MECHANIC_FIXED.
            mIsUnknownMechanic = true;
            mNewInspection = new ReviewInspection(mInspection, mUser.getId());
            ((ReviewInspection)mNewInspection).setInspectionReviewStateId(mIsUnknownMechanic && mUser.isDriver() ?
                    DvirState.UNKNOWN_MECHANIC_FIXED.getId() :
                    DvirState.SUPPORT_MECHANIC_FIXED.getId());
        }
    }

    private void setupSwipeLayout() {
        // Pull-to-refresh stays off, which is why onRefresh has nothing to do.
        mSwipeLayout.setEnabled(false);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same payload object that onSubmit later validates and sends.
        mAdapter = new RegisterDvirAdapter(this, mNewInspection, mIsUnknownMechanic, this);
        // Pre-trip is passed only for existing inspections; a new one is already marked pre-trip
        // on its payload in initData.
        if(null!=mInspection){
            mAdapter.setPreTrip(mInspection.isPreTrip());
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        // Only the dialog style shows the loading overlay; other progress types are ignored.
        switch (type){
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            default:
        }
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onInvalidFields() {
        toast(R.string.invalid_form);
    }
    
    @Override
    public void onRefresh() {
    }
    
    @Override
    public void onClick(View v) {
        
    }

    @Override
    public void onSubmit() {
        // Asset ids are refreshed and empty remarks pruned before dispatch. The payload's class
        // then picks the path: FinishInspection goes to submitFinish, ReviewInspection to
        // submitReview, anything else to submitNewInspection.
        Timber.d("onSubmit: "+new Gson().toJson(mNewInspection));
        updateInspectionItemAssetId();
        if (mNewInspection instanceof FinishInspection) {
            submitFinish();
        }
        else if (mNewInspection instanceof ReviewInspection){
            submitReview();
        } else {
            submitNewInspection();
        }
    }

    private void submitReview() {
        // A review needs both correction items present and, for drivers, a non-empty unknown
        // mechanic signature and a mechanic name item with non-empty text; otherwise the
        // fill-all-fields alert is shown and nothing is sent.
        if(mNewInspection.getItemById(DvirField.DVIR_NEED_TO_BE_CORRECTED.getId()) == null ||
           mNewInspection.getItemById(DvirField.DVIR_WAS_CORRECTED.getId()) == null ||
           (mUser.isDriver() &&
                   (((ReviewInspection)mNewInspection).getFieldUnknowMechanicSignature() == null ||
                    ((ReviewInspection)mNewInspection).getFieldUnknowMechanicSignature().isEmpty() ||
                    mNewInspection.getItemById(DvirField.DVIR_UNKNOWN_MECHANIC_NAME.getId()) == null ||
                    mNewInspection.getItemById(DvirField.DVIR_UNKNOWN_MECHANIC_NAME.getId()).getTextValue().isEmpty()))) {
            showAlertToFillAllFields();
            return;
        }

        // Presence alone is not enough: when both answers are false the form still counts as
        // unfilled.
        boolean isCasesChoosen = mNewInspection.getItemById(DvirField.DVIR_NEED_TO_BE_CORRECTED.getId()).getBoolValue()
                                 || mNewInspection.getItemById(DvirField.DVIR_WAS_CORRECTED.getId()).getBoolValue();
        if(!isCasesChoosen) {
            showAlertToFillAllFields();
            return;
        }

        // The user token goes with the request; the outcome comes back through
        // onReviewInspectionSuccess or onReviewInspectionError.
        mPresenter.reviewInspection(mUser.getUserToken(), (ReviewInspection) mNewInspection);
    }

    private void showAlertToFillAllFields() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_fill_all_mandatory_fields),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, null);
    }

    /**
     * Drops remark items whose text is empty or that are not NewRemarkItem, then copies current
     * asset ids: truck items take the tractor number, and trailer 1, 2 and 3 defect items take the
     * text of the first, second and third trailer items. Items with no matching source keep their
     * old asset id.
     */
    private void updateInspectionItemAssetId() {
        final NewItem tractor = mNewInspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
        final NewItem trailer1 = mNewInspection.getNewTrailerItem(0);
        final NewItem trailer2 = mNewInspection.getNewTrailerItem(1);
        final NewItem trailer3 = mNewInspection.getNewTrailerItem(2);
        for(int i = 0; i < mNewInspection.getListItems().size(); i++) {
            final NewItem item = (NewItem)mNewInspection.getListItems().get(i);
            if (item.getFieldId() == DvirField.DVIR_REMARKS.getId() &&
                (item.getTextValue().isEmpty() || !(item instanceof NewRemarkItem))) {
                // After a removal the next item shifts into index i, so i is stepped back to visit
                // it: removing index 0 of [empty remark, B] sets i to -1, and the loop increment
                // brings it back to 0 for B.
                mNewInspection.getListItems().remove(i);
                i--;
                continue;
            }
            if (item.isTruck()) {
                if (tractor != null) {
                    item.setAssetId(tractor.getTextValue());
                    continue;
                }
            } else {
                if (item instanceof NewDefectTrailer1Item &&
                        trailer1 != null) {
                    item.setAssetId(trailer1.getTextValue());
                    continue;
                }
                if (item instanceof NewDefectTrailer2Item &&
                        trailer2 != null) {
                    item.setAssetId(trailer2.getTextValue());
                    continue;
                }
                if (item instanceof NewDefectTrailer3Item &&
                        trailer3 != null) {
                    item.setAssetId(trailer3.getTextValue());
                }
            }
        }
        
    }

    /**
     * Prunes and tags the items, then requires either a checked defect or a checked condition-OK
     * item before creating the inspection.
     */
    private void submitNewInspection() {
        final NewItem tractor = mNewInspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
        final NewItem trailer1 = mNewInspection.getNewTrailerItem(0);
        final NewItem trailer2 = mNewInspection.getNewTrailerItem(1);
        final NewItem trailer3 = mNewInspection.getNewTrailerItem(2);
        // A missing tractor or trailer item falls back to an empty asset id.
        String strTractor = tractor != null ? tractor.getTextValue() : "";
        String strTrailer1 = trailer1 != null ? trailer1.getTextValue() : "";
        String strTrailer2 = trailer2 != null ? trailer2.getTextValue() : "";
        String strTrailer3 = trailer3 != null ? trailer3.getTextValue() : "";
        boolean isMarkedDefect = false;
        for(int i = 0; i < mNewInspection.getListItems().size(); i++) {
            final NewItem item = (NewItem)mNewInspection.getListItems().get(i);
            // Unchecked defect items are removed so only reported defects are sent, and any
            // checked one marks the inspection as having defects.
            if(item instanceof NewDefectItem) {
                if(((NewDefectItem)item).getBoolValue())
                    isMarkedDefect = true;
                else {
                    mNewInspection.getListItems().remove(i);
                    i--;
                }
            }

            if (item.isTruck()) {
                item.setAssetId(strTractor);
            } else {
                // Trailer defect items get their trailer's number and stay only when checked;
                // plain trailer items get it too and always stay.
                if (item instanceof NewDefectTrailer1Item) {
                    item.setAssetId(strTrailer1);
                    if(item.getBoolValue()) continue;
                    mNewInspection.getListItems().remove(i);
                    i--;
                    continue;
                }
                if (item instanceof NewDefectTrailer2Item) {
                    item.setAssetId(strTrailer2);
                    if(item.getBoolValue()) continue;
                    mNewInspection.getListItems().remove(i);
                    i--;
                    continue;
                }
                if (item instanceof NewDefectTrailer3Item) {
                    item.setAssetId(strTrailer3);
                    if(item.getBoolValue()) continue;
                    mNewInspection.getListItems().remove(i);
                    i--;
                    continue;
                }
                if (item instanceof NewTrailer1Item) {
                    item.setAssetId(strTrailer1);
                    continue;
                }
                if (item instanceof NewTrailer2Item) {
                    item.setAssetId(strTrailer2);
                    continue;
                }
                if (item instanceof NewTrailer3Item) {
                    item.setAssetId(strTrailer3);
                }
            }
        }
        // A condition-OK item is added as false when the list lacks one, so the payload always
        // carries that field.
        NewItem conditionOk = mNewInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId());
        if (conditionOk == null) {
            conditionOk = new NewItem();
            conditionOk.setFieldId(DvirField.DVIR_CONDITION_OK.getId());
            conditionOk.setBoolValue(false);
            conditionOk.setTruck(true);
            conditionOk.setAssetId(tractor.getTextValue());
            mNewInspection.addItem(conditionOk);
        }
        // With no checked defect and the condition not marked OK, nothing has been reported, so
        // the dialog is shown and nothing is sent.
        if(!isMarkedDefect && !conditionOk.getBoolValue()) {
            showDialogNoDefectsSelected();
            return;
        }

        // The outcome comes back through onCreateInspectionSuccess or onCreateInspectionError.
        mPresenter.createInspection(mUser.getUserToken(), (NewInspection) mNewInspection);
    }

    private void showDialogNoDefectsSelected() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_dvir_not_marked_satisfatory_conditions),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, null);
    }

    /**
     * When condition OK is checked, mechanic signature items are removed and the finish is sent at
     * once. Otherwise the user is warned and may send anyway from the first button or dismiss with
     * the second.
     */
    private void submitFinish() {
        final NewItem item = mNewInspection.getItemById(DvirField.DVIR_CONDITION_OK.getId());
        if(item != null) {
            boolean isConditionOk = item.getBoolValue();
            if(isConditionOk) {
                for(int i = 0; i < mNewInspection.getListItems().size(); i++) {
                    NewItem finishItem = (NewItem) mNewInspection.getListItems().get(i);
                    // Stepping i back after each removal keeps the following item from being
                    // skipped.
                    if (finishItem.getFieldId() == DvirField.DVIR_UNKNOWN_MECHANIC_SIGNATURE.getId() ||
                            finishItem.getFieldId() == DvirField.DVIR_KNOWN_MECHANIC_SIGNATURE.getId()) {
                        mNewInspection.getListItems().remove(i);
                        i--;
                    }
                }


                mPresenter.finishInspection(mUser.getUserToken(), (FinishInspection) mNewInspection);

                return;
            }
        }
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_dvir_condition_not_marked),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sending from the warning skips the signature removal done on the checked
                        // path.
                        mPresenter.finishInspection(mUser.getUserToken(), (FinishInspection) mNewInspection);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onCancel() {
        // A FinishedInspection closes straight away; every other payload asks for confirmation
        // first.
        if (mNewInspection instanceof FinishedInspection) {
            finish();
            return;
        }
        String title = getString(R.string.title_attention);
        String message = getString(R.string.sure_to_cancel_dvir);
        // The yes label goes on the first button, which discards: it deletes a pending mechanic
        // signature file and calls the base onBackPressed, because this class's onBackPressed
        // would only reopen this dialog.
        String cancelButton = getString(R.string.button_yes);
        String okButton = getString(R.string.button_no);
        showDialogWithCallback(title, message, cancelButton, okButton,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleUnknownMechanicSignature();
                        dismissDialog();
                        RegisterDvirActivity.super.onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onAddSignature() {
        // Asks SignatureActivity to update the current user's own signature, passing that user
        // along.
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("extra_unknown_mechanic", false);
        intent.putExtra("extra_update_signature", true);
        intent.putExtra("extra_update_signature_user", mUser);
        startActivityForResult(intent, REQUEST_SIGNATURE);
    }

    @Override
    public void onAddMechanicSignature() {
        Intent intent = new Intent(this, SignatureActivity.class);
        // Uses the same request code as the user's signature, so either result refreshes the
        // adapter the same way.
        intent.putExtra("extra_unknown_mechanic", true);
        startActivityForResult(intent, REQUEST_SIGNATURE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes through the same confirmation as Back; the base result is still returned.
        if (id == android.R.id.home) {// Respond to the action bar's Up/Home button
            onCancel();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled signature screen leaves the adapter untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SIGNATURE:// show signature
                mAdapter.updateSignature();
                break;
            default:
        }
    }
    
    @Override
    public void onCreateInspectionSuccess(Inspection inspection) {
        toast(R.string.dvir_create_success);
        finish();
    }
    
    @Override
    public void onCreateInspectionError() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.dvir_create_error),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, null);
    }

    @Override
    public void onReviewInspectionSuccess(Inspection inspection) {
        toast(R.string.dvir_review_success);
        finish();
    }

    @Override
    public void onReviewInspectionError() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.dvir_review_error),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, null);
    }

    @Override
    public void onFinishInspectionSuccess(Inspection inspection) {
        toast(R.string.dvir_finish_success);
        finish();
    }

    @Override
    public void onFinishInspectionError() {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.dvir_finish_error),
                getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, null);
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public void finish() {
        handleUnknownMechanicSignature();
        super.finish();
    }

    /**
     * Acts only in review mode: reads the file path stored under
     * key_unknown_mechanic_signature_file, with an empty default, and deletes that file when the
     * path is set and the file exists, so the signature does not stay on disk after the screen
     * closes.
     */
    public void handleUnknownMechanicSignature() {
        if(!mIsUnknownMechanic) {
            return;
        }
        GeneralPrefManager prefs = GeneralPrefManager.getDefault(this);
        String path = prefs.getString("key_unknown_mechanic_signature_file").getOr("");
        File file = new File(path);
        if(!path.isEmpty() && file.exists()) {
            file.delete();
        }
    }
}
