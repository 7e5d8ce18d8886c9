/*
 * Shows either the data-diagnostic list or the malfunction list, picked by the TYPE intent extra,
 * in a RecyclerView backed by ListMalfunctionAdapter. onCreate binds views and reads the type, and
 * initUI sets the title and builds the adapter. Every onResume rebuilds the rows through initData
 * and re-evaluates the empty view. Progress and connection callbacks from the presenter toggle the
 * spinner, the swipe indicator and the empty view.
 */
package com.pellenex.eld.malfunction.list;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class ListMalfunctionActivity extends BaseDrawerActivity implements
        ListMalfunctionView,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = ListMalfunctionActivity.class.getSimpleName();
    /**
     * Intent extra key whose value, DIAGNOSTIC or MALFUNCTION, selects which list is shown; a
     * missing extra means DIAGNOSTIC.
     */
    public static final String TYPE = "type";
    public static final int DIAGNOSTIC = 0;
    public static final int MALFUNCTION = 1;

    View mEmptyView;
    ProgressBar mProgress;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;

    List<Event> mList;
    ListMalfunctionAdapter mAdapter;
    EmptyLayout mEmptyLayout;
    private ListMalfunctionPresenter mPresenter;

    User mUser;
    int mType = DIAGNOSTIC;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_select_settings);
        // Binding must come before initUI, which uses the bound views.
        ButterKnife.bind(this);

        mPresenter = new ListMalfunctionPresenterImpl(this, this);
        mUser = User.getPrimaryUser();

        // Read before initUI so the title and empty-view type match the chosen list.
        mType = getIntent().getIntExtra(TYPE, DIAGNOSTIC);

        mList = new ArrayList<>();

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on each resume, so returning to the foreground shows current
        // malfunction state.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_home);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        getSupportActionBar().setTitle(mType == DIAGNOSTIC ? R.string.data_diagnostic : R.string.malfunction);

        // setupRecyclerView must run before setupEmptyView, which reads the adapter's item list.
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();
    }

    @Override
    public void initData() {
        super.initData();
        // DIAGNOSTIC maps to DUTY_STATUS_D; any other type, including MALFUNCTION, maps to
        // DUTY_STATUS_OFF.
        DutyStatus dutyStatus = mType == DIAGNOSTIC ? DutyStatus.DUTY_STATUS_D : DutyStatus.DUTY_STATUS_OFF;
        mAdapter.setupItems(dutyStatus, true);
        setupEmptyView();
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // A multiply of 0xff000000 zeroes the red, green and blue channels, and the added color
        // then replaces them, so the spinner draws solid primary_dark.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xff000000, color));
    }

    public void setupEmptyView() {
        mEmptyView.setVisibility(mAdapter.getListItems().isEmpty() ? View.VISIBLE : View.GONE);
        // A new EmptyLayout is created on each call, replacing the previous one.
        mEmptyLayout = new EmptyLayout(this, mEmptyView, mType == DIAGNOSTIC ? EmptyLayout.EmptyViewType.DIAGNOSTIC : EmptyLayout.EmptyViewType.MALFUNCTION);
    }

    private void setupSwipeLayout() {
        // Pull-to-refresh stays disabled; the layout is only used for its refreshing indicator.
        mSwipeLayout.setEnabled(false);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ListMalfunctionAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // When the adapter has no rows the center spinner shows; otherwise the swipe layout's
                // refresh indicator is used instead.
                mProgress.setVisibility(mAdapter.getListItems().isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mAdapter.getListItems().isEmpty());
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
     * Resets every loading indicator and recomputes the empty view from the adapter's rows.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onListLoaded(List<String> list) {

    }

    @Override
    public void onListError() {

    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(int position, Object object) {

    }
}
