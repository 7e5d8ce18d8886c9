/*
 * Screen contract the presenter drives: outcome callbacks, progress from BaseView, one call per
 * invalid field, and invalidForm once when any check fails.
 */
package com.pellenex.eld.ifta.detail;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.fuel.Fuel;

public interface FuelDetailView extends BaseView {

	void onDownloadSuccess(String filePath);
	void onDownloadError();
	void onUploadSuccess(Fuel fuel);
	void onUploadError();
	void onArchiveSuccess(Fuel fuel);
	void onArchiveError();
	void invalidForm();
	void invalidDateTimeSupply();
	void invalidFuelType();
	void invalidQty();
	void invalidUnit();
	void invalidJurisdiction();
	void invalidImage();

}
