/*
 * Lists the primary user's documents in a swipe-refreshable list, opens the detail screen to add
 * or view a document, and archives a document after a confirmation dialog. On each resume it asks
 * the presenter to sync from the server and at once redraws from the local store through
 * Document.getList. When loading finishes, it redraws from that store again. mPositionToRemove
 * carries the confirmed row index from the dialog to the archive result handlers, which reset it
 * to -1. finishLoading clears the dialog, the swipe spinner and the progress bar together.
 */
package com.pellenex.eld.documents.list;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseDrawerActivity;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.documents.detail.DocumentDetailActivity;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;
import com.pellenex.eld.widget.EmptyLayout.EmptyViewType;

import java.util.ArrayList;
import java.util.List;

public class DocumentListActivity extends BaseDrawerActivity
        implements DocumentListView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, OnMenuItemClickListener {

    private static final String TAG = DocumentListActivity.class.getSimpleName();
    /**
     * Intent extra key under which a tapped Document is passed to DocumentDetailActivity.
     */
    public static final String CURRENT_DOCUMENT = "current_document";

    /**
     * These views are filled by ButterKnife.bind in onCreate; they are null before that and after
     * unbind.
     */
    View mEmptyView;
    ProgressBar mProgress;
    FloatingActionButton mFab;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;

    private DocumentListPresenter mPresenter;
    List<Document> mListDocument;
    DocumentListAdapter mHomeAdapter;
    EmptyLayout mEmptyLayout;
    User mUser;
    /**
     * Adapter position of the row awaiting an archive result; -1 once a result has been handled.
     */
    int mPositionToRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_document);
        // Binding has to come before initUI, because every setup method touches the bound views.
        ButterKnife.bind(this);
        mPresenter = new DocumentListPresenterImpl(this, this);
        // The list has to exist before initUI, because setupEmptyView reads it.
        mListDocument = new ArrayList<>();
        // This user's token and id drive both the server fetch and the local query.
        mUser = User.getPrimaryUser();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        setCurrentNavItem(R.id.nav_docs);
        setupRecyclerView();
        setupSwipeLayout();
        setupFloatingButton();
        // The list is still empty here, so the empty view shows in its document variant.
        setupEmptyView(false);
        setupProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets uploads or archives made on the detail screen appear on
        // return.
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter.getDocument(mUser.getUserToken(), mUser.getId());
        // Draws the stored documents at once, without waiting for the network response.
        updateData();
    }

    private void setupFloatingButton() {
        mFab.setOnClickListener(this);
    }

    private void setupProgress() {
        int colorTheme = getResources().getColor(R.color.primary_dark);
        // LightingColorFilter multiplies each colour channel by the first colour and then adds the
        // second. Multiplying by black zeroes every channel, so each pixel becomes exactly
        // primary_dark while alpha keeps the spinner's shape.
        mProgress.getIndeterminateDrawable()
                .setColorFilter(new LightingColorFilter(Color.BLACK, colorTheme));
        mProgress.setVisibility(View.GONE);
    }

    public void setupEmptyView(boolean isOffline) {
        // Visibility follows the current list, so this must run after the list is updated.
        mEmptyView.setVisibility(mListDocument.isEmpty() ? View.VISIBLE : View.GONE);
        EmptyViewType emptyViewType = EmptyViewType.DOCUMENT;
        if (isOffline) emptyViewType = EmptyViewType.NO_INTERNET_CONNECTION;
        // The EmptyLayout is created once; later calls only switch its type.
        if (mEmptyLayout == null) {
            mEmptyLayout = new EmptyLayout(this, mEmptyView, emptyViewType);
        } else {
            mEmptyLayout.setEmptyView(emptyViewType);
        }
    }

    private void setupSwipeLayout() {
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new DocumentListAdapter(this, this, this);
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        switch (progressType) {
            case PROGRESS_DIALOG:
                onCustomLoadingStart();
                break;
            case PROGRESS_VIEW:
                // The full-view variant also hides the empty view, so it does not show under the
                // spinner.
                mEmptyView.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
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
        // Switches the empty state to the no-connection variant, which is visible only when the
        // list is empty.
        setupEmptyView(true);
        finishLoading();
        toast(R.string.message_no_connection);
    }

    @Override
    public void onAuthError() {

    }

    /**
     * All three indicators are cleared, whichever one showProgress started.
     */
    public void finishLoading() {
        onCustomLoadingFinish();
        mSwipeLayout.setRefreshing(false);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The fab is the only view registered with this listener; other ids are ignored.
        if (i == R.id.fab) {
            Intent intent = new Intent(this, DocumentDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the layout's spinner, so no showProgress call is made
        // here.
        mPresenter.getDocument(mUser.getUserToken(), mUser.getId());
    }

    @Override
    public void onItemClick(int position, Object item) {
        Document document = (Document) item;
        Intent intent = new Intent(this, DocumentDetailActivity.class);
        intent.putExtra(CURRENT_DOCUMENT, document);
        startActivity(intent);
    }

    @Override
    public void onDocumentLoad(List<Document> listDocument) {
        // listDocument is ignored; the rows are re-read from the local store instead.
        updateData();
    }

    private void updateData() {
        List<Document> listDocument = Document.getList(mUser.getId());
        mListDocument.clear();
        mListDocument.addAll(listDocument);
        // The adapter filters out inactive documents again while building rows.
        mHomeAdapter.setupItems(mListDocument, true);
        setupEmptyView(false);
    }

    @Override
    public void onDocumentError() {
        // On error the current rows are left as they are.
        toast(getString(R.string.error_loading_documents));
    }

    @Override
    public void onArchiveError() {
        toast(getString(R.string.document_delete_fail));
        // Clearing the pending index means a later success cannot remove a stale row.
        mPositionToRemove = -1;
    }

    @Override
    public void onArchiveSuccess(Document document) {
        toast(getString(R.string.document_deleted));
        // Removes by the adapter position captured at confirmation; Document.getList holds only
        // active documents, so it matches the activity's list.
        mListDocument.remove(mPositionToRemove);
        // The activity list shrinks by one, and the adapter is then rebuilt from it.
        mHomeAdapter.notifyDataSetChanged();
        mHomeAdapter.setupItems(mListDocument, true);
        mPositionToRemove = -1;
    }

    @Override
    public void onMenuItemClick(final int position, Object item) {
        // position is the adapter row the menu was opened from, fixed when that row was bound.
        final Document document = (Document) item;
        // confirm before archiving the document
        showDialogWithCallback(getString(R.string.delete_document_title),
                getString(R.string.delete_document_subtitle),
                getString(R.string.delete_document_confirm),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The position is stored only on confirm, so cancelling leaves no archive
                        // pending.
                        mPositionToRemove = position;
                        // The archive request identifies the document only by its user id and
                        // creation date.
                        ArchiveDocument archiveDocument = new ArchiveDocument();
                        archiveDocument.setUserId(document.getUserId());
                        archiveDocument.setDateCreation(document.getDateCreation());
                        mPresenter.archiveDocument(mUser.getUserToken(), archiveDocument);
                        dismissDialog();
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Cancelling only closes the dialog; no request is sent.
                        dismissDialog();
                    }
                });
    }
}
