/*
 * Drives a screen that lists unidentified driving events and lets a driver assume or reject them.
 * Loading is a callback chain: the patch-transaction fetch result (or its failure) starts a server
 * fetch of unidentified events for the current vehicle, then a fetch of ELD patch records, then a
 * seven-day event read whose result goes to the view with the stored transactions. Assuming sends
 * a two-item patch transaction, and once the server reports it CONFIRMED, patch records are
 * refetched and the certification for that date is invalidated. View work is posted to the UI
 * thread by casting the context to Activity, so the context must be an Activity.
 */
package com.pellenex.eld.logs.unidentified;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.List;

public class ListUnidentifiedEventPresenterImpl extends EventPresenterImpl implements ListUnidentifiedEventPresenter {
    private ListUnidentifiedEventView view;
    private Context mContext;
    User mUser;

    /**
     * Transactions from the last patch-transaction fetch, handed to the view with the events; null
     * after that fetch fails.
     */
    List<PatchTransaction> mListPatchTransactionToAssume;
    /**
     * Date of the latest assume or reject result, used for certification invalidation and reported
     * back after the certification request.
     */
    String mAssumeOrRejectDate;
    /**
     * Acts as a mode flag for the ELD patch record callbacks: CONFIRMED means the fetch followed a
     * confirmed assume or reject, and null means it belongs to the list-loading chain.
     */
    String mTransactionState = null;

    public ListUnidentifiedEventPresenterImpl(Context context, ListUnidentifiedEventView view) {
        super(context, view);
        this.view = view;
        this.mContext = context;
        // Captured once here; certification invalidation uses this user, not the assuming driver.
        mUser = User.getPrimaryUser();
    }

