/*
 * Connects an InspectionModeView to an InspectionModeInteractorImpl. getList shows a progress
 * dialog and asks the interactor for the list, passing this presenter as the listener. Both
 * callbacks switch to the UI thread before updating the view and then hide the progress, so they
 * can be called from a background thread.
 */
package com.pellenex.eld.inspection.inspectionMode;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;

import java.util.List;

public class InspectionModePresenterImpl implements InspectionModePresenter, OnInspectionModeListener {

	private InspectionModeView view;
	private InspectionModeInteractor interactor;
	private Context mContext;

	public InspectionModePresenterImpl(Context context, InspectionModeView view) {
		this.view = view;
		this.interactor = new InspectionModeInteractorImpl();
		this.mContext = context;
	}

	@Override
	public void getList() {
		view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
		interactor.getList(this);
	}

	@Override
	public void onListLoaded(final List<String> list) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.onListLoaded(list);
				view.hideProgress();
			}
		});
	}

	@Override
	public void onListError() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.onListError();
				view.hideProgress();
			}
		});
	}

}
