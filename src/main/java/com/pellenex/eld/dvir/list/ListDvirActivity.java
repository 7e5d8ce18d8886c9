/*
 * Shows the stored DVIR inspections for the current vehicle in a swipe-to-refresh list and
 * refreshes them from the server through ListDvirPresenter. onResume starts the defect and
 * inspection requests, then fills mListDvir from the local Inspection store. The presenter's
 * callbacks come back here on the UI thread, where updateAdapter re-reads that store, pushes it to
 * ListDvirAdapter and toggles the empty view. The floating button and each row open
 * RegisterDvirActivity; the button is shown to drivers only, and a row passes its Inspection
 * along. mListDvir, mUser and mVehicle are shared by several methods, so onCreate and onResume
 * must set them before any callback arrives.
 */
package com.pellenex.eld.dvir.list;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.dvir.register.RegisterDvirActivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class ListDvirActivity extends BaseDrawerActivity
        implements ListDvirView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = ListDvirActivity.class.getSimpleName();

    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;
    @BindView(R.id.fab)
    FloatingActionButton mFabButton;
    @BindView(R.id.date)
    TextView mTextDate;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.empty_layout)
    View mEmptyView;

    /**
     * Built in onCreate with this activity as both Context and view; the presenter casts that
     * Context to Activity to post results on the UI thread.
     */
    private ListDvirPresenter mPresenter;
    /**
     * Holds Inspection objects only. loadList creates it on first use, and after that it is
     * cleared and refilled in place, because setupEmptyView and showProgress read whether it is
     * empty.
     */
    List<Object> mListDvir;
    ListDvirAdapter mHomeAdapter;
    EmptyLayout mEmptyLayout;
    User mUser;
    /**
     * Null means there is no current vehicle, and onResume then blocks the screen instead of
     * loading.
     */
    Vehicle mVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dvir);
        ButterKnife.bind(this);
        mPresenter = new ListDvirPresenterImpl(this, this);
        mUser = User.getPrimaryUser();
        mVehicle = Vehicle.getCurrentVehicle();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no current vehicle there is no VIN to query, so the user only sees an error dialog
        // whose OK button logs out and closes the activity, and nothing is loaded.
        if (mVehicle == null) {
            showDialogWithCallback(getString(R.string.title_attention), getString(R.string.problem_occurred),
                    getString(R.string.button_ok), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            logoutAndFinish();
                        }
                    }, null);
            return;
        }
        // initData only enqueues the requests. loadList then fills mListDvir synchronously from
        // the local store, so the list exists before updateAdapter or setupEmptyView dereference
        // it in a callback.
        initData();
        loadList();
    }

    /**
     * Replaces the contents with what Inspection.getList returns; the adapter picks them up when
     * updateAdapter runs.
     */
    private void loadList() {
        if (mListDvir == null)
            mListDvir = new ArrayList<>();
        mListDvir.clear();
        List<Inspection> list = Inspection.getList();
        mListDvir.addAll(list);
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_dvir);
        setTitle(getString(R.string.nav_dvir));
        setupRecyclerView();
        setupSwipeLayout();
        setupFloatingButton();
        setupProgress();
        setupDate();
    }

    private void setupFloatingButton() {
        mFabButton.setOnClickListener(this);
        // Only drivers get the button to create a new DVIR, so it is hidden for any other user;
        // rows stay clickable for everyone.
        if (!mUser.isDriver()) {
            mFabButton.setVisibility(View.GONE);
        }
    }

    private void setupDate() {
        // The pattern yields the abbreviated weekday, a literal comma, the full month name and a
        // two-digit day of month.
        String datetime = DateUtils.getCurrentDateAsString("EEE',' MMMM dd");
        mTextDate.setText(datetime);
    }

    @Override
    public void initData() {
        super.initData();
        // Both requests use the same user token. Defects go through a version lookup first, and
        // inspections are filtered by the current vehicle's VIN. Each result ends in hideProgress,
        // so the swipe indicator stops when the first of the two finishes.
        mPresenter.getListDefect(mUser.getUserToken());
        mPresenter.getListInspection(mUser.getUserToken(), mVehicle.getVin());
    }

    private void setupProgress() {
        int colorDark = getResources().getColor(R.color.primary_dark);
        // Multiplying by black zeroes every color channel, and the add color is primary_dark, so
        // the spinner is drawn solid in primary_dark whatever its own colors are.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, colorDark));
    }

    /**
     * The empty view is visible only while mListDvir is empty, and the flag picks the
     * no-connection variant over the DVIR one. The EmptyLayout is built on the first call and only
     * switched afterwards, so repeated calls reuse one instance.
     */
    public void setupEmptyView(boolean isInternetConnection) {
        mEmptyView.setVisibility(mListDvir.isEmpty() ? View.VISIBLE : View.GONE);
        // true when called after a connection failure.
        EmptyLayout.EmptyViewType emptyViewType = EmptyLayout.EmptyViewType.DVIR;
        if (isInternetConnection)
            emptyViewType = EmptyLayout.EmptyViewType.NO_INTERNET_CONNECTION;
        if (mEmptyLayout == null) {
            mEmptyLayout = new EmptyLayout(this, mEmptyView, emptyViewType);
        } else {
            mEmptyLayout.setEmptyView(emptyViewType);
        }
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new ListDvirAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // Hides the empty view and shows the swipe layout only while nothing is listed.
                mSwipeLayout.setVisibility(mListDvir.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case PROGRESS_SWIPE:
                // The guard avoids restarting the refresh animation when a user pull has already
                // started it, which happens when onRefresh calls initData.
                if (!mSwipeLayout.isRefreshing())
                    mSwipeLayout.setRefreshing(true);
                break;
        }
    }

    @Override
    public void hideProgress() {
        finishLoading();
    }

    @Override
    public void onConnectionFailed() {
        setupEmptyView(true);
        toast(R.string.message_no_connection);
    }

    /**
     * Resets all three indicators whatever type showProgress started, so one hideProgress call
     * clears any of them.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            openRegisterDvir();
        }
    }

    private void openRegisterDvir() {
        Intent intent = new Intent(this, RegisterDvirActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onItemClick(int pos, Object item) {
        // Rows are built only from Inspection.getList, so the cast holds. putExtra accepts the
        // object only if Inspection is Serializable or Parcelable.
        Inspection inspection = (Inspection) item;
        Intent intent = new Intent(this, RegisterDvirActivity.class);
        intent.putExtra("extra_dvir", inspection);
        startActivity(intent);
    }

    /**
     * The response is ignored: the interactor has already saved its inspections, so updateAdapter
     * reads them back from the local store.
     */
    @Override
    public void onInspectionsLoaded(ResponseInspect responseInspect) {
        updateAdapter();
    }

    /**
     * Still rebuilds from the local store, so saved inspections stay listed. On a network failure
     * onConnectionFailed runs after this and switches the empty view to the no-connection type.
     */
    @Override
    public void onInspectionsError() {
        updateAdapter();
    }

    @Override
    public void onDefectsLoaded(List<Defect> defectList) {

    }

    @Override
    public void onDefectsError() {

    }

    @Override
    public void onAuthError() {

    }

    /**
     * Passing true makes the adapter notify the RecyclerView. The adapter copies each item into
     * its own LineItem list, so clearing mListDvir later does not touch the rows already shown.
     */
    public void updateAdapter() {
        List<Inspection> list = Inspection.getList();
        mListDvir.clear();
        mListDvir.addAll(list);
        mHomeAdapter.setupItems(mListDvir, true);
        setupEmptyView(false);
    }

}
