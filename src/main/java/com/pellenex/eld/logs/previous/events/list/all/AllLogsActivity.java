/*
 * Shows the events logged on one day for the primary user, with the date string taken from the
 * EXTRA_DATE intent extra. onCreate binds the views, creates the presenter, reads the user and
 * date, and builds the list UI through initUI. onResume then reloads the rows through initData, so
 * the list is read again every time the screen returns to the front. Tapping a row's edit icon
 * calls onEditEvent. An automatic driving event gets a comment dialog whose text is sent through
 * the presenter. Any other event opens EditEventActivity, and a RESULT_OK from it, like
 * onEditSuccess, reloads the list.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.inspection.DotInspectionActivity;
import com.pellenex.eld.logs.previous.events.list.editEvent.EditEventActivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AllLogsActivity extends BaseDrawerActivity implements AllLogsView, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AllLogsAdapter.OnAllLogsClickListener {

    private static final String TAG = "AllLogsActivity";
    /**
     * Request code for opening EditEventActivity; onActivityResult reloads on RESULT_OK without
     * checking which request code came back.
     */
    public static final int REQUEST_EDIT_DAY = 911;
    /**
     * Key for the day's date string: read from the incoming intent and passed on unchanged to
     * EditEventActivity.
     */
    public static final String EXTRA_DATE = "extra_date";

    private AllLogsPresenter mPresenter;

    View mEmptyView;
    ProgressBar mProgress;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;

    AllLogsAdapter mAdapter;

    EmptyLayout mEmptyLayout;

    User mUser;

    /**
     * The rows on screen. initData replaces it, and setupEmptyView and showProgress read it. The
     * adapter's setupItems also sorts this same list in place.
     */
    List<Event> mList;
    String mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_logs);
        // Binding has to come before initUI, because the setup methods use mEmptyView, mProgress,
        // mRecyclerView and mSwipeLayout, which the binding fills.
        ButterKnife.bind(this);

        mPresenter = new AllLogsPresenterImpl(this, this);

        mUser = User.getPrimaryUser();
        mDate = getIntent().getStringExtra(EXTRA_DATE);
        // Has to be set before initUI: setupEmptyView calls mList.isEmpty(), and initData has not
        // run yet at this point.
        mList = new ArrayList<>();

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has made the adapter, which initData needs. It reloads on every
        // resume, so changes made on other screens show up here.
        initData();
    }

    @Override
    public void initUI() {
        super.initUI();
        this.setCurrentNavItem(R.id.nav_home);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();

        setDateTitle();
    }

    @Override
    public void initData() {
        super.initData();

        // mUser must be non-null here. The whole list is replaced rather than merged, and
        // setupItems then sorts it and refreshes the adapter.
        mList = Event.fetchByDate(mDate, mUser.getDriverId(), true, false);
        mAdapter.setupItems(mList, true);
        setupEmptyView();
    }

    public void setDateTitle() {
        // With a null or empty date the action bar keeps its current subtitle.
        if (mDate != null && !mDate.isEmpty()) {
            Calendar calendar = Event.eventDateToCalendar(mDate);

            // Today's date shows the "today" string. Any other date is formatted as a short
            // weekday, a comma, the full month name and a two-digit day.
            String title = Event.eventDateIsToday(mDate) ? getString(R.string.today_log) : DateUtils.millisToDateString(calendar.getTimeInMillis(), "EEE',' MMMM dd");
            getSupportActionBar().setSubtitle(title);
        }
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // The multiply mask 0xFF000000 sets the drawable's RGB channels to zero, and the added
        // colour then supplies all of them, so the spinner is drawn in primary_dark whatever its
        // own colour was.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    public void setupEmptyView() {
        // The placeholder is shown only when mList is empty. The EmptyLayout is rebuilt on every
        // call.
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.EVENT);
    }

    private void setupSwipeLayout() {
        // Pull-to-refresh is switched off for the user, but showProgress still uses the swipe
        // spinner as an indicator.
        mSwipeLayout.setEnabled(false);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AllLogsAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
        switch (type) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // With no rows yet, the centre progress bar shows. With rows already listed, the
                // swipe spinner shows over them instead, so exactly one indicator is visible.
                mProgress.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mList.isEmpty());
                break;
        }
    }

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
     * Used for both success and failure. It clears the dialog, swipe and centre indicators and
     * then recomputes the empty placeholder from mList.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);

        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, including the DOT inspection item, is inflated only when the primary user is a
        // driver.
        if (mUser != null && mUser.isDriver()) getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Back-arrow press closes the screen with a slide-down exit animation. The item is
            // still passed to super afterwards.
            case android.R.id.home:
                System.gc();
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                break;

            case R.id.menuitem_dot_inspection:
                openDotInspection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDotInspection() {
        Intent i = new Intent(this, DotInspectionActivity.class);
        startActivity(i);
    }

    @Override
    public void onEditEvent(Event event) {
        // Automatic driving events only get a comment through the dialog. Every other event goes
        // to the full edit screen.
        if (event.isAutomaticDrivingEvent()) {
            showDialogToEditDriveEvent(event, "", false);
        } else {
            openEditEventScreen(event);
        }
    }

    /**
     * comment pre-fills the notes field and error shows the length error, so a dialog reopened
     * after bad input keeps what the user typed.
     */
    private void showDialogToEditDriveEvent(Event event, String comment, boolean error) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.layout_comment_event, null, false);
        final TextView subtitle = (TextView)dialogLayout.findViewById(R.id.subtitle);
        final EditText editTextNotes = (EditText)dialogLayout.findViewById(R.id.comment);
        final TextInputLayout tilNotes = (TextInputLayout) dialogLayout.findViewById(R.id.inputComment);
        final TextInputLayout tilLocation = (TextInputLayout) dialogLayout.findViewById(R.id.inputLocation);
        final TextInputLayout tilVehicle = (TextInputLayout) dialogLayout.findViewById(R.id.inputMiles);
        subtitle.setText(R.string.message_type_event_notes);
        subtitle.setVisibility(View.VISIBLE);
        // The shared comment layout also has location and miles inputs, which are hidden because
        // only the note is collected here.
        tilLocation.setVisibility(View.GONE);
        tilVehicle.setVisibility(View.GONE);

        if (error) {
            tilNotes.setError(getString(R.string.invalid_comment_length));
        }

        editTextNotes.setText(comment);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_event)
                .setView(dialogLayout)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    String commentToAdd = editTextNotes.getText().toString();
                    // A non-empty comment shorter than 4 characters is rejected and the dialog is shown again
                    boolean error1 = editTextNotes.getText().toString().isEmpty() ? false : editTextNotes.getText().toString().length() < 4;

                    if (error1) {
                        // The current dialog still closes when the button is pressed, so a new one
                        // opens with the same text and the error. For example "abc" (3 characters)
                        // reopens the dialog, "abcd" is sent, and an empty comment is sent as it
                        // is.
                        showDialogToEditDriveEvent(event, commentToAdd, error1);
                        return;
                    }

                    addCommentToEvent(event, commentToAdd);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        // Back press and outside taps cannot close the dialog, so it ends only through Send or
        // Cancel.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void addCommentToEvent(Event event, String comment) {
        mPresenter.editEvent(event, comment);
    }

    private void openEditEventScreen(Event event) {
        Intent screen = new Intent(this, EditEventActivity.class);
        // The event goes under the literal key "extra_event" next to the day's date.
        screen.putExtra(EXTRA_DATE, mDate);
        screen.putExtra("extra_event", event);
        startActivityForResult(screen, REQUEST_EDIT_DAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled edit leaves the list as it is.
        switch (resultCode) {
            case RESULT_OK:
                initData();
                break;
        }
    }

    @Override
    public void onListLoaded(List<String> responseList) {

    }

    @Override
    public void onListError() {

    }

    @Override
    public void onEditSuccess() {
        initData();
        toast(R.string.message_event_edition_success);
    }

    @Override
    public void onEditError(String message) {
        // An empty message from the presenter is replaced with the generic edit-failure string.
        toast(message.isEmpty() ? getString(R.string.message_event_edition_error) : message);
    }

    @Override
    public void invalidForm() {

    }

    @Override
    public void invalidNotes() {

    }

    @Override
    public void onTransferEvent(Event event) {

    }
}
