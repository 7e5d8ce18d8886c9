/*
 * The presenter passes itself to the interactor as this callback, to receive load and archive
 * results, their failures and connection errors.
 */
package com.pellenex.eld.documents.list;

import com.pellenex.eld.webservice.documents.Document;

import java.util.List;

public interface onDocumentListListener {
    public void onDocumentLoaded(List<Document> documents);
    public void onDocumentError();
    public void onArchiveError();
    public void onArchiveSuccess(Document document);
    public void onConnectionError();
}
