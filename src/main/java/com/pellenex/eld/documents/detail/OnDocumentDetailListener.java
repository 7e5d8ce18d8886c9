/*
 * Results the interactor reports to the presenter for download, upload and archive, with the same
 * shape as the view's callbacks.
 */
package com.pellenex.eld.documents.detail;

import com.pellenex.eld.webservice.documents.Document;

public interface OnDocumentDetailListener {

    void onDownloadSuccess(String fileUrl);
    void onDownloadError();
    void onUploadSuccess(Document doc);
    void onUploadError();
    void onArchiveSuccess(Document doc);
    void onArchiveError();
}
