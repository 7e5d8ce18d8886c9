/*
 * Builds and sends a two-item edit transaction that moves an event to another driver, then relays
 * server callbacks to a TransferDriverView on the UI thread. transferEvent validates the note,
 * pairs an item replacing the old event with an item proposing the new one, and hands them to
 * createPatch inherited from EventPresenterImpl. Each callback override calls the superclass first
 * and then posts to the Activity's UI thread, so the Context given to the constructor must be an
 * Activity. The date passed in is kept for the certification check run after a patch fetch.
 */
package com.pellenex.eld.logs.previous.events.list.transfer;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.events.EventPresenterImpl;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.user.User;

import java.util.ArrayList;
import java.util.List;

public class TransferDriverPresenterImpl extends EventPresenterImpl implements TransferDriverPresenter {

    /**
     * Primary user read once at construction; its login signs both patch items and its token
     * authenticates the request.
     */
    User mUser;
    private TransferDriverView view;
    /**
     * Log date from the caller, passed to invalidateCertificationForDateIfExist in both fetch
     * callbacks.
     */
    String mDate;
    /**
     * Cast to Activity in every callback to reach runOnUiThread.
     */
    private Context context;

    public TransferDriverPresenterImpl(Context context, TransferDriverView view, String date) {
        super(context, view);
        this.view = view;
        this.context = context;
        this.mDate = date;
        mUser = User.getPrimaryUser();
    }

    @Override
    public void transferEvent(Event event, String newCoDriver, String userNote) {
        // Notes must be at least four characters: null or "abc" ends here with invalidNotes and
        // nothing is sent, while "abcd" passes.
        if (userNote == null || userNote.length() < 4) {
            view.invalidNotes();
            return;
        }

        // One UTC timestamp is taken once and stamped on both items, so they carry the same edit
        // time.
        String currentDate = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss",
                "UTC");

        SimplePatchType query = new SimplePatchType("TEAM_USER_EDIT");
        SimplePatchType initial = new SimplePatchType("PENDING");

        NewTransaction newTransaction = new NewTransaction(query, initial);

        // First item: the existing event (setEvent with false), kept with active status and tagged
        // with the note.
        SimplePatchType notification = new SimplePatchType("IDENTIFIED_LOG_BASE_REPLACE");
        PatchItem notificationItem = new PatchItem(notification, mUser.getLogin());
        notificationItem.setEvent(event, false); //Old event
        notificationItem.setCommentAnnotation(userNote);
        notificationItem.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
        // Throws NumberFormatException if the event's sequence id is null or not a decimal number,
        // before anything is sent.
        notificationItem.setSequenceId(Long.parseLong(event.getSequenceId()));
        notificationItem.setDateEdition(currentDate);

        // Second item: the event as new data (setEvent with true) under the new co-driver's
        // username, marked inactive with change requested and given the origin of an edit request
        // by an authenticated user.
        SimplePatchType transfer = new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW");
        PatchItem transferItem = new PatchItem(transfer, mUser.getLogin());
        transferItem.setEvent(event, true); // New Event
        transferItem.setEldUsername(newCoDriver);
        transferItem.setCommentAnnotation(userNote);
        transferItem.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REQUESTED.getId()));
        transferItem.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDIT_REQUEST_BY_AN_AUTHENTICATED_USER.getId()));
        transferItem.setSequenceId(Long.parseLong(event.getSequenceId()));
        transferItem.setDateEdition(currentDate);

        // Items go in replacement first, then the new event.
        newTransaction.getItems().add(notificationItem);
        newTransaction.getItems().add(transferItem);

        //Send the transaction:
        createPatch(newTransaction, mUser.getUserToken(), event.getDate());
    }

    @Override
    public void onCreatePatchSuccess(NewTransaction transaction, String newTransactionId) {
        super.onCreatePatchSuccess(transaction, newTransactionId);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onTransferSuccess();
            }
        });
    }

    @Override
    public void onCreatePatchError(NewTransaction transaction, String errorMessage) {
        super.onCreatePatchError(transaction, errorMessage);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's message is not forwarded; the view shows its own text.
                view.onTransferError("");
            }
        });

    }

    @Override
    public void onFetchPatchEldRecordError() {
        super.onFetchPatchEldRecordError();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When this returns true the view is not notified from here; otherwise the error
                // is passed on.
                boolean isCertifyingTomorrow = invalidateCertificationForDateIfExist(mDate, mUser);
                if (!isCertifyingTomorrow)
                    view.onFetchPatchEldRecordError();
            }
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(final List<Patch> patchList) {
        super.onFetchPatchEldRecordSuccess(patchList);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same check as the error path: the view only gets the patch list when this
                // returns false.
                boolean isCertifyingTomorrow = invalidateCertificationForDateIfExist(mDate, mUser);
                if (!isCertifyingTomorrow)
                    view.onFetchPatchEldRecordSuccess(patchList);
            }
        });
    }

    @Override
    public void onCreateCertificationSuccess(Certification certification, String patchId) {
        super.onCreateCertificationSuccess(certification, patchId);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Certification success and failure both report an empty patch list, so the view
                // closes the same way in either case.
                view.onFetchPatchEldRecordSuccess(new ArrayList<Patch>());
            }
        });
    }

    @Override
    public void onCreateCertificationError(String errorDescription) {
        super.onCreateCertificationError(errorDescription);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onFetchPatchEldRecordSuccess(new ArrayList<Patch>());
            }
        });
    }
}
