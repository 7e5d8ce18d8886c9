/*
 * Shows the About screen: a RecyclerView filled by AboutAdapter inside a swipe container that
 * stays disabled, with an up arrow that closes the activity. onCreate sets the layout, binds the
 * views through ButterKnife and only then runs initUI, which needs the bound fields. openLicenses
 * builds a dialog that lists license titles and texts from LicensesAdapter.
 */
package com.pellenex.eld.settings.about;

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

import me.drakeet.materialdialog.MaterialDialog;

public class AboutActivity extends BaseDrawerActivity implements AboutAdapter.OnItemClickListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;

    AboutAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must run after setContentView and before initUI; otherwise mRecyclerView and
        // mSwipeRefresh are still null when setupRecyclerView uses them.
        ButterKnife.bind(this);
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
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The activity serves as both the context and the click listener.
        mAdapter = new AboutAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
        // there is no swipe refresh at this view
        mSwipeRefresh.setEnabled(false);
    }

    /**
     * Returns true for every menu item, so all selections are consumed here, and only home has an
     * effect: it finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            this.finish();
        }
        return true;
    }

    @Override
    public void onItemClick(int type) {
    }

    /**
     * The ListView fills the dialog's content area, and a divider height of 0 removes the lines
     * between license entries.
     */
    private void openLicenses() {
        final LicensesAdapter adapter = new LicensesAdapter(this);

        ListView view = new ListView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setDividerHeight(0);
        view.setAdapter(adapter);

        // mDialog is final so the OK button's listener can capture it and dismiss this same
        // dialog.
        final MaterialDialog mDialog = new MaterialDialog(this)
                .setContentView(view)
                .setTitle(R.string.licenses);

        mDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }
}
