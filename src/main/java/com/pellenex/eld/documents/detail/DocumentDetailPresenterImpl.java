/*
 * Runs document download, upload and archive requests for a detail screen and relays their outcome
 * back to its view. Each request first shows a progress dialog on the view, then hands the work to
 * a DocumentDetailInteractorImpl with this presenter as the listener. Results come back through
 * the OnDocumentDetailListener methods, and each one is posted to the UI thread through the
 * Activity. There it hides the progress and forwards the same outcome to the view. The context
 * given to the constructor must therefore be an Activity, or the cast in every callback fails.
 */
package com.pellenex.eld.documents.detail;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.FileDocument;

public class DocumentDetailPresenterImpl implements DocumentDetailPresenter,
        OnDocumentDetailListener{

    private DocumentDetailInteractor interactor;
    private DocumentDetailView view;
    /**
     * Used only to reach runOnUiThread, so it is cast to Activity in each callback.
     */
    private Context context;

    public DocumentDetailPresenterImpl(Context context, DocumentDetailView view) {
        this.view = view;
        // The interactor is built here rather than passed in, so this presenter always uses the
        // concrete implementation.
        this.interactor = new DocumentDetailInteractorImpl();
        this.context = context;
    }

    @Override
    public void getDownloadDocument(String token, String fileUrl) {
        // Progress is shown before the request starts, and the matching hideProgress comes from
        // whichever success or error callback arrives.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.getDownloadDocument(token, fileUrl, this);
    }

    @Override
    public void uploadDocument(String token, long userId, FileDocument doc) {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.uploadDocument(token, userId, doc, this);
    }

    @Override
    public void archiveDocument(String token, ArchiveDocument doc) {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.archiveDocument(token, doc, this);
    }

    @Override
    public void onDownloadSuccess(final String fileUrl) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each callback closes the dialog before handing the result to the view, so the
                // view reacts with no progress dialog on screen.
                view.hideProgress();
                view.onDownloadSuccess(fileUrl);
            }
        });
    }

    @Override
    public void onDownloadError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error paths close the progress the same way as the success paths, so a
                // failure never leaves the dialog open.
                view.hideProgress();
                view.onDownloadError();
            }
        });
    }

    @Override
    public void onUploadSuccess(final Document doc) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUploadSuccess(doc);
            }
        });
    }

    @Override
    public void onUploadError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUploadError();
            }
        });
    }

    @Override
    public void onArchiveSuccess(final Document doc) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onArchiveSuccess(doc);
            }
        });
    }

    @Override
    public void onArchiveError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onArchiveError();
            }
        });
    }
}
