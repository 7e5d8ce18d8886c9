/*
 * Connects a document list screen to an interactor that loads and archives documents. Each request
 * first shows a progress indicator on the view, then passes the call to the interactor with this
 * presenter as its callback. Each callback posts its view updates through the Activity's
 * runOnUiThread, so the interactor can report back from any thread. The context must be an
 * Activity, or the casts in the callbacks throw ClassCastException.
 */
package com.pellenex.eld.documents.list;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;

import java.util.List;

public class DocumentListPresenterImpl implements DocumentListPresenter, onDocumentListListener {

    private DocumentListView view;
    private DocumentListInteractor interactor;
    private Context mContext;

    public DocumentListPresenterImpl(Context context, DocumentListView view) {
        this.view = view;
        // Each presenter creates and owns its own interactor; it is not shared or injected.
        this.interactor = new DocumentListInteractorImpl();
        this.mContext = context;
    }


    @Override
    public void getDocument(String action, long documentId) {
        // Loading uses swipe-style progress, while archiving uses a dialog.
        this.view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        // Only the load call receives the context; the archive call does not.
        this.interactor.getDocuments(this.mContext, action, documentId, this);
    }

    @Override
    public void archiveDocument(String action, ArchiveDocument document) {
        this.view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        this.interactor.archiveDocument(action, document, this);

    }

    @Override
    public void onDocumentLoaded(final List<Document> documents) {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is delivered before the progress is hidden, so the view has its data
                // when the indicator goes away.
                view.onDocumentLoad(documents);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onDocumentError() {

        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onDocumentError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onArchiveError() {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onArchiveError();
                view.hideProgress();
            }
        });

    }

    @Override
    public void onArchiveSuccess(final Document document) {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onArchiveSuccess(document);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onConnectionError() {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other callbacks, this one hides progress before it reports the
                // failure.
                view.hideProgress();
                view.onConnectionFailed();
            }
        });
    }
}
