/*
 * Screen-side callbacks for download, upload and archive outcomes, which the presenter calls on
 * the UI thread after hiding progress.
 */
package com.pellenex.eld.documents.detail;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.documents.Document;

public interface DocumentDetailView extends BaseView {
    void onDownloadSuccess(String fileUrl);
    void onDownloadError();
    void onUploadSuccess(Document doc);
    void onUploadError();
    void onArchiveSuccess(Document doc);
    void onArchiveError();
}
