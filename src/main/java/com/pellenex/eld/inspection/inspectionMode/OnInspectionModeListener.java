/*
 * Callbacks by which the interactor reports a loaded list of strings or a failure.
 */
package com.pellenex.eld.inspection.inspectionMode;

import java.util.List;

public interface OnInspectionModeListener {
	void onListLoaded(List<String> list);
	void onListError();
}
