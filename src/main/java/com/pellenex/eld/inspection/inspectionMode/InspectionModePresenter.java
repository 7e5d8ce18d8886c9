/*
 * Contract for the presenter that starts loading the inspection list.
 */
package com.pellenex.eld.inspection.inspectionMode;

public interface InspectionModePresenter {
	void getList();
}
