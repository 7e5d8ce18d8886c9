package com.pellenex.eld.documents.list;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.documents.Document;

import java.util.List;

/**
 * Callbacks the document list presenter delivers, always on the UI thread.
 */
public interface DocumentListView extends BaseView {

    // Handle On Document received
    void onDocumentLoad(List<Document> documents);

    // handle DocumentError
    void onDocumentError();

    // Handle Archive Success
    void onArchiveSuccess(Document document);

    // Handle Archive Error
    void onArchiveError();

}
