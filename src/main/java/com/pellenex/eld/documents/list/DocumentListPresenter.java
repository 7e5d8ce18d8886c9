package com.pellenex.eld.documents.list;

import com.pellenex.eld.webservice.documents.ArchiveDocument;

/**
 * interface in order to fulfilled the functionality in MVP (model - view - presenter }.
 */
public interface DocumentListPresenter {
    /**
     * Loads the user's documents; results come back through DocumentListView.
     */
    void getDocument(String userToken, long userId);
    void archiveDocument(String userToken, ArchiveDocument doc);
}
