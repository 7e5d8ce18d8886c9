/*
 * Shows the driver's pending unidentified-log assignments, both patch transactions and
 * unidentified events, in one swipe-to-refresh list, and lets the driver accept or reject each
 * one. The presenter delivers the two source lists, updateAdapter rebuilds the shared LineItem
 * list from them, and the adapter reads that same list. A click stores its row in
 * mPositionToRemove, which acts as a one-at-a-time lock. Until a success callback removes the row,
 * or an error, connection failure or auth error resets the lock to -1, further clicks and
 * refreshes are ignored. The first fetch runs the first time the fragment becomes menu-visible
 * after its views exist.
 */
package com.pellenex.eld.logs.unidentified;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.logs.previous.events.DayLogsActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ListUnidentifiedEventFragment extends BaseFragment implements UnidentifiedEventHolder.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ListUnidentifiedEventView {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.empty_layout)
    View mEmptyView;

    GeneralPrefManager mPref;
    User mUser;
    /**
     * Set once by setMenuVisibility, so the automatic fetch runs only the first time the page is
     * shown.
     */
    boolean mWasLoaded = false;
    ListUnidentifiedEventPresenter mPresenter;
    ListUnidentifiedEventAdapter mHomeAdapter;
    List<LineItem> mListItems;

    EmptyLayout mEmptyLayout;

    List<PatchTransaction> mListPatchTransaction;
    List<UnidentifiedEvent> mListUnidentifiedEvent;
    /**
     * Adapter position of the row whose accept or reject is in flight, or -1 when none is pending.
     */
    int mPositionToRemove = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_logs, container, false);
        ButterKnife.bind(this, view);

        mPref = GeneralPrefManager.getDefault(getActivity());
        mPresenter = new ListUnidentifiedEventPresenterImpl(getActivity(), this);
        mUser = User.getPrimaryUser();

        initUI();
        // Both source lists start empty, so the list starts empty and the empty view shows until
        // the first fetch returns.
        initData();

        return view;
    }

    public void initData() {
        mListUnidentifiedEvent = new ArrayList<>();
        mListPatchTransaction = new ArrayList<>();
        updateAdapter();
    }

    public void updateAdapter() {
        Timber.d("Updating Unidentified Logs Adapter");
        if (mListItems == null) mListItems = new ArrayList<>();
        if (mListPatchTransaction == null) mListPatchTransaction = new ArrayList<>();
        if (mListUnidentifiedEvent == null) mListUnidentifiedEvent = new ArrayList<>();
        // Cleared and refilled in place because the adapter holds this same list object; assigning
        // a new list would leave the adapter showing the old rows.
        mListItems.clear();

        // Transactions go in before events, so with 2 transactions and 3 events the patches sit at
        // positions 0–1 and the events at 2–4.
        for (PatchTransaction listPatchTransaction : mListPatchTransaction) {
            mListItems.add(new LineItem(listPatchTransaction, false, 0, ListUnidentifiedEventAdapter.TYPE_UNIDENTIFIED_PATCH));
        }

        for (UnidentifiedEvent listUnidentifiedEvent : mListUnidentifiedEvent) {
            mListItems.add(new LineItem(listUnidentifiedEvent, false, 0, ListUnidentifiedEventAdapter.TYPE_UNIDENTIFIED_EVENT));
        }

        if (mHomeAdapter != null) mHomeAdapter.notifyDataSetChanged();
        // Passes false, so the offline state here comes only from Utilities.isOnline; this call
        // also stops the swipe spinner.
        setupEmptyView(false);
    }

    @Override
    public void initUI() {
        setupRecyclerView();
        mSwipeRefresh.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mListItems = new ArrayList<>();

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mHomeAdapter = new ListUnidentifiedEventAdapter(getActivity(), mListItems, this);
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    private void showSwipeRefresh() {
        // The isRefreshing check avoids posting again while the spinner already shows, and
        // setRefreshing is posted to the view's queue rather than run at once.
        if (mSwipeRefresh != null && !mSwipeRefresh.isRefreshing())
            mSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefresh.setRefreshing(true);
                }
            });
    }

    private void hideSwipeRefresh() {
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // mHomeAdapter being non-null shows that onCreateView has already built the list, so a
        // visibility call that arrives earlier fetches nothing and leaves mWasLoaded false.
        if (visible && mHomeAdapter != null && !mWasLoaded) {
            mWasLoaded = true;
            onRefresh();
        }
    }

    public void setupEmptyView(boolean noInternet) {
        if (mEmptyView != null && getActivity() != null) {
            EmptyLayout.EmptyViewType type;
            type = EmptyLayout.EmptyViewType.UNIDENTIFIED;
            // The no-internet view wins when the device is offline or when the caller reports a
            // failure; otherwise the unidentified empty view is used.
            if (!Utilities.isOnline(getActivity()) || noInternet) {
                type = EmptyLayout.EmptyViewType.NO_INTERNET_CONNECTION;
            }
            // Visibility depends only on whether the combined list is empty, whatever empty-view
            // type was chosen.
            mEmptyView.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);

            // The EmptyLayout is built once and only retargeted to a new type afterwards.
            if (mEmptyLayout == null) {
                mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, type);
            } else {
                mEmptyLayout.setEmptyView(type);
            }

            hideSwipeRefresh();
        }
    }

    @Override
    public void onItemClick(int position, Object object, String status) {
        // Clicks are ignored while another row's request is pending.
        if (mPositionToRemove != -1) return;
        mPositionToRemove = position;

        if (object instanceof UnidentifiedEvent) {
            assumeOrRejectUnidentifiedEvent((UnidentifiedEvent) object, status);
        } else if (object instanceof PatchTransaction) {
            assumeOrRejectTransaction((PatchTransaction) object, status);
        }
    }

    private void assumeOrRejectTransaction(PatchTransaction object, String status) {
        RequestConfirmedOrRejected request = new RequestConfirmedOrRejected(object.getId(), status);
        // The date sent is that of the first Patch in the transaction, so the transaction's list
        // must hold at least one entry and its first entry must be a Patch.
        mPresenter.assumeOrReject(mUser.getUserToken(), request, ((Patch) object.getList().get(0)).getDate());
    }

    private void assumeOrRejectUnidentifiedEvent(UnidentifiedEvent unidentifiedEvent, String status) {
        // A rejection is only kept locally and not sent to the server
        if (status.equals("REJECTED")) {
            // removeItem adds the event to the shared rejected list and drops the row without
            // calling the presenter, so no success or error callback follows.
            removeItem(null);
            return;
        }
        // A confirmation goes through the presenter, and the lock is released by the matching
        // unidentified success or error callback.
        mPresenter.assumeOrRejectUnidentifiedEvent(unidentifiedEvent, status, mUser, unidentifiedEvent.getDate());
    }

    /**
     * Acts on the row at mPositionToRemove rather than on the argument, and the size check skips a
     * position that is no longer in the list.
     */
    public void removeItem(Object object) {
        if (mPositionToRemove != -1 && mPositionToRemove < mListItems.size()) {
            // Event rows are added to the shared rejected list whether they arrive from a local
            // rejection or from a success callback, while patch rows are only removed.
            if (mListItems.get(mPositionToRemove).type == ListUnidentifiedEventAdapter.TYPE_UNIDENTIFIED_EVENT) {
                UnidentifiedEvent unidentifiedEvent = (UnidentifiedEvent) mListItems.get(mPositionToRemove).object;
                UnidentifiedEvent.getListRejected().add(unidentifiedEvent);
            }
            // mPositionToRemove is an int, so this removes by index rather than by object.
            mListItems.remove(mPositionToRemove);
            mHomeAdapter.notifyDataSetChanged();
        }
        // Cleared so a repeated success callback cannot remove a second row, and a stale
        // position cannot leave the list locked.
        mPositionToRemove = -1;
    }

    @Override
    public void onRefresh() {
        Timber.d("OnRefresh");
        // A refresh is refused while a request is pending, so positions cannot shift under it, and
        // also when there is no user; the spinner is stopped in both cases.
        if (mPositionToRemove != -1 || mUser == null) {
            hideSwipeRefresh();
            return;
        }
        mPresenter.fetchPatchTransaction(mUser.getUserToken(), mUser.getDriverId(), "UNIDENTIFIED_LOG_ASSIGNMENT");
    }

    @Override
    public void onAssumeOrRejectUnidentifiedSuccess(String status) {
        // Only the status "CONFIRMED" picks the accept message, and any other string picks the
        // reject message.
        toast(getString(status.equals("CONFIRMED") ? R.string.message_event_accept_success : R.string.message_event_reject_success));
        removeItem(null);
    }

    @Override
    public void onAssumeOrRejectUnidentifiedError(String status) {
        // The lock is cleared but the row stays, so the driver can try again.
        mPositionToRemove = -1;
        toast(getString(status.equals("CONFIRMED") ? R.string.message_event_accept_error : R.string.message_event_reject_error));
    }

    @Override
    public void onAssumeOrRejectSuccess(RequestConfirmedOrRejected request) {
        toast(getString(request.getTransactionState().equals("CONFIRMED") ? R.string.message_event_accept_success : R.string.message_event_reject_success));
        removeItem(null);
    }

    @Override
    public void onAssumeOrRejectError(RequestConfirmedOrRejected request) {
        mPositionToRemove = -1;
        toast(getString(request.getTransactionState().equals("CONFIRMED") ? R.string.message_event_accept_error : R.string.message_event_reject_error));
    }

    @Override
    public void onFetchUnidentifiedEventsToAccept(List<PatchTransaction> listPatchTransactions, List<UnidentifiedEvent> listUnidentifiedEvent) {
        // Both lists are replaced by reference and then flattened into the shared row list.
        mListPatchTransaction = listPatchTransactions;
        mListUnidentifiedEvent = listUnidentifiedEvent;
        updateAdapter();
    }


    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // Progress types other than these two are ignored.
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;

            case PROGRESS_SWIPE:
                showSwipeRefresh();
                break;
        }
    }

    @Override
    public void hideProgress() {
        // Both indicators are hidden, whichever one was shown.
        onCustomLoadingFinish();
        hideSwipeRefresh();
    }

    @Override
    public void onConnectionFailed() {
        mPositionToRemove = -1;
        // Passing true forces the no-internet empty view even when isOnline reports a connection.
        setupEmptyView(true);
    }

    @Override
    public void onCertificationInvalidated(final String date) {
        // "Yes" opens certification for the given date, while the other button only closes the
        // dialog.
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
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                });
    }

    public void goToCertification(String date) {
        Timber.d("goToCertification " + date);
        Intent intent = new Intent(getActivity(), DayLogsActivity.class);
        // Opens the day-log screen for that date with the certify flag set.
        intent.putExtra("extra_date", date);
        intent.putExtra("extra_certify", true);
        startActivity(intent);
    }

    @Override
    public void onAuthError() {
        // An auth error only releases the lock and shows nothing here.
        mPositionToRemove = -1;

    }
}
