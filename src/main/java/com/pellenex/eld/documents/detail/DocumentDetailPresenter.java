/*
 * Operations the document screen requests: upload with the user's token and id, archive with the
 * token, and download by bucket and file name. The view learns the results through its callbacks.
 */
package com.pellenex.eld.documents.detail;

import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.FileDocument;

public interface DocumentDetailPresenter {

    void uploadDocument(String token, long userId, FileDocument document);
    void archiveDocument(String token, ArchiveDocument document);
    void getDownloadDocument(String bucketName, String documentName);
}
