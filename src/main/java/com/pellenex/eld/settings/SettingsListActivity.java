/*
 * Settings screen whose RecyclerView rows open profile editing, HOS rules, dongle management, the
 * EULA or privacy policy dialog, system status and about. A list-state field starts with one
 * placeholder entry. That non-empty list hides the empty view and makes the inline progress mode
 * show the swipe indicator instead of the centered wheel. Pull-to-refresh is disabled. Loading
 * ends through finishLoading, which clears every indicator and re-checks the empty view.
 */
package com.pellenex.eld.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.dongle.device.DongleActivity;
import com.pellenex.eld.authentication.editprofile.EditProfileActivity;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.hos.HosRulesActivity;
import com.pellenex.eld.settings.about.AboutActivity;
import com.pellenex.eld.settings.status.SystemStatusActivity;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingsListActivity extends BaseDrawerActivity implements SettingsListView,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener {

    private static final String TAG = "SettingsListActivity";

    @BindView(R.id.empty_layout) View mEmptyView;
    @BindView(R.id.progress_wheel) ProgressBar mProgress;

    @BindView(R.id.recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeLayout;

    SettingsListAdapter mHomeAdapter;
    /**
     * Only whether this list is empty matters below; it decides empty-view and progress
     * visibility.
     */
    List<Object> mListDvir;
    /**
     * Kept so that a tap while the dialog is already showing does not open a second one.
     */
    AlertDialog mAlertEula;

    EmptyLayout mEmptyLayout;

    private SettingsListPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_settings);
        ButterKnife.bind(this);
        mPresenter = new SettingsListPresenterImpl(this, this);
        mListDvir = new ArrayList<>();
        // With this entry the list is non-empty, so setupEmptyView hides the empty view.
        mListDvir.add("");
        // Both setup steps run after ButterKnife.bind, because the setup methods use the bound
        // views.
        initData();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_settings);
        setupRecyclerView();
        setupSwipeLayout();
        setupEmptyView();
        setupProgress();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void setupProgress() {
        // LightingColorFilter computes color times multiply plus add. With a black multiply the
        // product is zero, so every pixel of the wheel becomes primary_dark.
        int primaryMaterial = getResources().getColor(R.color.primary_dark);
        mProgress.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(Color.BLACK, primaryMaterial));
    }

    public void setupEmptyView() {
        // The empty view is visible only when the list is empty. The EmptyLayout is rebuilt on
        // every call, including each finishLoading.
        mEmptyView.setVisibility(mListDvir.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.DVIR);
    }

    private void setupSwipeLayout() {
        // Disabled so the user cannot pull to refresh, though showProgress can still turn the
        // indicator on with setRefreshing.
        mSwipeLayout.setEnabled(false);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new SettingsListAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);
    }


    @Override
    public void showProgress(BaseView.ProgressType type) {
        // PROGRESS_DIALOG shows the blocking loader. PROGRESS_VIEW hides the empty view and shows
        // the wheel for an empty list or the swipe indicator for a non-empty one, so with the
        // placeholder entry only the swipe indicator shows.
        switch (type) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                mProgress.setVisibility(mListDvir.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mListDvir.isEmpty());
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
     * Clears both the dialog loader and the inline indicators, then re-evaluates empty-view
     * visibility.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemClick(int position, Object object) {
        Intent intent = null;
        // Rows map to fixed positions: 1 profile, 2 HOS rules, 3 dongle, 4 EULA, 5 privacy policy,
        // 6 system status, 7 about. Position 0 and any other value leave intent null, so nothing
        // starts. The profile and dialog rows start their own screens.
        switch (position) {
            case 1:
                openProfile();
                break;
            case 2:
                intent = new Intent(this, HosRulesActivity.class);
                break;
            case 3:
                intent = new Intent(this, DongleActivity.class);
                break;
            case 4:
                showEulaAlert(4);
                break;
            case 5:
                showEulaAlert(5);
                break;
            case 6:
                intent = new Intent(this, SystemStatusActivity.class);
                break;
            case 7:
                intent = new Intent(this, AboutActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("type", 119);
        startActivity(intent);
    }

    private void showEulaAlert(int position) {
        // Returns without building a new dialog while one is already on screen.
        if(mAlertEula != null && mAlertEula.isShowing()) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = layoutInflater.inflate(R.layout.fragment_webview, null, false);
        WebView view = content.findViewById(R.id.webview);
        // Position 4 loads the EULA page from the bundled assets. Any other value loads the
        // privacy policy page, under the same dialog title.
        String filname = position == 4 ? "file:///android_asset/eula/mobile_application_eula.html" :
                "file:///android_asset/eula/mobile_application_privacy_policy.html";
        view.setClipToPadding(true);
        view.loadUrl(filname);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // disable long clicks.
                return true;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pellenex_end_user_license_agreement)
                .setView(content)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int wid) {
                        dialogInterface.dismiss();
                    }
                });
        // The dialog is not cancelable, so back presses and outside taps leave it open; only the
        // OK button dismisses it.
        builder.setCancelable(false);
        mAlertEula = builder.create();
        mAlertEula.show();
    }

    @Override
    public void onListLoaded(List<String> contentList) {

    }

    @Override
    public void onListError() {

    }
}