    @Override
    public void assumeOrRejectUnidentifiedEvent(final UnidentifiedEvent unidentified, final String action, User assumeDriver, final String date) {

        // The transaction type is fixed while the action becomes the second type, so one method
        // serves both assume and reject.
        SimplePatchType newPatchSimpleType = new SimplePatchType("UNIDENTIFIED_LOG_ASSUME");
        SimplePatchType patchType = new SimplePatchType(action);
        NewTransaction transaction = new NewTransaction(newPatchSimpleType, patchType);

        // First item retires the original event: inactive-changed status, ELD origin and no driver
        // login.
        SimplePatchType patchSimpleType = new SimplePatchType("UNIDENTIFIED_LOG_BASE_REPLACE");
        PatchItem patchItem = new PatchItem(patchSimpleType, null);
        patchItem.setUnidentifiedEvent(unidentified, null);
        patchItem.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE.getId()));
        patchItem.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        // Throws NumberFormatException if the sequence id is not numeric; both items carry the
        // same id.
        patchItem.setSequenceId(Long.parseLong(unidentified.getSequenceId()));
        // Called after the other setters so the value comes from the final field values.
        patchItem.calculateEventDataCheckValue();

        // Second item re-creates the event under the assuming driver as active, with the
        // assumed-from-unidentified origin.
        SimplePatchType patchSimpleType1 = new SimplePatchType("UNIDENTIFIED_LOG_PATCH_NEW");
        PatchItem patchItem1 = new PatchItem(patchSimpleType1, assumeDriver.getLogin());
        patchItem1.setUnidentifiedEvent(unidentified, assumeDriver);
        patchItem1.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
        patchItem1.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE.getId()));
        patchItem1.setSequenceId(Long.parseLong(unidentified.getSequenceId()));
        patchItem1.calculateEventDataCheckValue();

        transaction.getItems().add(patchItem);
        transaction.getItems().add(patchItem1);
        // The driver's own token is used for the request, and the date comes back in
        // onCreatePatchSuccess.
        createPatch(transaction, assumeDriver.getUserToken(), date);
    }

    @Override
    public void onCreatePatchSuccess(final NewTransaction newTransaction, final String date) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAssumeOrRejectDate = date;
                mTransactionState = newTransaction.getState().getMnemonic();
                // Only a confirmed transaction refetches patch records, keeping progress visible
                // through the certification step; any other state ends the work here.
                if (mTransactionState.equals("CONFIRMED")) {
                    updatePatchEldRecords();
                } else {
                    view.hideProgress();
                }
                view.onAssumeOrRejectUnidentifiedSuccess(newTransaction.getState().getMnemonic());
            }
        });

    }

    @Override
    public void onCreatePatchError(final NewTransaction newTransaction, String error) {
        super.onCreatePatchError(newTransaction, error);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view gets the failed transaction's state mnemonic.
                view.onAssumeOrRejectUnidentifiedError(newTransaction.getState().getMnemonic());
            }
        });
    }

    @Override
    public void onAssumeOrRejectSuccess(final RequestConfirmedOrRejected requestConfirmedOrRejected, final String date) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAssumeOrRejectDate = date;
                // Same branching as onCreatePatchSuccess, but the state comes from the confirm or
                // reject response.
                mTransactionState = requestConfirmedOrRejected.getTransactionState();
                if (mTransactionState.equals("CONFIRMED")) {
                    updatePatchEldRecords();
                } else {
                    view.hideProgress();
                }
                view.onAssumeOrRejectSuccess(requestConfirmedOrRejected);
            }
        });
    }


    @Override
    public void onAssumeOrRejectError(final RequestConfirmedOrRejected requestConfirmedOrRejected, String error) {
        super.onAssumeOrRejectError(requestConfirmedOrRejected, error);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onAssumeOrRejectError(requestConfirmedOrRejected);
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A confirmed state invalidates the certification for the stored date, and the
                // progress dialog shows only when that call returns true; the certification
                // callbacks hide it. A null state means this fetch is part of list loading.
                if (mTransactionState != null && mTransactionState.equals("CONFIRMED")) {
                    if (invalidateCertificationForDateIfExist(mAssumeOrRejectDate, mUser))
                        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
                } else {
                    handleAndDeliveryUnidentifiedEvents();
                }
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> listEldPatches) {
        super.onFetchPatchEldRecordSuccess(listEldPatches);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same branching as the error case; the fetched patches are handled only by super.
                if (mTransactionState != null && mTransactionState.equals("CONFIRMED")) {
                    if (invalidateCertificationForDateIfExist(mAssumeOrRejectDate, mUser))
                        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
                } else {
                    handleAndDeliveryUnidentifiedEvents();
                }
            }
        });
    }

    @Override
    public void onCreateCertificationSuccess(Certification responseCert, String date) {
        super.onCreateCertificationSuccess(responseCert, date);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports the stored assume date, not the callback's date; error and success end
                // the same way.
                view.onCertificationInvalidated(mAssumeOrRejectDate);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onCreateCertificationError(String responseString) {
        super.onCreateCertificationError(responseString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onCertificationInvalidated(mAssumeOrRejectDate);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onFetchPatchTransactionSuccess(final List<PatchTransaction> listTransactions, final String date) {
        super.onFetchPatchTransactionSuccess(listTransactions, date);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards work posted after the callback arrived.
                if (view == null)
                    return;

                mListPatchTransactionToAssume = listTransactions;
                // Starts the loading chain.
                fetchUnidentifiedEvents();
            }
        });
    }

    @Override
    public void onFetchPatchTransactionError(String msg) {
        super.onFetchPatchTransactionError("");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null)
                    return;

                fetchUnidentifiedEvents();
                // Drops any list kept from an earlier success.
                mListPatchTransactionToAssume = null;
            }
        });
    }

    private void fetchUnidentifiedEvents() {
        String installToken = GeneralPrefManager.getDefault(mContext).getString("key_install_token").getOr("");
        Vehicle currentVehicle = Vehicle.getCurrentVehicle();
        // Without a current vehicle, the chain stops here and the view gets no callback.
        if (currentVehicle == null)
            return;
        fetchUnidentifiedEvent(installToken, new String[]{currentVehicle.getVin()});
    }

    @Override
    public void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> listUnidentifiedEvent) {
        super.onFetchUnidentifiedEventSuccess(listUnidentifiedEvent);
        // Both outcomes continue to the patch record fetch; these events reach only super, while
        // the view gets events from the local read in handleAndDeliveryUnidentifiedEvents.
        fetchPatchEldRecordUnidentified();
    }

    @Override
    public void onFetchUnidentifiedEventError(String error) {
        super.onFetchUnidentifiedEventError(error);
        fetchPatchEldRecordUnidentified();
    }

    private void fetchPatchEldRecordUnidentified() {
        // Resetting the state sends the patch record callbacks down the list-delivery branch
        // instead of the certification branch.
        mTransactionState = null;
        // Fetches only UNIDENTIFIED_LOG_PATCH_NEW records for the vehicles that
        // fetchVehiclesWithUnidentifiedEvents returns for the current account.
        fetchPatchEldRecord((String) GeneralPrefManager.getDefault(
                mContext).getString("key_install_token").getOr(""), null, UnidentifiedEvent.fetchVehiclesWithUnidentifiedEvents(Account.getCurrentAccountId()),
                new String[]{"UNIDENTIFIED_LOG_PATCH_NEW"});
    }


    private void handleAndDeliveryUnidentifiedEvents() {
        view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        final String vin = Vehicle.getCurrentVehicle().getVin();
        // Reads the current vehicle's events from the last seven days and delivers them with the
        // stored transaction list, which may be null.
        UnidentifiedEvent.fetchUnidentifiedEventAsyncFromLastDays(7, Account.getCurrentAccountId(),
                vin, new UnidentifiedEvent.OnFetchDoneListener() {
            @Override
            public void onFetchDone(final List<UnidentifiedEvent> eventList) {
                view.onFetchUnidentifiedEventsToAccept(mListPatchTransactionToAssume, eventList);
                view.hideProgress();
            }
        });
    }


}
