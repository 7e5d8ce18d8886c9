/*
 * Lists chat threads, with a drawer. It first shows the Chat rows returned by Chat.getList(), then
 * asks MessageListPresenter for a fresh fetch using the primary user's token and id. Results come
 * back through onListLoaded, onListError and onConnectionFailed. The load and error paths both
 * rebuild mListDocument from Chat.getList() and pass it to the adapter. A centred wheel shows
 * progress when the list is empty, and the swipe spinner shows it otherwise; finishLoading hides
 * both.
 */
package com.pellenex.eld.chat.list;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.chat.conversation.ConversationActivity;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.messages.Chat;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseDrawerActivity implements MessageListView, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = "ChatListActivity";
    /**
     * mUser comes from User.getPrimaryUser() in onCreate, and its token and id feed every fetch
     * below.
     */
    User mUser, user;

    private MessageListPresenter mPresenter;

    @BindView(R.id.empty_layout)
    View mEmptyView;
    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Source rows for the adapter and the test for empty-view and progress visibility; it is
     * cleared and refilled in place, then rewrapped by the adapter on each setupItems call.
     */
    List<Object> mListDocument;
    MessageListAdapter mHomeAdapter;
    EmptyLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_messages);
        ButterKnife.bind(this);
        mPresenter = new MessageListPresenterImpl(this, this);
        mUser = User.getPrimaryUser();
        // mListDocument must be filled before initUI, because setupRecyclerView and setupEmptyView
        // read it.
        mListDocument = new ArrayList<>();
        mListDocument.addAll(Chat.getList());
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        // SELECT THE NAV ITEM
        setCurrentNavItem(R.id.nav_message);
        setTitle(getString(R.string.messages));
        setupRecyclerView();
        setupSwipeLayout();
        // At startup the empty view uses the messages variant, never the no-connection one.
        setupEmptyView(false);
        setupProgress();
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter.getList(mUser.getUserToken(), mUser.getId());
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // A multiplier of opaque black zeroes the source RGB, so the add colour replaces it and
        // the wheel is tinted solid primary_dark while its alpha is kept.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    @Override
    public void onAuthError() {

    }

    /**
     * The no-connection variant is chosen only when the request failed and the list is empty. The
     * EmptyLayout is created on the first call and only retyped on later calls.
     */
    public void setupEmptyView(boolean isNoInternet) {
        mEmptyView.setVisibility(mListDocument.isEmpty() ? View.VISIBLE : View.GONE);
        EmptyLayout.EmptyViewType type = EmptyLayout.EmptyViewType.MESSAGES;
        if (isNoInternet && mListDocument.isEmpty()) {
            type = EmptyLayout.EmptyViewType.NO_INTERNET_CONNECTION;
        }
        if (mEmptyLayout == null) {
            mEmptyLayout = new EmptyLayout(this, mEmptyView, type);
        } else {
            mEmptyLayout.setEmptyView(type);
        }
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new MessageListAdapter(this, this);
        mHomeAdapter.setupItems(mListDocument, true);
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    /**
     * {@link BaseView} */

    @Override
    public void showProgress(ProgressType type) {
        switch (type) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // With an empty list the centred wheel shows and the spinner does not; with rows
                // present the wheel stays hidden and the swipe spinner runs over them.
                mProgress.setVisibility(mListDocument.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeLayout.setRefreshing(!mListDocument.isEmpty());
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
    public void onConnectionFailed() {
        finishLoading();
        toast(R.string.message_no_connection);
        setupEmptyView(true);
    }

    /**
     * Clears the dialog, the swipe spinner and the wheel, whichever ProgressType started the
     * loading.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * {@link MessageListView} */

    @Override
    public void onListLoaded(List<Chat> list) {
        // The list argument is not used; rows are read again through Chat.getList().
        loadList();
    }

    @Override
    public void onListError() {
        // The error path rebuilds the list the same way, so the screen shows whatever
        // Chat.getList() returns.
        loadList();
    }

    private void loadList() {
        mListDocument.clear();
        mListDocument.addAll(Chat.getList());
        mHomeAdapter.setupItems(mListDocument, true);

        setupEmptyView(false);
    }

    /**
     * {@link View.OnClickListener} */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.getList(mUser.getUserToken(), mUser.getId());
    }

    @Override
    public void onItemClick(int position, Object object) {
        // OPEN THE CHAT
        startActivity(new Intent(this, ConversationActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, starts a fetch through initData.
        initData();
        mPresenter.getList(mUser.getUserToken(), mUser.getId());
    }
}
