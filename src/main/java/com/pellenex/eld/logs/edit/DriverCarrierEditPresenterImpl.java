/*
 * Moves each callback onto the UI thread by casting the context to Activity, so the presenter must
 * be built with an Activity. A confirmed request stores its date and state and triggers
 * updatePatchEldRecords; a rejection only hides progress. When the patch-record fetch ends, on
 * success or error alike, a confirmed state leads to invalidateCertificationForDateIfExist for the
 * stored date. The certification callbacks then report that date and hide progress. Because the
 * stored date and state are shared across these callbacks, they depend on the assume-or-reject
 * success arriving first.
 */
package com.pellenex.eld.logs.edit;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public class DriverCarrierEditPresenterImpl extends EventPresenterImpl implements DriverCarrierEditPresenter {

    private Context mContext;
    private DriverCarrierEditView view;
    User mUser;
    /**
     * Null until an assume-or-reject request succeeds, and cleared again on its error; the fetch
     * callbacks compare it null-safely.
     */
    String mTransactionState;
    String mAssumeOrRejectDate;

    public DriverCarrierEditPresenterImpl(Context context, DriverCarrierEditView view) {
        super(context, view);
        this.view = view;
        this.mContext = context;
        mUser = User.getPrimaryUser();
    }


    @Override
    public void onAssumeOrRejectSuccess(final RequestConfirmedOrRejected request, final String date) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAssumeOrRejectDate = date;
                mTransactionState = request.getTransactionState();
                // Only CONFIRMED keeps progress visible, because the record update and a possible
                // certification invalidation follow; the view is told of success either way.
                if (mTransactionState.equals("CONFIRMED")) {
                    updatePatchEldRecords();
                } else {
                    view.hideProgress();
                }
                view.onAssumeOrRejectSuccess(request);
            }
        });
    }

    @Override
    public void onAssumeOrRejectError(final RequestConfirmedOrRejected request, final String error) {
        super.onAssumeOrRejectError(request, error);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAssumeOrRejectDate = null;
                mTransactionState = null;
                view.onAssumeOrRejectError(request);
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("CONFIRMED".equals(mTransactionState)) {
                    // The progress dialog is shown only when invalidateCertificationForDateIfExist
                    // returns true; the certification callbacks later hide it.
                    if (invalidateCertificationForDateIfExist(mAssumeOrRejectDate, mUser)) {
                        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
                    }
                }
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patchList) {
        super.onFetchPatchEldRecordSuccess(patchList);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("CONFIRMED".equals(mTransactionState)) {
                    if (invalidateCertificationForDateIfExist(mAssumeOrRejectDate, mUser)) {
                        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
                    }
                }
            }
        });
    }

    @Override
    public void onFetchPatchTransactionSuccess(final List<PatchTransaction> listPatchTransaction, final String eventStatus) {
        super.onFetchPatchTransactionSuccess(listPatchTransaction, eventStatus);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops the update when no view was supplied.
                if (view == null)
                    return;
                view.onFetchPatchTransactionSuccess(listPatchTransaction, eventStatus);
            }
        });
    }

    @Override
    public void onFetchPatchTransactionError(final String error) {
        super.onFetchPatchTransactionError("");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null)
                    return;
                view.onFetchPatchTransactionError(error);
            }
        });

    }

    @Override
    public void onCreateCertificationSuccess(final Certification response, final String newDate) {
        super.onCreateCertificationSuccess(response, newDate);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success and error both report the stored date as invalidated and close the
                // progress dialog.
                view.onCertificationInvalidated(mAssumeOrRejectDate);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onCreateCertificationError(final String error) {
        super.onCreateCertificationError(error);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCertificationInvalidated(mAssumeOrRejectDate);
                view.hideProgress();
            }
        });
    }
}
