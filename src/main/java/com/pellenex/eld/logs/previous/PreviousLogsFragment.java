/*
 * Screen listing the previous days' logs. onCreateView binds the views and creates the presenter
 * and adapter. Each onResume asks the presenter for per-day worked totals, which come back through
 * onLogDaysLoaded and rebuild the adapter rows. onRefresh starts an event fetch that the presenter
 * follows with a patch-record fetch and then onLogsUpdated, which reloads the totals. A
 * subscription to HOS rule updates rebinds the rows so violation alarms follow the current rule,
 * and tapping a row opens DayLogsActivity for that date.
 */
package com.pellenex.eld.logs.previous;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class PreviousLogsFragment extends BaseFragment implements OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, PreviousLogsView {

    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    User mUser;



    PreviousLogsPresenter mPresenter;
    List<Event> mListItems;
    PreviousLogsAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_logs, container, false);

        // Must run before initUI, because the setup methods use the bound views.
        ButterKnife.bind(this, view);
        // The presenter casts this context to Activity so it can post its callbacks to the UI
        // thread.
        mPresenter = new PreviousLogsPresenterImpl(getActivity(), this);
        mUser = User.getPrimaryUser();

        initUI();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initData() {
        if (mListItems == null) {
            mListItems = new ArrayList<>();
        }
        // The results arrive later, asynchronously, through onLogDaysLoaded.
        mPresenter.loadMapDays();
    }

    @Override
    public void initUI() {
        setupRecyclerView();
        setupSwipeLayout();
        setupProgress();
        hideProgress();
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
        // The pull gesture is turned off; the refreshing indicator is still driven by showProgress
        // and hideProgress.
        mSwipeLayout.setEnabled(false);
    }

    private void setupProgress() {
        mProgress.setVisibility(View.GONE);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new PreviousLogsAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(int position, Object object) {
        // The holder passes the row's event-date string here, and this cast relies on that.
        String day = (String) object;

        Intent intent = new Intent(getActivity(), DayLogsActivity.class);
        intent.putExtra("extra_date", day);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Whether this fetch succeeds or fails, the presenter goes on to onLogsUpdated, which
        // reloads the day totals.
        mPresenter.fetchEvent(mUser.getUserToken(), String.valueOf(mUser.getDriverId()));
    }


    @Override
    public void onLogsUpdated() {
        initData();
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Only set when not already refreshing, so an indicator already showing is left as is.
        if(!mSwipeLayout.isRefreshing()){
            mSwipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideProgress() {
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onLogDaysLoaded(Map<String, String> map) {
        // Skipped when the adapter does not exist yet; otherwise the rebuild with notify is posted
        // to the RecyclerView's queue.
        if (mAdapter != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setupItems(map, true);
                    mAdapter.updateListCertifiedDates();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the adapter exists, totals and certification state are reloaded on every resume.
        if(mAdapter != null) {
            initData();
            mAdapter.updateListCertifiedDates();
        }

        // A new subscription is made on every resume through BaseFragment.subscribe.
        subscribeObservables();
    }

    private void subscribeObservables(){
        subscribe(subscribeOnHosRuleUpdated());
    }

    private Disposable subscribeOnHosRuleUpdated() {
        return EldObservables.getInstance().hosRulesUpdateObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hosRule -> {
                    Timber.d("HosRuleUpdatedObservable...");
                    // update violations list
                    updateAdapter();
                });
    }

    private void updateAdapter(){
        if(mAdapter != null){
            // Rebinding every row makes each holder read the current HosRule again and recompute
            // its violation alarm.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onAuthError() {

    }
}
