/*
 * Shows the current vehicle's fuel records in a swipe-to-refresh list. The floating button opens a
 * blank detail screen, and tapping a row opens that record. The row menu archives an active record
 * after the user confirms a dialog. On every resume it asks the presenter to sync with the server,
 * using the stored install token and the vehicle VIN, and at once fills the list from the local
 * store. When the presenter reports the load has finished, it reads the store again. Presenter
 * callbacks drive the spinners and the empty view, and finishLoading resets all of them.
 */
package com.pellenex.eld.ifta.list;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.ifta.detail.FuelDetailActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class FuelListActivity extends BaseDrawerActivity implements FuelListView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, OnMenuItemClickListener {

    private static final String TAG = "FuelListActivity";

    FloatingActionButton mFab;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;
    View mEmptyView;
    ProgressBar mProgress;

    private FuelListPresenter mPresenter;
    FuelListAdapter mAdapter;
    List<Fuel> mListFuel;
    EmptyLayout mEmptyLayout;
    /**
     * Set to the adapter position of the record whose archive the user last confirmed in the
     * dialog.
     */
    int mPositionToRemove;

    User mUser;
    /**
     * Read once in onCreate; its VIN keys the server sync and its id filters the local query, so a
     * current vehicle must exist when this screen opens.
     */
    Vehicle mVehicle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_document);
        // Must run after setContentView, so the bound views exist, and before initUI, which uses
        // them.
        ButterKnife.bind(this);

        // The activity is passed both as Context and as view; the presenter casts the context to
        // Activity to post results to the UI thread.
        mPresenter = new FuelListPresenterImpl(this, this);
        // Created before initUI because setupEmptyView reads it; at that point it is empty, so the
        // empty view starts visible.
        mListFuel = new ArrayList<>();
        mUser  = User.getPrimaryUser();
        mVehicle = Vehicle.getCurrentVehicle();

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_fuel);
        setupRecyclerView();
        setupSwipeLayout();
        setupFloatingButton();
        setupEmptyView();
        setupProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes records added or archived in the detail screen appear on
        // return.
        initData();
    }

    @Override
    public void initData() {
        super.initData();

        // The sync is asynchronous, so updateData first shows the cached rows and onFuelLoad later
        // shows the merged result.
        syncFuels();
        updateData();
    }

    public void syncFuels() {
        GeneralPrefManager generalPreferences = GeneralPrefManager.getDefault(this);
        // With no stored token an empty string is sent as the gateway value.
        String token = generalPreferences.getString("key_install_token").getOr("");
        mPresenter.getFuel(token,  mVehicle.getVin());
    }

    private void setupFloatingButton() {
        mFab.setOnClickListener(this);
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        mProgress.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(0xFF000000, color));
        mProgress.setVisibility(View.GONE);
    }

    public void setupEmptyView() {
        mEmptyView.setVisibility(mListFuel.isEmpty() ? View.VISIBLE : View.GONE);
        // A new EmptyLayout wraps the same view on every call, including each finishLoading.
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.FUEL);
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FuelListAdapter(this, this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressBar) {
        // The presenter uses PROGRESS_SWIPE while loading and PROGRESS_DIALOG while archiving;
        // PROGRESS_VIEW also hides the empty view so it does not show under the spinner.
        switch (progressBar) {
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
                break;

            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;

            case PROGRESS_SWIPE:
                mSwipeLayout.setRefreshing(true);
                break;
        }
    }

    @Override
    public void hideProgress() {
        finishLoading();
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {
        finishLoading();
        toast(R.string.message_no_connection);
    }

    /**
     * Clears all three indicators whichever one was shown, then recomputes the empty view from the
     * current list.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Started with no extra, so the detail screen opens without an existing record.
                Intent intent = new Intent(this, FuelDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        GeneralPrefManager generalPreferences = GeneralPrefManager.getDefault(this);
        String token = generalPreferences.getString("key_install_token").getOr("");
        mPresenter.getFuel(token, mVehicle.getVin());
    }

    @Override
    public void onItemClick(int position, Object object) {
        Fuel fuel = (Fuel) object;
        Intent intent = new Intent(this, FuelDetailActivity.class);
        // The combined key under "fuel_id" tells the detail screen which stored record to open.
        intent.putExtra("fuel_id", fuel.getCombinedPrimaryKey());
        startActivity(intent);
    }

    @Override
    public void onFuelLoad(List<Fuel> listDocuments) {
        updateData();
    }

    private void updateData() {
        // Filters by the vehicle's local id, while the server call uses its VIN.
        List<Fuel> fuels = Fuel.getList(mVehicle.getId());
        mListFuel.clear();
        mListFuel.addAll(fuels);
        // Passing true makes the adapter call notifyDataSetChanged.
        mAdapter.setupItems(mListFuel, true);
    }

    @Override
    public void onFuelError() {
        toast(getString(R.string.error_loading_fuels));
    }

    @Override
    public void onArchiveError() {
        toast(getString(R.string.fuel_delete_fail));
    }


    @Override
    public void onArchiveSuccess(Fuel fuel) {
        toast(getString(R.string.fuel_deleted));
        // Re-syncs to refresh the list; offline archives queued by the interactor also reach this
        // path.
        syncFuels();
    }

    @Override
    public void onMenuItemClick(final int position, Object object) {
        final Fuel fuel = (Fuel) object;
        // The warning text depends on isOlder, separating records past the three-day mark from
        // newer ones.
        String subtitle = getString(fuel.isOlder() ? R.string.delete_fuel_subtitle_after_3_days : R.string.delete_fuel_subtitle_before_3_days);
        showDialogWithCallback(getString(R.string.delete_fuel_title),
                subtitle,
                getString(R.string.delete_fuel_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPositionToRemove = position;
                        GeneralPrefManager generalPreferences = GeneralPrefManager.getDefault(FuelListActivity.this);
                        String token = generalPreferences.getString("key_install_token").getOr("");

                        // archiveFuel shows the loading dialog; dismissDialog then closes the
                        // confirmation dialog.
                        mPresenter.archiveFuel(token, fuel);
                        dismissDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                });
    }

}
