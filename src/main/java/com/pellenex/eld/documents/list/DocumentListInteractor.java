/*
 * Contract for document list data: fetching a user's documents, a listing call, and archiving a
 * document, each reporting through an onDocumentListListener.
 */
package com.pellenex.eld.documents.list;

import android.content.Context;

import com.pellenex.eld.webservice.documents.ArchiveDocument;

/**
 * interface to communicates with Document. {@link DocumentListInteractorImpl}
 */
public interface DocumentListInteractor {
    /**
     * The Context lets the implementation read and save the per-user date version in preferences.
     */
    void getDocuments(Context context, String userToken, long userId,
                      onDocumentListListener onDocumentList);
    /**
     * Takes only the listener; no user or token is passed.
     */
    void getList(onDocumentListListener onDocumentList);
    /**
     * The result arrives as an archive success or error on the listener, plus a connection error
     * for network failures.
     */
    void archiveDocument(String userToken, ArchiveDocument doc,
                         onDocumentListListener onDocumentList);
}
