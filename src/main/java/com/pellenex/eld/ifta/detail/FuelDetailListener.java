/*
 * Callbacks through which the interactor reports download, upload and archive outcomes back to the
 * presenter.
 */
package com.pellenex.eld.ifta.detail;

import com.pellenex.eld.webservice.fuel.Fuel;

public interface FuelDetailListener {

	void onDownloadSuccess(String filePath);
	void onDownloadError();
	void onUploadSuccess(Fuel fuel);
	void onUploadError();
	void onArchiveSuccess(Fuel fuel);
	void onArchiveError();

}
