/*
 * Chat screen for the driver's first account. onCreate binds the views and builds a
 * ConversationPresenterImpl that calls back into this activity. onResume resolves the account,
 * loads messages and starts a poll that reloads every UPDATE_INTERVAL ms; onPause stops the poll.
 * Loaded lists replace mListMessages, while sent messages are appended to it. Both are pushed into
 * ConversationAdapter and the view then scrolls to the newest entry. mListMessages is the single
 * source for the adapter, the empty view and the progress wheel.
 */
package com.pellenex.eld.chat.conversation;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.documents.detail.DocumentDetailActivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.messages.Chat;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.NewMessage;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountUser;
import com.pellenex.eld.widget.EmptyLayout;
import com.pellenex.eld.widget.LinearLayoutManagerWithSmoothScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationActivity extends BaseActivity implements ConversationView, View.OnClickListener , SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    private static final String TAG = "ConversationActivity";

    /**
     * Polling period in milliseconds: 20000 means one reload every 20 seconds while the screen is
     * resumed.
     */
    public static final long UPDATE_INTERVAL = 20000L;

    String chatName;

    @BindView(R.id.empty_layout)
    View mEmptyView;

    @BindView(R.id.send)
    Button mButtonSend;
    @BindView(R.id.message)
    EditText mEditTextMessage;
    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    List<Object> mListMessages;

    ConversationAdapter mHomeAdapter;

    EmptyLayout mEmptyLayout;

    private ConversationPresenter mPresenter;

    User mUser;
    /**
     * Set by onPause so that a reload finishing after the pause does not schedule another poll.
     */
    private boolean mPaused = false;
    Handler mHandler = new Handler();

    Account mAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        mPresenter = new ConversationPresenterImpl(this, this);
        mPaused = false;
        mListMessages = new ArrayList<>();
        mUser = User.getPrimaryUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        initData();
        initUI();
        verifyInternetConnection(R.string.message_chat_is_not_available_in_offline_mode, false);
    }

    /**
     * Each run calls updateMessages(false), which posts this runnable again, so polling repeats
     * itself without a progress dialog.
     */
    Runnable mUpdateMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            updateMessages(false);
        }
    };

    @Override
    public void initUI() {
        super.initUI();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(chatName);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        mButtonSend.setOnClickListener(this);
        setupRecyclerView();
        setupEmptyView();
        setupProgress();
    }

    @Override
    public void initData() {
        super.initData();
        // Only a driver with at least one account user gets an account; the first entry is used.
        if(mUser.isDriver()){
            if(!mUser.getAccountsUser().isEmpty()){
                mAccount = ((AccountUser) mUser.getAccountsUser().get(0)).getAccount();
            }

        }
        // Without an account the screen cannot address messages, so it shows a toast and closes
        // before any request is made.
        if(mAccount == null){
            toast(R.string.invalid_account);
            finish();
            return;
        }
        chatName = Chat.getChatByAccount(mAccount.getId()).getAccountName();
        updateMessages(true);

    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary_dark);
        // A multiply of 0xFF000000 zeroes the drawable's RGB channels and the add value then
        // supplies primary_dark, tinting the wheel to that color.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, color));
    }

    public void setupEmptyView() {
        // The empty placeholder is shown only when no messages are loaded; finishLoading calls
        // this again after every request.
        mEmptyView.setVisibility(mListMessages.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(this, mEmptyView, EmptyLayout.EmptyViewType.MESSAGES);
    }

    /**
     * Setups RecyclerView.
     */
    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        // Define  LinearLayoutManager
        LinearLayoutManagerWithSmoothScroller layoutManagerWithSmoothScroller =
                new LinearLayoutManagerWithSmoothScroller(this);
        layoutManagerWithSmoothScroller.setReverseLayout(false);
        // Stacking from the end anchors short lists to the bottom, next to the input box, like a
        // chat.
        layoutManagerWithSmoothScroller.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManagerWithSmoothScroller);

        mHomeAdapter = new ConversationAdapter(this, this);
        mRecyclerView.setAdapter(mHomeAdapter);

    }

    @Override
    public void onAuthError() {
    }

    @Override
    public void onListMessagesLoaded(List<Message> list) {
        // The incoming list is sorted in place by Message's natural order before it replaces the
        // current messages; the adapter's date headers rely on this order.
        Collections.sort(list);
        mListMessages.clear();
        mListMessages.addAll(list);
        mHomeAdapter.setupItems(mListMessages, true);
        scrollToLastMessage();
    }

    @Override
    public void onListMessagesError() {
    }

    @Override
    public void onSendMessageSuccess(List<Message> response) {
        // Messages confirmed by the server are appended without re-sorting, which assumes they are
        // newer than everything shown.
        mListMessages.addAll(response);
        mHomeAdapter.setupItems(mListMessages, true);
        scrollToLastMessage();
    }

    @Override
    public void onSendMessageError() {
    }

    public void scrollToLastMessage() {
        // Posted with a 100 ms delay so the scroll runs after setupItems has notified the adapter.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mListMessages.isEmpty()) {
                    mRecyclerView.smoothScrollToPosition(mListMessages.size() - 1);
                }
            }
        }, 100);
    }

    @Override
    public void showProgress(BaseView.ProgressType type) {

        switch (type) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                mEmptyView.setVisibility(View.GONE);
                // The inline wheel appears only while the list is empty, so a reload never hides
                // messages already shown.
                mProgress.setVisibility(mListMessages.isEmpty() ? View.VISIBLE : View.GONE);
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
    }

    public void finishLoading() {
        onCustomLoadingFinish();
        mProgress.setVisibility(View.GONE);
        setupEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                sendMessage();
                // The field is cleared only after sendMessage has read its text.
                mEditTextMessage.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    private void sendMessage() {
        NewMessage newMessage = new NewMessage();
        newMessage.setMessage(mEditTextMessage.getText().toString());
        String date = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss.SSS", "UTC");
        newMessage.setDatetimeCreation(date);
        newMessage.setTargetAccountId(mAccount.getId());
        newMessage.setDatetimeVersion(null);
        newMessage.setSourceUserId(mUser.getId());

        List<NewMessage> newMessages = new ArrayList<>();
        newMessages.add(newMessage);

        // The message is stored locally before the request is sent, whatever the outcome of the
        // request.
        SugarRecord.saveInTx(newMessage);
        mPresenter.sendMessage(mUser.getUserToken(), newMessages);
    }

    @Override
    public void onItemClick(int id, Object object) {

        // The clicked id and object are not passed on; the detail screen starts with a plain
        // intent.
        Intent intent = new Intent(this, DocumentDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateMessages(boolean progress) {
        mPresenter.getMessagesList(mUser.getUserToken(), mUser.getId(), mAccount.getId(), progress);
        // Rescheduling is skipped once paused; onPause also removes any pending run, so no poll
        // survives the pause.
        if (!mPaused) mHandler.postDelayed(mUpdateMessagesRunnable, UPDATE_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        // Each onResume calls updateMessages(true), which posts a fresh runnable, so removing the
        // pending one here keeps only one poll chain alive.
        mHandler.removeCallbacks(mUpdateMessagesRunnable);
    }
}
