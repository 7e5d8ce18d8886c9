package com.pellenex.eld.documents.list;

import android.content.Context;

import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.DocumentsAPI;
import com.pellenex.eld.webservice.documents.ResponseDocument;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Retrofit-backed implementation of {@link DocumentListInteractor}.
 */
public class DocumentListInteractorImpl extends BaseInteractorImpl implements DocumentListInteractor {

    public static final String TAG = "DocumentListInteractor";
    /**
     * 32768 bytes.
     */
    public static final int BYTES_BUFFER_SIZE = 8 * 4096;

    @Override
    protected int getConnectTimeout(){
        // Five seconds, in milliseconds.
        return 5000;
    }


    /**
     * Makes a request to download the documents with Retrofit {@link Call}. When receive response from
     * {@link Call} then will storage the new date if has being updated, store the new associated
     * documents and notify by {@link onDocumentListListener}.
     *
     * @param context        in order to access to {@link GeneralPrefManager} an save information.
     * @param userToken      user token to login in web service.
     * @param userId         user id assigned by cloud.
     * @param listener event notify.
     */
    @Override
    public void getDocuments(Context context, String userToken, final long userId,
                             final onDocumentListListener listener) {

        // get preferences manager
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);

        // With no stored version, documents from the last 30 days are requested, e.g. from Jan 1
        // when run on Jan 31.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        String startDate =  DateUtils.millisToDateString(cal.getTimeInMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("Default date: " + startDate);

        // get date version
        final String dateVersion = pref.getString("key_date_ver_docs_" +userId)
                .getOr(startDate);

        // Each call builds its own API client.
        DocumentsAPI service = createAPI("https://api.docs-service.example", DocumentsAPI.class);
        Call<ResponseDocument> call = service.getDocuments(getStringAuth(), userToken, userId, dateVersion);

        call.enqueue(new Callback<ResponseDocument>() {

            @Override
            public void onResponse(final Call<ResponseDocument> call, final Response<ResponseDocument> response) {
                // A 2xx code implies success, so the second check never changes the outcome.
                if (response.isSuccessful() || response.code() == 200) {
                    ResponseDocument responseDocument = response.body();
                    // store new date version
                    String dateVersion = responseDocument.getDateVersion();
                    // The version is stored before documents are saved, so a later failure still
                    // advances the next request's start point.
                    pref.getString("key_date_ver_docs_" +userId)
                            .put(dateVersion).commit();

                    // get associated documents
                    List<Document> items = responseDocument.getDocuments();
                    for (Document doc: items) {
                        // Each document is prepared before the single bulk transaction.
                        doc.prepareToSave();
                    }
                    // All documents are written in one transaction.
                    SugarRecord.saveInTx(items);

                    // notify data reloaded
                    listener.onDocumentLoaded(items);
                } else {
                    // onDocumentError is always sent; only 403 or 503 also report a connection
                    // problem.
                    listener.onDocumentError();
                    // Request got here properly but its not ok (403,503..)
                    if (response.code() == 403 || response.code() == 503) {
                        listener.onConnectionError();
                    }
                }
            }

            @Override
            public void onFailure(final Call<ResponseDocument> call, final Throwable t) {
                // Every failure reports a document error; network exceptions also report lost
                // connectivity.
                listener.onDocumentError();
                // Exception was raised, this is bad could be a connection lost
                if (t instanceof IOException || t instanceof ConnectException
                        || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }

    @Override
    public void getList(final onDocumentListListener listener) {
    }

    @Override
    public void archiveDocument(String userToken, ArchiveDocument doc,
                             final onDocumentListListener listener) {
            DocumentsAPI service = createAPI("https://api.docs-service.example", DocumentsAPI.class);
            Call<Document> call = service.archiveDocument(getStringAuth(), userToken, doc);
            call.enqueue(new Callback<Document>() {
                @Override
                public void onResponse(final Call<Document> call, final Response<Document> response) {
                    if (response.isSuccessful() || response.code() == 200) {
                        Document doc = response.body();
                        // The returned document is saved locally so reloads from storage reflect
                        // the archived state.
                        doc.save();
                        Timber.d("onResponse response.body() "+response.body());
                        listener.onArchiveSuccess(doc);
                    } else {
                        Timber.d("onResponse response.code() "+response.code());
                        listener.onArchiveError();
                        // Request got here properly but its not ok (403,503..)
                        if (response.code() == 403 || response.code() == 503) {
                            listener.onConnectionError();
                        }
                    }
                }

                @Override
                public void onFailure(final Call<Document> call, final Throwable t) {
                    Timber.d("onResponse t "+t);
                    listener.onArchiveError();
                    // Exception was raised, this is bad could be a connection lost
                    if (t instanceof IOException || t instanceof ConnectException || t
                            instanceof UnknownHostException) {
                        listener.onConnectionError();
                    }
                }
            });

    }
}
