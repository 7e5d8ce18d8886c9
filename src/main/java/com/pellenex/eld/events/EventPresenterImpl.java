/*
 * Mediates between a BaseView and EventInteractorImpl. Each request method shows a progress
 * indicator and passes this object as the listener. Each result callback hops to the UI thread
 * through the Context, which must be an Activity, and then mostly hides the progress.
 * Certification, fetch and assume-or-reject requests first check connectivity and call
 * onConnectionFailed instead of the interactor when offline; the create methods for events,
 * unidentified events and patches skip that check. Some successes chain a follow-up request, such
 * as a patch-record refresh after a created patch or a certification re-fetch after a created
 * certification, and several results reset User's event cache.
 */
package com.pellenex.eld.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.malfunction.UnidentifiedEventMalfunctionService;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

import timber.log.Timber;

public class EventPresenterImpl implements EventPresenter, OnEventListener {

    private BaseView view;
    /**
     * Created as EventInteractorImpl in the constructor; protected, so subclasses can reach it.
     */
    protected EventInteractor mEventInteractor;
    /**
     * Must be an Activity: every callback casts it to post work to the UI thread, and it is also
     * used to start a service.
     */
    private Context mContext;

    public EventPresenterImpl(Context context, BaseView view) {
        this.view = view;
        this.mEventInteractor = new EventInteractorImpl();
        this.mContext = context;
    }

    @Override
    public void createEvent(String token, Event event) {
        // Dialog progress marks a create or assume-or-reject call; fetches use the swipe indicator
        // instead.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        mEventInteractor.createEvent(mContext, event, token, this);
    }

    @Override
    public void createUnidentifiedEvent(String token, UnidentifiedEvent event) {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        mEventInteractor.createUnidentifiedEvent(mContext, event, token, this);
    }

    @Override
    public void createPatch(NewTransaction newTransaction, String token, String driverId) {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        mEventInteractor.createPatch(mContext, newTransaction, token, driverId, this);
    }

