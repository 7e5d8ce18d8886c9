/*
 * Implements the inspection list interactor on top of BaseInteractorImpl, overriding the connect
 * timeout to 5000 milliseconds.
 */
package com.pellenex.eld.inspection.inspectionMode;

import com.pellenex.eld.base.BaseInteractorImpl;

public class InspectionModeInteractorImpl extends BaseInteractorImpl implements InspectionModeInteractor {

	public static final String TAG = "HosRulesInteractorImpl";
	public static final int BYTES_BUFFER_SIZE = 32768;

	protected int getConnectTimeout() {
		return 5000;
	}
	@Override
	public void getList(final OnInspectionModeListener listener) {

	}

}
