/*
 * Fragment that lists the violations for one date, read from the ARG_DATE argument. loadItens
 * takes the US or Canadian violation list from ViolationHelper according to the hours-of-service
 * rule in GeneralPrefManager, groups it by date with Event.getListViolationMappedByDate, and
 * passes the group for mCurrentDate to a ViolationsAdapter. onCreateView binds the views, then
 * runs initUI before initData, so the adapter exists when the first load pushes rows. Each resume
 * subscribes to violationsUpdatedObservable, which reloads the rows, the rule badge and the empty
 * view on the main thread, and pull-to-refresh reloads the rows and the empty view. Tapping the
 * rule badge asks the host activity to open the rule picker.
 */
package com.pellenex.eld.logs.previous.events.warning;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ViolationsFragment extends BaseFragment implements OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Argument key for the date to show; its value is looked up as a key of the map from
     * getListViolationMappedByDate, so it has to be in that map's key format.
     */
    public static final String ARG_DATE = "arg_date";
    User mUser;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;
    ProgressBar mProgress;
    View mEmptyView;

    RelativeLayout mHosRulePicker;
    ImageView mImageViewHosRule;
    TextView mTextViewHosRule;

    EmptyLayout mEmptyLayout;
    EldObservables eldObservables;
    String mCurrentDate;

    List<ViolationData> mListItems;
    ViolationsAdapter mAdapter;

    GeneralPrefManager mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_logs_warning, container, false);
        // Binding must come before initUI, which uses every bound view.
        ButterKnife.bind(this, view);

        // Requires an arguments Bundle; getArguments() is dereferenced directly.
        mCurrentDate = getArguments().getString(ARG_DATE);

        mUser = User.getPrimaryUser();

        mPref = GeneralPrefManager.getDefault(getActivity());

        // initUI creates mAdapter, so the load in initData can push items into it; swapping the
        // two calls would load into a null adapter and show nothing until the next reload.
        initUI();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing in onResume means the list is refreshed from violation updates only while
        // the fragment has resumed at least once.
        subscribeObservables();
    }

    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();
        subscribe(subscribeOnViolationUpdated());
    }

    private Disposable subscribeOnViolationUpdated() {
        // Work is subscribed on the io scheduler and observed on the main thread, so the view
        // updates in the handler run on the UI thread.
        return eldObservables.violationsUpdatedObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                value -> {
                    Timber.d("violationsUpdatedObservable...");
                    // Reload plus setupHosRule keeps the rows and the badge in step when the
                    // chosen rule has changed.
                    loadItens();
                    setupHosRule();
                    setupEmptyView();
                }
            );
    }

    public void initData() {
        loadItens();
        // onLoadDone shows or hides the empty view and stops both the spinner and the
        // swipe-refresh indicator.
        onLoadDone();
    }

    private void loadItens() {
        if (mListItems == null) {
            mListItems = new ArrayList<>();
        }

        // The same list instance is reused; the adapter wraps the entries in its own LineItems, so
        // clearing here does not empty the adapter before setupItems runs.
        mListItems.clear();

        List<ViolationData> mViolations = new ArrayList<>();

        // A rule matching neither case leaves mViolations empty, so the screen shows the empty
        // view.
        switch (mPref.getHosRule()) {
            case HOS_US: {
                mViolations.addAll(ViolationHelper.getInstance().getViolations());
                break;
            }
            case HOS_CA: {
                mViolations.addAll(ViolationHelper.getInstance().getCaViolations());
                break;
            }
        }

        // For example, violations on two different days give a map with two keys, and only the
        // list under mCurrentDate is kept.
        Map<String, List<ViolationData>> groupedByDate = Event.getListViolationMappedByDate(mViolations);

        // When no violation falls on mCurrentDate, mListItems stays empty and setupEmptyView makes
        // the empty view visible.
        if (groupedByDate.containsKey(mCurrentDate)) {
            mListItems.addAll(groupedByDate.get(mCurrentDate));
        }

        // mAdapter is null only before setupRecyclerView has run.
        if (mAdapter != null) {
            mAdapter.setupItems(mListItems, true);
        }

        return;
    }

    @Override
    public void initUI() {
        super.initUI();
        setupRecyclerView();
        setupSwipeLayout();
        setupProgress();
        setupHosRulePicker();
        setupHosRule();
    }

    private void setupHosRulePicker() {
        mHosRulePicker.setOnClickListener(this);
    }

    private void setupHosRule() {
        // The rule is read from preferences on every call, so a later call reflects a newly picked
        // rule.
        mImageViewHosRule.setImageResource(mPref.getHosRule().getResDrawable());
        mTextViewHosRule.setText(mPref.getHosRule().getResName());
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary);
        // LightingColorFilter multiplies each RGB channel by the first color's channels, all zero
        // here, then adds the second: the spinner's original color drops out and every pixel
        // becomes the primary color.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
        mProgress.setVisibility(View.VISIBLE);
    }

    public void setupEmptyView() {
        // Returns early while views are unbound, before binding or after unbind.
        if (mEmptyView == null)
            return;

        // A new EmptyLayout is built over the same view on every call.
        mEmptyView.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, EmptyLayout.EmptyViewType.WARNING);
    }

    public void setupRecyclerView() {
        // False because the list's size may change with its content.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ViolationsAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
    }


    public void onLoadDone() {
        setupEmptyView();
        hideProgress();
    }

    public void hideProgress() {
        // Skips the work while the views are unbound.
        if (mProgress != null && mSwipeLayout != null) {
            mProgress.setVisibility(View.GONE);
            mSwipeLayout.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh() {
        // The swipe indicator stops in onLoadDone via hideProgress once initData has reloaded.
        initData();
    }


    @Override
    public void onItemClick(int position, Object o) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The cast requires the host activity to extend BaseActivity.
        if (id == R.id.hos_rule) {
            ((BaseActivity) getActivity()).openHoSRulePicker();
        }
    }
}
