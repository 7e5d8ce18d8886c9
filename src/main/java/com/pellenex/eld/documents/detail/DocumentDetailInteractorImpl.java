/*
 * Performs the document web calls through a Retrofit DocumentsAPI built by createAPI from
 * BaseInteractorImpl, sending the base class's auth string with every request. Each method
 * enqueues its call and returns at once, and the result reaches the listener from Retrofit's
 * callback. A non-2xx response or a transport failure calls the matching error method, and a
 * success calls the matching success method. The archive path also saves the returned Document
 * before notifying.
 */
package com.pellenex.eld.documents.detail;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.DocumentsAPI;
import com.pellenex.eld.webservice.documents.FileDocument;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class DocumentDetailInteractorImpl extends BaseInteractorImpl implements DocumentDetailInteractor {

    public static final String TAG = "DocumentDetailInteractorImpl";

    @Override
    public void getDownloadDocument(String bucketName, String documentName, final OnDocumentDetailListener listener) {
        DocumentsAPI api = (DocumentsAPI) createAPI("https://ws.fleetlog.example", DocumentsAPI.class);

        Call<byte[]> call = api.getDownloadDocument(getStringAuth(), bucketName, documentName);

        call.enqueue(new Callback<byte[]>() {

            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {

                // Retrofit treats codes 200 to 299 as successful, so this check is true only for
                // other codes: a 404 reports a download error, while a 204 goes on to read the
                // body.
                if (!response.isSuccessful() && response.code() != 200) {
                    Timber.d("onResponse response.code() " + response.code());
                    listener.onDownloadError();
                    return;
                }
                byte[] documentDownload = response.body();
                Timber.d("onResponse response.body() " + response.body());
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable throwable) {
                // Network errors, timeouts and conversion failures end here and are reported the
                // same way as an error status.
                Timber.d("onResponse t " + throwable);
                listener.onDownloadError();

            }
        });
    }

    @Override
    public void uploadDocument(String token, long userId, FileDocument document, final OnDocumentDetailListener listener) {
        DocumentsAPI api = (DocumentsAPI) createAPI("https://ws.fleetlog.example", DocumentsAPI.class);

        // The user token and id travel alongside the auth string; the FileDocument carries the
        // title, account id, name and encoded file.
        Call<Document> call = api.uploadDocument(getStringAuth(), token, userId, document);

        call.enqueue(new Callback<Document>() {

            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {

                // Same rule as the download: only codes outside 200 to 299 count as a failure.
                if (!response.isSuccessful() && response.code() != 200) {
                    Timber.d("onResponse response.code() " + response.code());
                    listener.onUploadError();
                    return;
                }
                Document uploadDocument = response.body();
                Timber.d("onResponse response.body() " + response.body());
                // The document returned by the server is handed to the listener unchanged.
                listener.onUploadSuccess(uploadDocument);
            }

            @Override
            public void onFailure(Call<Document> call, Throwable throwable) {
                Timber.d("onResponse t " + throwable);
                listener.onUploadError();

            }
        });
    }

    @Override
    public void archiveDocument(String token, ArchiveDocument document, final OnDocumentDetailListener listener) {
        DocumentsAPI api = (DocumentsAPI) createAPI("https://ws.fleetlog.example", DocumentsAPI.class);

        Call<Document> call = api.archiveDocument(getStringAuth(), token, document);

        call.enqueue(new Callback<Document>() {

            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {

                // Same rule again: only codes outside 200 to 299 take the error path.
                if (!response.isSuccessful() && response.code() != 200) {
                    Timber.d("onResponse response.code() " + response.code());
                    listener.onArchiveError();
                    return;
                }
                Document archivedDocument = response.body();
                // save is called on the returned Document before the listener is told, so whatever
                // it persists is finished by the time onArchiveSuccess runs.
                archivedDocument.save();
                Timber.d("onResponse response.body() " + response.body());
                listener.onArchiveSuccess(archivedDocument);
            }

            @Override
            public void onFailure(Call<Document> call, Throwable throwable) {
                Timber.d("onResponse t " + throwable);
                listener.onArchiveError();

            }
        });
    }
}
