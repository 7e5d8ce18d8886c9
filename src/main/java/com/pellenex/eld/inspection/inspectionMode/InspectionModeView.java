/*
 * Screen-side callbacks for the inspection list, on top of BaseView's progress methods.
 */
package com.pellenex.eld.inspection.inspectionMode;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public interface InspectionModeView extends BaseView {
	void onListLoaded(List<String> list);
	void onListError();
}
