/*
 * Lists the current account's vehicles and lets the user pick one as the current vehicle. The list
 * is rebuilt from Vehicle.getListVehicleByAccount on every onStart and handed to
 * SelectVehicleAdapter, whose row clicks come back through onItemClick. After a pick, drivers go
 * on to trip details and other users go to the home screen. Leaving through the up button or back
 * clears the current vehicle. Progress shows either as a dialog or as the in-layout wheel and
 * swipe indicator.
 */
package com.pellenex.eld.authentication.vehicle;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.trip.TripDetailsActivity;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectVehicleActivity extends BaseActivity implements SelectVehicleView,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = "SelectVehicleActivity";

    private SelectVehiclePresenter mPresenter;

    @BindView(R.id.empty_layout)
    View mEmptyView;

    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    EmptyLayout mEmptyLayout;
    SelectVehicleAdapter mHomeAdapter;

    User mUser;

    List<Object> mList;

    boolean mSyncDone = false;

    /**
     * @param savedInstanceState last saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_carrier);
        ButterKnife.bind(SelectVehicleActivity.this);
        // The activity serves both as the presenter's context and as its view.
        mPresenter = new SelectVehiclePresenterImpl(this, this);
        // mList must exist before initUI, because setupRecyclerView and setupEmptyView read
        // mList.isEmpty.
        mList = new ArrayList<>();
        mUser = User.getPrimaryUser();
        initUI();
    }

    /**
     * Initialize user interface
     */
    @Override
    public void initUI() {
        super.initUI();
        // Assumes the activity's theme provides an action bar, since getSupportActionBar is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        // The adapter is created here and must exist before initData calls setupItems in onStart.
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();
    }

    /**
     * Initialization data
     */
    @Override
    public void onStart() {
        super.onStart();
        // Running this on each start reloads vehicles whenever the screen becomes visible again,
        // for example after returning from a later screen.
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
        // The list reads vehicles for the current account directly rather than through the
        // presenter.
        mList.addAll(Vehicle.getListVehicleByAccount(Account.getCurrentAccountId()));
        // The content is replaced and notifyDataSetChanged is called, so the rows always match
        // mList.
        mHomeAdapter.setupItems(mList, true);
        setupEmptyView();
    }

    /**
     * Setup the progress wheel color
     */
    private void setupProgress() {
        int accentColor = getResources().getColor(R.color.primary_dark);
        // A multiply color of 0xFF000000 zeroes the RGB channels, so the wheel is drawn in the add
        // color, primary_dark.
        mProgress.getIndeterminateDrawable()
                .setColorFilter(new LightingColorFilter(0xFF000000, accentColor));
    }

    /**
     * Setup empty layout view
     */
    public void setupEmptyView() {
        // A new EmptyLayout is created on every call, replacing the previous one.
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.CARRIER);
    }

    /**
     * Setup swipe layout view
     */
    private void setupSwipeLayout() {
        // Pull-to-refresh is disabled, but the listener is still attached and setRefreshing is
        // still used to show the indicator.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(this);
    }

    /**
     * Setup recycler view
     */
    public void setupRecyclerView() {
        // content changes may change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // specify an adapter
        mHomeAdapter = new SelectVehicleAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);
        // mList is still empty at this point during onCreate, so the empty view starts out
        // visible.
        setupEmptyView();
    }

    /**
     * @param type Progress type
     */
    @Override
    public void showProgress(BaseView.ProgressType type) {
        // For PROGRESS_VIEW, an empty list shows the centered wheel, while a non-empty list keeps
        // its rows and shows the swipe indicator instead.
        switch (type) {
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                mProgress.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mList.isEmpty());
                break;
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
        }
    }

    @Override
    public void hideProgress() {
        finishLoading();
    }

    /**
     * Finish loading custom progress dialog
     */
    public void finishLoading() {
        // Clears every kind of progress, whichever type was shown, and then re-evaluates whether
        // the empty view should appear.
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    /**
     * Method when click on a view item
     *
     * @param view View clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Method when refreshing the layout
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Method when the connection fails
     */
    @Override
    public void onConnectionFailed() {
        finishLoading();
        toast(R.string.message_no_connection);
    }

    /**
     * Method when loading list
     *
     * @param list List loaded
     */
    @Override
    public void onListLoaded(List<String> list) {
    }

    /**
     * Method when the auth error
     */
    @Override
    public void onAuthError() {
    }

    /**
     * Method when the list error
     */
    @Override
    public void onListError() {
    }

    /**
     * @param position Item clicked position
     * @param object   Object Item clicked
     */
    @Override
    public void onItemClick(int position, Object object) {

        // The adapter only holds objects from Vehicle.getListVehicleByAccount, so the cast expects
        // a Vehicle.
        final Vehicle vehicle = (Vehicle) object;
        Vehicle.setCurrentVehicle(vehicle);
        // The current vehicle is set before the next screen starts, so TripDetailsPresenterImpl
        // can read it when saving.
        startActivity(mUser.isDriver() ? new Intent(SelectVehicleActivity.this, TripDetailsActivity.class) :
                new Intent(SelectVehicleActivity.this, HomeActivity.class));
    }


    /**
     * @param item Menu item selected
     * @return true if the item is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Clears the selection before finishing. The call still falls through to the
                // superclass handler below.
                Vehicle.setCurrentVehicle(null);
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selection after the default back handling, matching the up-button path.
        Vehicle.setCurrentVehicle(null);
    }
}
