/*
 * Lists pending edit transactions for either the driver-edit tab or the carrier-edit tab, chosen
 * by the ARG_TYPE argument, and lets the user accept or reject each one. Data comes from
 * DriverCarrierEditPresenter on a swipe refresh, or when the tab becomes visible with no rows.
 * Results arrive in onFetchPatchTransactionSuccess, which replaces mListPatchTransaction and
 * refreshes the adapter and the empty view. Accepting or rejecting goes through assumeOrReject,
 * and on success the matching transaction is removed by id. The adapter keeps its own copy of the
 * rows, so every change to mListPatchTransaction must be followed by setupItems.
 */
package com.pellenex.eld.logs.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.logs.ListLogsActivity;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DriverCarrierEditFragment extends BaseFragment implements DriverCarrierEditHolder.OnEditItemClickListener, SwipeRefreshLayout.OnRefreshListener, DriverCarrierEditView {

    RecyclerView mRecyclerView;

    SwipeRefreshLayout mSwipeRefresh;

    View mEmptyView;

    /**
     * Holds the adapter's rows and is used by onItemClick to look up a row by position, so it must
     * keep the same order as the adapter.
     */
    private List<PatchTransaction> mListPatchTransaction;

    DriverCarrierEditAdapter mAdapter;
    DriverCarrierEditPresenter mPresenter;

    public static final String ARG_TYPE = "fragment_type";
    User mUser;
    /**
     * Tab index read from ARG_TYPE: ListLogsActivity.TAB_DRIVER_EDIT or TAB_CARRIER_EDIT.
     */
    int mType;
    /**
     * Created by the first setupEmptyView call and reused after that.
     */
    EmptyLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_logs, container, false);
        Bundle args = getArguments();
        // Arguments must be present; a fragment created without them throws NullPointerException
        // here.
        mType = args.getInt(ARG_TYPE);

        // Views must be bound before initUI and initData run, because those use mSwipeRefresh and
        // mRecyclerView.
        ButterKnife.bind(this, rootView);

        mPresenter = new DriverCarrierEditPresenterImpl(getActivity(), this);

        mUser = User.getPrimaryUser();

        // The adapter is created over an empty list, so nothing is shown until the first fetch
        // completes.
        initUI();
        initData();
        return rootView;
    }

    private void initData() {
        mListPatchTransaction = new ArrayList<>();
        setupRecyclerView();
    }

    /**
     * Replaces the list's contents in place, rebuilds the adapter rows from it with notification,
     * and then re-evaluates the empty view.
     */
    public void loadData(final List<PatchTransaction> listPatchTransaction) {
        mListPatchTransaction.clear();
        mListPatchTransaction.addAll(listPatchTransaction);
        mAdapter.setupItems(mListPatchTransaction, true);
        setupEmptyView(false);
    }

    @Override
    public void initUI() {
        mSwipeRefresh.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        /*Setup RecyclerView*/
        mRecyclerView.setHasFixedSize(false);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);

        mAdapter = new DriverCarrierEditAdapter(getActivity(), mListPatchTransaction, this, mType);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position, Object obj) {
        // Assumes that each transaction holds at least one Patch; the first patch's date is sent
        // with the request.
        Patch patch = (Patch) mListPatchTransaction.get(position).getList().get(0);
        String date = patch.getDate();

        // The holder's click payload is cast to RequestConfirmedOrRejected; a payload of any other
        // type throws ClassCastException.
        RequestConfirmedOrRejected data = (RequestConfirmedOrRejected) obj;
        mPresenter.assumeOrReject(mUser.getUserToken(), data, date);
    }

    @Override
    public void onHosChartClick(int position, String date) {
        Intent intent = new Intent(getActivity(), DayLogsActivity.class);
        intent.putExtra("extra_date", date);
        getActivity().startActivity(intent);
    }

    /**
     * Picks the empty-state variant. It starts with the driver or carrier variant according to the
     * tab type, and switches to no-internet when the device is offline or isResetInternetError is
     * true. For example, a carrier tab with no rows and no connection shows the no-internet
     * variant. The empty view is visible only while the list is empty.
     */
    public void setupEmptyView(boolean isResetInternetError) {
        Bundle args = getArguments();
        int type = args.getInt(ARG_TYPE);

        EmptyLayout.EmptyViewType emptyType = null;
        if( type == ListLogsActivity.TAB_DRIVER_EDIT ){
            emptyType = EmptyLayout.EmptyViewType.DRIVER_EDIT;
        }else if( type == ListLogsActivity.TAB_CARRIER_EDIT ){
            emptyType = EmptyLayout.EmptyViewType.CARRIER_EDIT;
        }

        if( ( getActivity() != null && !Utilities.isOnline(getActivity())) || isResetInternetError ){
            emptyType = EmptyLayout.EmptyViewType.NO_INTERNET_CONNECTION;
        }

        mEmptyView.setVisibility( (mListPatchTransaction.isEmpty()) ? View.VISIBLE : View.GONE );

        if( mEmptyLayout == null ){
            mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, emptyType);
        }else{
            mEmptyLayout.setEmptyView(emptyType);
        }
    }

    /**
     * Posts setRefreshing(true) so that the spinner starts on a later pass of the UI thread; the
     * call is skipped when the spinner is already refreshing.
     */
    private void onLoadSwipeRefresh(){
        if( mSwipeRefresh == null ) return;

        if( !mSwipeRefresh.isRefreshing() ){
            mSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefresh.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Becoming visible with an empty list triggers a fetch. A null adapter means the view has
        // not been created yet, so no fetch is attempted.
        if( visible && mAdapter != null && mAdapter.getItemCount() == 0 ){
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        if( mUser == null ){
            mSwipeRefresh.setRefreshing(false);
            return;
        }
        // The driver tab requests "TEAM_USER_EDIT" and any other type requests "CARRIER_EDIT".
        mPresenter.fetchPatchTransaction( mUser.getUserToken(), mUser.getDriverId(), (mType == ListLogsActivity.TAB_DRIVER_EDIT ? "TEAM_USER_EDIT" : "CARRIER_EDIT") );
    }

    @Override
    public void onAssumeOrRejectSuccess(RequestConfirmedOrRejected data) {
        // Removes only the first transaction whose id matches, then rebuilds the adapter. When
        // nothing matches, the list is left unchanged, but the toast below still appears.
        for(int position = 0; position < mListPatchTransaction.size(); position++){
            if( data.getTransactionId() == mListPatchTransaction.get(position).getId() ){
                mListPatchTransaction.remove(position);
                mAdapter.setupItems(mListPatchTransaction, true);
                setupEmptyView(false);
                break;
            }
        }

        // Any state other than "CONFIRMED" is reported as a rejection.
        if( data.getTransactionState().equals("CONFIRMED") ){
            toast(getString(R.string.message_event_accept_success));
        }else{
            toast(getString(R.string.message_event_reject_success));
        }
    }

    @Override
    public void onAssumeOrRejectError(RequestConfirmedOrRejected data) {
        if( data.getTransactionState().equals("CONFIRMED") ){
            toast(getString(R.string.message_event_accept_error));
        }else{
            toast(getString(R.string.message_event_reject_error));
        }
    }

    @Override
    public void onConnectionFailed() {
        toast(getString(R.string.message_no_connection));
        // Passing true forces the no-internet empty state even when Utilities.isOnline reports a
        // connection.
        setupEmptyView(true);
    }

    @Override
    public void hideProgress() {
        onCustomLoadingFinish();
        // Stops both the dialog loader and the swipe spinner, whichever of the two showProgress
        // started.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Any other progress type shows nothing.
        switch( progressType ){
            case PROGRESS_DIALOG:{
                onCustomLoadingStart();
                break;
            }
            case PROGRESS_SWIPE:{
                onLoadSwipeRefresh();
                break;
            }
        }
    }

    @Override
    public void onFetchPatchTransactionSuccess(List<PatchTransaction> listPatchTransaction, String transactionType) {
        loadData(listPatchTransaction);
    }

    @Override
    public void onFetchPatchTransactionError(String message) {

    }

    /**
     * Offers to open the given day for recertification; declining only closes the dialog.
     */
    @Override
    public void onCertificationInvalidated(final String date) {
        showDialogWithCallback(getString(R.string.title_attention),
                getString(R.string.message_you_must_recertify),
                getString(R.string.button_yes),
                getString(R.string.not_ready),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        goToCertification(date);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                }
        );
    }

    @Override
    public void onAuthError() {}

    /**
     * Opens DayLogsActivity for the date with extra_certify set to true, whereas onHosChartClick
     * passes only the date.
     */
    public void goToCertification(String date){
        Timber.d("goToCertification "+date);
        Intent intent = new Intent(getActivity(), DayLogsActivity.class);
        intent.putExtra("extra_date", date);
        intent.putExtra("extra_certify", true);
        startActivity(intent);
    }

}
