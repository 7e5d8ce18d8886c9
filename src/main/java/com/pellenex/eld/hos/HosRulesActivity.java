/*
 * Screen listing HOS rule settings. onCreate inflates the layout, binds the RecyclerView, and
 * creates the presenter with this activity as both its context and its view. The list is filled
 * from a HosRulesAdapter that builds its own fixed rows. Presenter results come back through
 * onListLoaded and onListError, progress through showProgress and hideProgress, and the action
 * bar's back arrow ends the screen.
 */
package com.pellenex.eld.hos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HosRulesActivity extends BaseActivity implements HosRulesView, View.OnClickListener,
        OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HosRulesActivity";
    private static final int REQUEST_SIGNATURE = 911;

    private HosRulesPresenter mPresenter;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    HosRulesAdapter mAdapter;

    List<Object> mListDefects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hos_rules);
        // Binding must follow setContentView, since it looks up the RecyclerView in the inflated
        // layout. It must also precede initUI, which configures that view.
        ButterKnife.bind(this);

        // The presenter casts its context to Activity to use runOnUiThread, so it must be given an
        // activity, here this one.
        mPresenter = new HosRulesPresenterImpl(this, this);
        mListDefects = new ArrayList<>();
        mListDefects.add("");

        initData();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        setTitle(getString(R.string.hos_rules));

        // Called after the action bar is configured, and relies on mRecyclerView already being
        // bound in onCreate.
        setupRecyclerView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The activity is passed as both context and OnItemClickListener, so clicks from any row
        // holder arrive in onItemClick.
        mAdapter = new HosRulesAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Only PROGRESS_DIALOG starts the loading indicator and every other type is ignored, while
        // hideProgress ends the indicator unconditionally.
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            default:
                break;
        }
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
    public void onAuthError() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes the screen, and the event still reaches the superclass
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, Object data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onListLoaded(List<String> list) {

    }

    @Override
    public void onListError() {

    }

    @Override
    public void onRefresh() {

    }
}
