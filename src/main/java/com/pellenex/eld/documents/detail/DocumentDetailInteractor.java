/*
 * Network operations behind the document screen: upload a new file document, archive an existing
 * one, or download a stored file by bucket and name. Each reports its outcome to the given
 * OnDocumentDetailListener.
 */
package com.pellenex.eld.documents.detail;

import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.FileDocument;

public interface DocumentDetailInteractor {

    void uploadDocument(String token, long userId, FileDocument document, OnDocumentDetailListener listener);
    void archiveDocument(String token, ArchiveDocument document, OnDocumentDetailListener listener);
    void getDownloadDocument(String bucketName, String documentName, OnDocumentDetailListener listener);
}
