/*
 * Shows a four-row system status list and refreshes its server rows through a presenter. onCreate
 * binds views, builds the presenter and then the adapter. Each onStart asks the presenter to send
 * a report order. The presenter answers through onReportOrderSuccess, onReportOrderError or
 * onConnectionFailed, which set the adapter's link and server flags. The progress and auth
 * callbacks do nothing here.
 */
package com.pellenex.eld.settings.status;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.settings.about.LicensesAdapter;

import me.drakeet.materialdialog.MaterialDialog;

public class SystemStatusActivity extends BaseDrawerActivity implements SystemStatusAdapter.OnItemClickListener, SystemStatusView {

    /**
     * UI References
     */

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Java variables
     */

    SystemStatusPresenter mPresenter;
    SystemStatusAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        // Built before initUI creates mAdapter, but the request only starts in onStart, so the
        // callbacks that use mAdapter cannot arrive before it exists.
        mPresenter = new SystemStatusPresenterImpl(this, this);

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        setupRecyclerView();
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new SystemStatusAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);

        // Pull-to-refresh is switched off, so the status is only reloaded when the activity starts
        // again.
        mSwipeRefresh.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen re-sends the report order and redraws
        // the rows.
        mPresenter.reportOrder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, marking each selection as handled; only the home
        // arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            finish();
        }
        return true;
    }

    @Override
    public void onItemClick(int position) {
    }

    private void openLicenses() {
        LicensesAdapter adapter = new LicensesAdapter(this);

        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        final MaterialDialog mDialog = new MaterialDialog(this)
                .setContentView(listView)
                .setTitle(R.string.licenses);
        mDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onReportOrderSuccess() {
        // A successful response marks both the link and the server as connected.
        mAdapter.setLinkConnected(true);
        mAdapter.setServerStatus(true);
    }

    /**
     * An error keeps the link shown as connected and only marks the server status down, while
     * onConnectionFailed marks both down.
     */
    @Override
    public void onReportOrderError(String errorMessage) {
        mAdapter.setLinkConnected(true);
        mAdapter.setServerStatus(false);
    }

    @Override
    public void onAuthError() {
    }

    @Override
    public void onConnectionFailed() {
        mAdapter.setLinkConnected(false);
        mAdapter.setServerStatus(false);
    }
}