    @Override
    public void createCertification(String token, CertifyRequest certifyRequest, String driverId) {
        // When offline, the view gets onConnectionFailed and no progress is shown, so nothing
        // needs hiding afterwards.
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
            mEventInteractor.createCertification(mContext, certifyRequest, token, driverId, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void fetchEvent(String token, String driverId) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
            mEventInteractor.fetchEvent(mContext, token, driverId, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void fetchUnidentifiedEvent(String token, String[] driverIds) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
            mEventInteractor.fetchUnidentifiedEvent(mContext, token, driverIds, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void fetchPatchEldRecord(String token, Long driverId, String[] driverIds, String[] eventTypes) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
            mEventInteractor.fetchPatchEldRecord(mContext, token, driverId, driverIds, eventTypes, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void fetchPatchTransaction(String token, long driverId, String pstNow) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
            mEventInteractor.fetchPatchTransaction(token, driverId, pstNow, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void fetchCertification(String token, long driverId) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
            mEventInteractor.fetchCertification(mContext, token, driverId, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void assumeOrReject(String token, RequestConfirmedOrRejected requestConfirmedOrRejected, String driverId) {
        if (Utilities.isOnline(mContext)) {
            view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
            mEventInteractor.assumeOrReject(token, requestConfirmedOrRejected, driverId, this);
        } else {
            view.onConnectionFailed();
        }
    }

    @Override
    public void onCreateEventSuccess(final Event eventResponse) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;

            // Only duty-status or special-condition events invalidate User's cached events; other
            // types leave the cache as it is.
            if (eventResponse.isDutyStatusOrSpecialCondition()) {
                User.resetEventCache();
            }

            view.hideProgress();
        });
    }

    @Override
    public void onCreateEventError() {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    /**
     * Both unidentified-event create results are no-ops in this class.
     */
    @Override
    public void onCreateUnidentifiedEventSuccess(UnidentifiedEvent unidentifiedEvent) {

    }

    @Override
    public void onCreateUnidentifiedEventError() {

    }

    @Override
    public void onCreatePatchSuccess(NewTransaction newTransaction, String userToken) {
        ((Activity) mContext).runOnUiThread(() -> {
            // Only the first patch in the transaction decides whether the cache is reset; get(0)
            // requires at least one patch in the list.
            if (Event.isEventTypeDutyStatusOrSpecialCondition(newTransaction.getListPatch().get(0).getEventType())) {
                User.resetEventCache();
            }
            // Progress is not hidden here; the dialog stays up until the follow-up patch-record
            // fetch reports back.
            updatePatchEldRecords();
        });
    }

    @Override
    public void onCreatePatchError(NewTransaction newTransaction, String userToken) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onCreateCertificationSuccess(Certification certificationData, String userToken) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            User user = User.getPrimaryUser();
            // Certifications are re-fetched with the primary user's own token and driver id rather
            // than the userToken argument. The dialog from createCertification is hidden when that
            // fetch answers.
            mEventInteractor.fetchCertification(mContext, user.getUserToken(), user.getDriverId(), this);
        });
    }

    @Override
    public void onCreateCertificationError(String userToken) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchEventSuccess(List<Event> eventResponseList) {
        ((Activity) mContext).runOnUiThread(() -> {
            // The cache reset runs before the null check, so it happens even after the view is
            // gone.
            User.resetEventCache();
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchEventError() {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> unidentifiedEventList) {
        ((Activity) mContext).runOnUiThread(() -> {

            // new Handler() binds to the current looper, which is the main one inside
            // runOnUiThread. The service starts about 1000 ms later, even if the view is null by
            // then.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Timber.d("start UnidentifiedEventMalfunctionService");
                Intent intent = new Intent(mContext, UnidentifiedEventMalfunctionService.class);
                mContext.startService(intent);
            }, 1000);

            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchUnidentifiedEventError(String driverId) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> eventResponseList) {
        ((Activity) mContext).runOnUiThread(() -> {
            // As with fetched events, the cache is reset whether or not a view is still attached.
            User.resetEventCache();
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchPatchEldRecordError() {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchPatchTransactionSuccess(List<PatchTransaction> patchTransactionResponseList, String token) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchPatchTransactionError(String token) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchCertificationSuccess(List<Certification> certificationList) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onFetchCertificationError(String token) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (view == null) return;
            view.hideProgress();
        });
    }

    @Override
    public void onAssumeOrRejectSuccess(RequestConfirmedOrRejected response, String token) {
        ((Activity) mContext).runOnUiThread(() -> {
            view.hideProgress();
        });
    }

    @Override
    public void onAssumeOrRejectError(RequestConfirmedOrRejected response, String token) {
        ((Activity) mContext).runOnUiThread(() -> {
            view.hideProgress();
        });
    }

    @Override
    public void onConnectionError() {
        ((Activity) mContext).runOnUiThread(() -> {
            // Reports the failure and then hides whichever progress indicator is showing.
            view.onConnectionFailed();
            view.hideProgress();
        });
    }

    /**
     * Returns whether an active certification existed for the date. If one exists, it sends a
     * certification built for that date with its boolean argument true, and the result goes
     * through the onCreateCertification callbacks, which re-fetch certifications on success. No
     * progress is shown before this call.
     */
    public boolean invalidateCertificationForDateIfExist(String dateToInvalidate, User primaryUser) {
        boolean hasDateToInvalidate = Certification.hasActiveCertificateForDate(dateToInvalidate, primaryUser.getDriverId());
        if (hasDateToInvalidate) {
            CertifyRequest certificationRequest = Certification
                    .buildCertificationForDate(mContext, dateToInvalidate, primaryUser.getDriverId(), true);
            mEventInteractor.createCertification(mContext, certificationRequest, primaryUser.getUserToken(), dateToInvalidate, this);
        }
        return hasDateToInvalidate;
    }

    /**
     * Incoming EventWithAIMessage events are ignored by this presenter.
     */
    @Override
    public void onDongleNewEvent(EventWithAIMessage evt) {

    }

    /**
     * Refreshes patch records for the primary user with no driver-id or event-type filters, using
     * the install token from preferences rather than the user's own token. No connectivity check
     * or progress display happens here, and without a primary user it does nothing.
     */
    protected void updatePatchEldRecords() {
        User user = User.getPrimaryUser();
        if (user == null) return;
        GeneralPrefManager manager = GeneralPrefManager.getDefault(mContext);
        String token = manager.getString("key_install_token").getOr("");
        mEventInteractor.fetchPatchEldRecord(mContext, token, user.getDriverId(), null, null, this);
    }
}
