/*
 * Drives the inspection screen, which offers three actions: opening inspection mode, sending a
 * report order by email, or sending it to the web service. Each resume requests a location if none
 * is cached, rebuilds the presenter, reads the current user, account and vehicle, and loads
 * unidentified events for the inspection window into the static per-day map held on
 * InspectionModeActivity. A send button opens a comment dialog that reopens itself until the input
 * is valid. A ReportOrder is then built and passed to the presenter, and the outcome returns
 * through the DotInspectionView callbacks. The location listener added on resume is removed on
 * pause.
 */
package com.pellenex.eld.inspection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.inspection.inspectionMode.InspectionModeActivity;
import com.pellenex.eld.location.utils.LocationGPS;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.inspection.Installation;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.inspection.ReportOrderAccount;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DotInspectionActivity extends BaseDrawerActivity implements DotInspectionView, View.OnClickListener, LocationGPS.LocationResult {

    /**
     * Request types carried through the comment dialog to onCommentAdded; any value other than
     * TYPE_EMAIL takes the web service path.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_WEB_SERVICE = 1;

    /**
     * Compared in onActivityResult; only a RESULT_OK result carrying this code leads to goToHome.
     */
    private static final int REQUEST_CODE_SIGNUP = 911;

    private static final String TAG = "DotInspectionActivity";
    /**
     * Transfer method values that getReportOrder writes into the ReportOrder.
     */
    private static final String WEB_SERVICE = "WEB_SERVICE";
    private static final String EMAIL = "EMAIL";
    @BindView(R.id.inspection_screen)
    Button mInspectionScreen;
    @BindView(R.id.send_email)
    Button mSendEmail;
    @BindView(R.id.send_webservice)
    Button mSendMessage;
    private DotInspectionPresenter mPresenter;
    /**
     * Last comment accepted by the dialog, read by both report builders.
     */
    private String mComment;
    private User mUser;
    private long mAccountId;
    private String mVehicleVin;
    /**
     * Last email accepted by the dialog, used as the copy address on email reports; it may be
     * empty.
     */
    private String mEmail;
    GeneralPrefManager mGeneralPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dot_inspection);
        ButterKnife.bind(this);
        initUI();
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadLocation();
        initData();
    }


    /**
     * Requests a location only when TruckData holds no GPS data yet; this activity is the listener
     * and is removed again in onPause.
     */
    private void loadLocation() {
        if (TruckData.getInstance().getGpsData() != null) {
            return;
        }
        LocationGPS.getInstance().getLocation(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on every resume, so the presenter and the shared unidentified-event map are rebuilt
     * each time the screen returns to the front.
     */
    @Override
    public void initData() {
        super.initData();
        mPresenter = new DotInspectionPresenterImpl(this, this);
        mGeneralPrefManager = GeneralPrefManager.getDefault(getApplicationContext());
        mUser = User.getPrimaryUser();
        mAccountId = Account.getCurrentAccountId();
        mVehicleVin = Vehicle.getCurrentVehicle().getVin();
        // The window length always comes from the HOS_CA rule.
        int hosDays = HosRule.HOS_CA.getDotInspectionDays();

        // The progress indicator stays up until the fetch callback has finished bucketing and
        // calls hideProgress.
        showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        UnidentifiedEvent.fetchUnidentifiedEventAsyncFromLastDays(hosDays, mAccountId, mVehicleVin,
                unidentifiedEvents -> {
                    int days = hosDays;
                    // A fresh map replaces the previous one, so events from an earlier resume
                    // never linger.
                    InspectionModeActivity.mMapUnidentified = new HashMap<String, List<UnidentifiedEvent>>();

                    // Worked example with hosDays = 2: the first window starts at midnight two
                    // days ago, and mEndDate becomes midnight one day ago minus 1 ms, the last
                    // moment of that same day.
                    Calendar mStartDate = Calendar.getInstance();
                    mStartDate.add(Calendar.DATE, -days);
                    DateUtils.setToMidnight(mStartDate);

                    Calendar mEndDate = Calendar.getInstance();
                    mEndDate.add(Calendar.DATE, -days + 1);
                    DateUtils.setToMidnight(mEndDate);
                    mEndDate.add(Calendar.MILLISECOND,   -1); // last millisecond of the first day

                    // Counts down from hosDays to 0 inclusive, so hosDays + 1 daily buckets are
                    // built, the last being today; with hosDays = 2 that is three days.
                    while (days >= 0) {
                        // Bounds are formatted to whole seconds, so the end bound reads 23:59:59;
                        // both are shifted by Event.getTimezoneOffset and given a fixed -0000
                        // suffix.
                        String startDate = DateUtils.millisToDateString(mStartDate.getTimeInMillis() +
                                Event .getTimezoneOffset(mStartDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
                        String endDate = DateUtils.millisToDateString(mEndDate.getTimeInMillis() +
                                Event .getTimezoneOffset(mEndDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
                        String key = Event.calendarToEventDate(mStartDate);
                        // Every day in the window gets a list even when no event falls in it, so a
                        // lookup of any of those days finds a list rather than null.
                        if (!InspectionModeActivity.mMapUnidentified.containsKey(key)) {
                            InspectionModeActivity.mMapUnidentified.put(key, new ArrayList<>());
                        }
                        for (UnidentifiedEvent event : unidentifiedEvents) {
                            // The range test is a lexicographic string comparison with both ends
                            // inclusive, so it orders correctly only when getDateTimeOccurrence
                            // uses the same fixed-width pattern and suffix; events outside every
                            // window are dropped.
                            if (event.getDateTimeOccurrence().compareTo(startDate) >= 0 &&
                                    event.getDateTimeOccurrence().compareTo(endDate) <= 0) {
                                InspectionModeActivity.mMapUnidentified.get(key).add(event);
                            }
                        }
                        // Both bounds move forward one calendar day together, keeping each window
                        // one local day long.
                        mStartDate.add(Calendar.DATE, 1);
                        mEndDate.add(Calendar.DATE, 1);
                        days--;
                    }

                    hideProgress();
                });
    }

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.nav_dot_inspect);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        mInspectionScreen.setOnClickListener(this);
        mSendEmail.setOnClickListener(this);
        mSendMessage.setOnClickListener(this);
        hideKeyboard();
    }

    /**
     * The email action shows the email field in the dialog and the web service action hides it;
     * both start with empty text and no errors.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.inspection_screen: {
                openInspectionMode();
                break;
            }

            case R.id.send_email: {
                openCommentDialog(TYPE_EMAIL, "", "", false, false, true);

                break;
            }

            case R.id.send_webservice: {
                openCommentDialog(TYPE_WEB_SERVICE, "", "", false, false, false);
                break;
            }
        }
    }

    /**
     * Builds and shows the comment dialog; the text and error parameters let it be recreated with
     * the rejected input and its messages after a failed validation.
     */
    private void openCommentDialog(final int typeRequest, String comment, String email, boolean errorComment,
                                   boolean errorEmail, boolean triggerEmail) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.layout_comment, null, false);

        final TextInputLayout inputComment = (TextInputLayout) viewDialog.findViewById(R.id.inputComment);
        final TextInputLayout inputEmail = (TextInputLayout) viewDialog.findViewById(R.id.inputEmail);
        final EditText editTextComment = (EditText) viewDialog.findViewById(R.id.comment);
        final EditText editTextEmail = (EditText) viewDialog.findViewById(R.id.email);

        inputComment.setHint(getString(R.string.add_comment_here_officer));
        editTextComment.setText(comment);
        editTextEmail.setText(email);

        if (errorComment) {
            inputComment.setErrorEnabled(true);
            inputComment.setError(getString(R.string.invalid_comment_length));
        }

        if (errorEmail) {
            inputComment.setErrorEnabled(true);
            inputEmail.setError(getString(R.string.invalid_email));
        }

        // Without triggerEmail the email field is hidden, and validation then ignores its text.
        if (!triggerEmail) {
            inputEmail.setVisibility(View.GONE);

        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.comment_officer).setView(viewDialog)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String comment = editTextComment.getText().toString();
                        String email = editTextEmail.getText().toString();
                        // A comment must be at least 4 characters, so "abc" is rejected and the
                        // dialog reopens showing "abc" with the length error.
                        boolean errorComment = comment.isEmpty() || comment.length() < 4;
                        // Email is optional: it is checked only when the field is shown and not
                        // empty, so a blank email always passes.
                        boolean errorEmail = triggerEmail && !email.isEmpty() ? !StringUtils.isEmailValid(email) : false;
                        // The current dialog was already dismissed, so a new one is opened with
                        // the entered values.
                        if (errorComment || errorEmail) {
                            openCommentDialog(typeRequest, comment, email, errorComment, errorEmail, triggerEmail);
                        } else {
                            onCommentAdded(comment, email, typeRequest);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only Send or Cancel can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.create().show();

    }

    /**
     * Stores the accepted input in fields before building the order, because the report builders
     * read mComment and mEmail rather than parameters.
     */
    public void onCommentAdded(String comment, String email, final int typeRequest) {
        mComment = comment;
        mEmail = email;
        if (typeRequest == TYPE_EMAIL) {
            reportOrderEmail();
        } else {
            reportOrderWebService();
        }
    }

    private void reportOrderEmail() {
        ReportOrder reportOrder = getReportOrder(EMAIL);
        reportOrder.setOutputFileComment(mComment);
        // The typed address, possibly empty, goes into the order as the copy recipient.
        reportOrder.setCcNotEncrypted(mEmail);
        mPresenter.reportOrder(reportOrder, mUser.getUserToken());
    }

    private void reportOrderWebService() {
        ReportOrder reportOrder = getReportOrder(WEB_SERVICE);
        reportOrder.setOutputFileComment(mComment);
        mPresenter.reportOrder(reportOrder, mUser.getUserToken());
    }

    /**
     * Asks for confirmation first; only the yes button starts InspectionModeActivity, and both
     * buttons dismiss the dialog.
     */
    private void openInspectionMode() {
        showDialogWithCallback(getString(R.string.start_inspection_title), getString(R.string.start_inspection_message),
                getString(R.string.button_yes),
                view -> {
                    Intent intent = new Intent(DotInspectionActivity.this, InspectionModeActivity.class);
                    startActivity(intent);
                    dismissDialog();
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
    }

    /**
     * Fills the fields shared by both transfer methods: the login, account id, device token,
     * stored device key, transfer method, and creation time as a UTC timestamp to whole seconds
     * with no zone suffix.
     */
    private ReportOrder getReportOrder(String transferMethod) {
        String currentUTC = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        String uniqueID = Device.getDeviceToken(this);
        // Falls back to an empty string when no device key is stored.
        String deviceKey = GeneralPrefManager.getDefault(this).getString("key_device_key").getOr("");
        ReportOrder reportOrder = new ReportOrder();
        reportOrder.setLogin(mUser.getLogin());
        reportOrder.setAccount(new ReportOrderAccount(mAccountId));
        reportOrder.setInstallation(new Installation(uniqueID, deviceKey));
        reportOrder.setTransferMethod(transferMethod);
        reportOrder.setDateCreation(currentUTC);

        return reportOrder;
    }

    /**
     * The requested progress type is ignored; every request shows the same custom loading
     * indicator.
     */
    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        onCustomLoadingStart();
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
    }

    @Override
    public void onConnectionFailed() {
        toast(R.string.message_no_connection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_SIGNUP) {
            goToHome();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onReportOrderSuccess() {
        toast(getString(R.string.dot_inspection_sucess));
    }

    /**
     * A null or empty message, such as the empty string sent for non-network failures, is replaced
     * by the generic error text.
     */
    @Override
    public void onReportOrderError(String message) {
        if (message == null || message.isEmpty()) {
            message = getString(R.string.dot_inspection_error);
        }
        toast(message);
    }

    /**
     * Shown when the order could not be sent now and was stored instead; the OK callback does
     * nothing further.
     */
    @Override
    public void showConnectionAlert() {
        showDialogWithCallback(getString(R.string.title_attention), getString(R.string.message_hos_report_could_not_be_transferred_at_this_moment),
                getString(R.string.button_ok), v -> {
                }, null);
    }

    @Override
    public void onAuthError() {
    }

    public void goToHome() {
    }

    @Override
    public void onLocationLoaded(Location location) {
        super.onLocationLoaded(location);
    }

    /**
     * Removes the location listener registered by loadLocation, so no result arrives while the
     * screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocationGPS.getInstance().disposeListener(this);
    }
}
