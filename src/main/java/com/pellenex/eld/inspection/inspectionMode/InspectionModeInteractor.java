/*
 * Contract for loading the inspection list, reporting back through an OnInspectionModeListener.
 */
package com.pellenex.eld.inspection.inspectionMode;

public interface InspectionModeInteractor {
	void getList(OnInspectionModeListener listener);
}
