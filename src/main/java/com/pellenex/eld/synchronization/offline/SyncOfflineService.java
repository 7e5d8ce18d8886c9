/*
 * Foreground service that uploads queued offline records as a chain of asynchronous calls, one
 * record at a time. After the server status check reports online, it drains stages in a fixed
 * order: events, unidentified events, patch transactions, fuel uploads, fuel archives, report
 * orders and finally tracking data. Each stage sends its oldest pending record; the success
 * callback clears that record and sends the next, while for the first five stages an error
 * callback moves straight to the next stage. key_is_syncing is set while uploads run and cleared
 * in onSyncDone, which also stops the service and removes the notification.
 */
package com.pellenex.eld.synchronization.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.ifta.detail.FuelDetailInteractor;
import com.pellenex.eld.ifta.detail.FuelDetailInteractorImpl;
import com.pellenex.eld.ifta.detail.FuelDetailListener;
import com.pellenex.eld.inspection.DotInspectionInteractor;
import com.pellenex.eld.inspection.DotInspectionInteractorImpl;
import com.pellenex.eld.inspection.OnDotInspectionListener;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.tracking.OnTrackingListener;
import com.pellenex.eld.tracking.TrackingInteractor;
import com.pellenex.eld.tracking.TrackingInteractorImpl;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.fuel.PendingArchiveFuel;
import com.pellenex.eld.webservice.fuel.PendingFuel;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.offline.PendingEvent;
import com.pellenex.eld.webservice.offline.PendingTransaction;
import com.pellenex.eld.webservice.offline.PendingUnidentifiedEvent;

import java.util.List;

import timber.log.Timber;

public class SyncOfflineService extends Service implements  SyncOfflineListener,
                                                    FuelDetailListener,
                                                    OnDotInspectionListener,
                                                    OnTrackingListener{


    /**
     * One id is shared by notify, startForeground and cancel, so all three refer to the same
     * notification.
     */
    private static final int SYNC_NOTIFICATION_ID = 911;

    /**
     * Used for the status check and the event, unidentified event and patch uploads; this service
     * is passed as the listener for their results.
     */
    SyncOfflineInteractor mInteractor;
    FuelDetailInteractor mFuelInteractor;
    DotInspectionInteractor mDotInspectionInteractor;

    NotificationManager mNotificationManager;
    Notification mSyncNotification;
    TrackingInteractor mTrackingInteractor;
    /**
     * Created in onCreate on the main thread and used to space report order uploads 500 ms apart.
     */
    Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        setUpAsForeground();
        mHandler = new Handler();
        mInteractor = new SyncOfflineInteractorImpl();
        mFuelInteractor = new FuelDetailInteractorImpl();
        mDotInspectionInteractor = new DotInspectionInteractorImpl();
        // This service is passed as both arguments, being both a Context and an
        // OnTrackingListener.
        mTrackingInteractor = new TrackingInteractorImpl(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Running this on every start keeps the foreground promise that startForegroundService on
        // API 26+ requires of the started service.
        setUpAsForeground();
        startSync();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the sync notification, posts it, then promotes the service to the foreground under
     * the same id; on API 26+ the channel is created first because a notification there must name
     * an existing channel.
     */
    void setUpAsForeground() {
        String channelId = "SyncOfflineServiceChannel";// The id of the channel.
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = createNotificationChannel(channelId, channelId);
        }
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mSyncNotification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sync_offline_data))
                .setSmallIcon(R.drawable.ic_stat_stone)
                .setChannelId(channelId).build();

        mNotificationManager.notify(SYNC_NOTIFICATION_ID, mSyncNotification);

        startForeground(SYNC_NOTIFICATION_ID, mSyncNotification);
    }

    /**
     * The channel has IMPORTANCE_NONE and private lock-screen visibility; its name is the same
     * string as its id, which is returned for the builder.
     */
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Only asks for the server status; the upload chain continues in onServerStatus once the
     * response arrives.
     */
    public void startSync(){
        Timber.d("startSync() Consulting Server Status");
        SyncOfflineHelper.log("startSync() Consulting Server Status");
        mInteractor.serverStatus( this);

    }

    @Override
    public void onServerStatus(boolean isOnline) {

        Timber.d("onServerStatus() online: " + isOnline);
        SyncOfflineHelper.log("onServerStatus() online: " + isOnline);

        // An offline result ends the run at once without touching any queue, clearing the syncing
        // flag through onSyncDone.
        if(isOnline) {
            SyncOfflineHelper.log("starting sync..");
            syncEvent();
        }else
            onSyncDone();

    }

    private void syncEvent(){

        Timber.d("syncEvent()");

        // getOlder yields the oldest pending event. A row whose event is null is marked not
        // pending and this stage repeats, so such rows are skipped one after another instead of
        // stalling the queue.
        PendingEvent pendingEvent = PendingEvent.getOlder();

        if(pendingEvent == null){
            Timber.d("syncEvent() there's no event to sync");
            syncUnidentifiedEvent();
            return;
        }

        if (pendingEvent.getEvent() == null) {
            Timber.d("syncEvent() event is null");
            pendingEvent.setPending(false);
            pendingEvent.save();
            syncEvent();
            return;
        }

        Timber.d("syncEvent() starting");

        // The flag is set just before each upload, so SyncOfflineHelper sees a run in progress
        // while callbacks are outstanding.
        onSyncStart();

        pendingEvent.getEvent().prepareToUpload();
        String installToken = GeneralPrefManager.getDefault(this).getString("key_install_token").getOr("");

        mInteractor.submitEvent(this, pendingEvent.getEvent(), installToken, this);
    }

    private void syncUnidentifiedEvent(){

        Timber.d("syncUnidentifiedEvent() ");

        PendingUnidentifiedEvent pendingUnidentifiedEvent = PendingUnidentifiedEvent.getOlder();

        if(pendingUnidentifiedEvent == null){
            Timber.d("syncUnidentifiedEvent() there's no UnidentifiedEvent to sync");
            syncTransaction();
            return;
        }

        // Unlike syncEvent, a row without an event is cleared and the run moves to the next stage
        // instead of repeating this one.
        if (pendingUnidentifiedEvent.getEvent() == null) {
            Timber.d("syncUnidentifiedEvent() UnidentifiedEvent is null");
            pendingUnidentifiedEvent.setPending(false);
            pendingUnidentifiedEvent.save();
            syncTransaction();
            return;
        }

        Timber.d("syncUnidentifiedEvent() starting");

        onSyncStart();

        pendingUnidentifiedEvent.getEvent().prepareToUpload();
        String installToken = GeneralPrefManager.getDefault(this).getString("key_install_token").getOr("");

        mInteractor.submitUnidentifiedEvent(this, pendingUnidentifiedEvent.getEvent(), installToken, this);
    }

    private void syncTransaction(){

        Timber.d("syncTransaction()");

        PendingTransaction pendingTransaction = PendingTransaction.getOlder();

        if(pendingTransaction == null){
            Timber.d("syncTransaction() there's no Transaction to sync");
            syncFuel();
            return;
        }

        // As with unidentified events, an empty row is cleared and the run jumps to the fuel
        // stage.
        if (pendingTransaction.getNewTransaction() == null) {
            Timber.d("syncTransaction() Transaction is null");
            pendingTransaction.setPending(false);
            pendingTransaction.save();
            syncFuel();
            return;
        }

        Timber.d("syncTransaction() starting");

        onSyncStart();

        pendingTransaction.getNewTransaction().prepareToUpload();
        String installToken = GeneralPrefManager.getDefault(this).getString("key_install_token").getOr("");
        String signature = "";

        Timber.d("syncTransaction() " + new Gson().toJson(pendingTransaction.getNewTransaction()));
        mInteractor.submitPatch(this, pendingTransaction.getNewTransaction(), installToken, signature, this);
    }

    private void syncFuel(){

        Timber.d("syncFuel()");

        PendingFuel pendingFuel = PendingFuel.getOlder();

        if(pendingFuel == null){
            Timber.d("syncFuel() there's no Fuel to sync");
            syncArchiveFuel();
            return;
        }

        if (pendingFuel.getFuel() == null) {
            Timber.d("syncFuel() Fuel is null");
            pendingFuel.setPending(false);
            pendingFuel.save();
            syncArchiveFuel();
            return;
        }

        Timber.d("syncFuel() starting");

        onSyncStart();

        // The stored Fuel is wrapped in a NewFuel for the upload call.
        NewFuel newFuel = new NewFuel(pendingFuel.getFuel());
        String installToken = GeneralPrefManager.getDefault(this).getString("key_install_token").getOr("");

        mFuelInteractor.uploadFuel(this, installToken, newFuel, this);
    }

    /**
     * Fuel archives follow the same pattern as fuel uploads, with no logging, and continue to
     * report orders.
     */
    private void syncArchiveFuel(){
        PendingArchiveFuel pendingFuel = PendingArchiveFuel.getOlder();

        if(pendingFuel == null){
            syncReportOrder();
            return;
        }

        if (pendingFuel.getFuel() == null) {
            pendingFuel.setPending(false);
            pendingFuel.save();
            syncReportOrder();
            return;
        }

        onSyncStart();

        String installToken = GeneralPrefManager.getDefault(this).getString("key_install_token").getOr("");

        mFuelInteractor.archiveFuel(this, installToken, pendingFuel.getFuel(), this);
    }

    private void syncReportOrder(){

        // Report orders have no empty-row check, and each one is sent with the user token stored
        // on the order rather than the install token.
        ReportOrder pendingOrder = ReportOrder.fetchOlderPendingReportOrder();

        if(pendingOrder == null){
            trySubmitPendingTracking();
            return;
        }

        onSyncStart();

        ReportOrder reportOrder = pendingOrder.buildReportOrderToUpload();

        mDotInspectionInteractor.submitReportOrder(this, reportOrder, pendingOrder.getUsrtkn(), this);
    }

    private void trySubmitPendingTracking(){
        // Last stage: the syncing flag is set and tracking data is handed to the tracking
        // interactor; onSubmitSuccess and onSubmitError both end the run.
        onSyncStart();
        mTrackingInteractor.submitTrackingData();
    }

    private void onSyncDone(){
        Timber.d("onSyncDone()");
        SyncOfflineHelper.log("onSyncDone()");

        // Clearing the shared flag lets SyncOfflineHelper start a later run; the service then
        // stops itself and removes its notification.
        GeneralPrefManager.getDefault(this).getBoolean("key_is_syncing").put(false).commit();
        stopSelf();
        mNotificationManager.cancel(SYNC_NOTIFICATION_ID);
    }

    private void onSyncStart(){
        Timber.d("onSyncStart()");
        // Called before every upload, so the flag is set again many times in one run; only
        // onSyncDone clears it.
        GeneralPrefManager.getDefault(this).getBoolean("key_is_syncing").put(true).commit();
    }

    @Override
    public void onCreateEventSuccess(Event event) {
        Timber.d("onCreateEventSuccess()");

        // The oldest pending event is taken to be the one just uploaded, so it is fetched again,
        // marked not pending and saved before syncEvent picks the next. If the queue is already
        // empty the run moves on to unidentified events.
        PendingEvent pendingEvent = PendingEvent.getOlder();

        if(pendingEvent == null){
            syncUnidentifiedEvent();
            return;
        }

        pendingEvent.setPending(false);
        pendingEvent.save();

        syncEvent();
    }

    @Override
    public void onCreateEventError() {
        // A failed record is saved again, which queues it behind the others, and the run moves on
        // to the next stage, so a record the server keeps rejecting does not block the queue.
        Timber.d("onCreateEventError()");
        PendingEvent pendingEvent = PendingEvent.getOlder();
        if (pendingEvent != null) pendingEvent.save();
        syncUnidentifiedEvent();
    }

    @Override
    public void onCreateUnidentifiedEventSuccess(UnidentifiedEvent event) {
        Timber.d("onCreateUnidentifiedEventSuccess()");

        // Same pattern as events: clear the oldest row, then continue the stage, or go to
        // transactions when none is left.
        PendingUnidentifiedEvent pendingUnidentifiedEvent = PendingUnidentifiedEvent.getOlder();

        if(pendingUnidentifiedEvent == null){
            syncTransaction();
            return;
        }

        pendingUnidentifiedEvent.setPending(false);
        pendingUnidentifiedEvent.save();

        syncUnidentifiedEvent();
    }

    @Override
    public void onCreateUnidentifiedEventError() {
        Timber.d("onCreateUnidentifiedEventError()");
        // Follows the same re-queue and move-on rule as onCreateEventError.
        PendingUnidentifiedEvent pendingUnidentifiedEvent = PendingUnidentifiedEvent.getOlder();
        if (pendingUnidentifiedEvent != null) pendingUnidentifiedEvent.save();
        syncTransaction();
    }

    @Override
    public void onCreatePatchSuccess(NewTransaction transaction, String msg) {
        Timber.d("onCreatePatchSuccess()");

        // The transaction argument is not used; the row cleared is whatever getOlder returns.
        PendingTransaction pendingTransaction = PendingTransaction.getOlder();

        if(pendingTransaction == null){
            syncFuel();
            return;
        }

        pendingTransaction.setPending(false);
        pendingTransaction.save();

        syncTransaction();
    }

    @Override
    public void onCreatePatchError(NewTransaction transaction, String error) {
        Timber.d("onCreatePatchError()");
        PendingTransaction pendingTransaction = PendingTransaction.getOlder();
        if (pendingTransaction != null) pendingTransaction.save();
        syncFuel();
    }

    @Override
    public void onUploadSuccess(Fuel fuel) {
        Timber.d("onUploadSuccess() Fuel");

        // Clears the oldest pending fuel, or moves to archives when none is left.
        PendingFuel pendingFuel = PendingFuel.getOlder();

        if(pendingFuel == null) {
            syncArchiveFuel();
            return;
        }

        pendingFuel.setPending(false);
        pendingFuel.save();

        syncFuel();
    }

    @Override
    public void onUploadError() {
        Timber.d("onUploadError() Fuel");
        PendingFuel pendingFuel = PendingFuel.getOlder();
        if (pendingFuel != null) pendingFuel.save();
        syncArchiveFuel();
    }

    @Override
    public void onArchiveSuccess(Fuel fuel) {
        Timber.d("onArchiveSuccess() Fuel");

        // Clears the oldest pending archive, or moves to report orders when none is left.
        PendingArchiveFuel pendingFuel = PendingArchiveFuel.getOlder();

        if(pendingFuel == null){
            syncReportOrder();
            return;
        }

        pendingFuel.setPending(false);
        pendingFuel.save();

        syncArchiveFuel();
    }

    @Override
    public void onArchiveError() {
        Timber.d("onArchiveError() Fuel");
        PendingArchiveFuel pendingFuel = PendingArchiveFuel.getOlder();
        if (pendingFuel != null) pendingFuel.save();
        syncReportOrder();
    }

    @Override
    public void onReportOrderSuccess() {
        Timber.d("onReportOrderSuccess() Sync");
        ReportOrder order = ReportOrder.fetchOlderPendingReportOrder();

        // With no order left the run ends here, so tracking data is submitted only when
        // syncReportOrder finds the queue empty.
        if(order == null){
            onSyncDone();
            return;
        }

        // Report orders are deleted rather than flagged, and the next one is sent after 500 ms
        // through mHandler instead of directly.
        SugarRecord.delete(order);

        mHandler.postDelayed(() -> syncReportOrder(), 500);
    }

    @Override
    public void onReportOrderError(String s) {
        Timber.d("onReportOrderError() Sync - " + s);
        ReportOrder order = ReportOrder.fetchOlderPendingReportOrder();


        if(order == null){
            onSyncDone();
            return;
        }

        // A rejected order is deleted just as on success, so it is not retried; the error text is
        // only logged.
        SugarRecord.delete(order);

        mHandler.postDelayed(() -> syncReportOrder(), 500);
    }

    @Override
    public void onReportOrderErrorConnection() {
        // A connection failure ends the run and leaves the order stored for a later run.
        onSyncDone();
    }

    @Override
    public void onSubmitSuccess() {
        // Tracking data is the last stage, so either outcome ends the run.
        onSyncDone();
    }

    @Override
    public void onSubmitError() {
        onSyncDone();
    }

    @Override
    public void onTokenExpired() {
        // A token problem ends the run, leaving the remaining records pending.
        onSyncDone();
    }

    @Override
    public void onTokenInvalid() {
        onSyncDone();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //region Not Used



    @Override
    public void onFetchEventSuccess(List<Event> events) {
    }

    /**
     * Like the rest of this region, an empty body: the implemented interfaces require these
     * callbacks, but no sync step continues from them.
     */
    @Override
    public void onFetchEventError() {
    }

    @Override
    public void onAssumeOrRejectError(RequestConfirmedOrRejected requestConfirmationRejection, String error) {
    }

    @Override
    public void onAssumeOrRejectSuccess(RequestConfirmedOrRejected requestConfirmationRejection, String msg) {
    }

    @Override
    public void onCreateCertificationSuccess(Certification certification, String msg) {
    }

    @Override
    public void onCreateCertificationError(String error) {
    }

    @Override
    public void onFetchCertificationSuccess(List<Certification> certifications) {
    }

    @Override
    public void onFetchCertificationError(String error) {
    }

    @Override
    public void onFetchPatchTransactionSuccess(List<PatchTransaction> patchTransactions, String userToken) {
    }

    @Override
    public void onFetchPatchTransactionError(String error) {
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> eldRecordPatches) {
    }

    @Override
    public void onFetchPatchEldRecordError() {
    }

    @Override
    public void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> unidentifiedEvents) {
    }

    @Override
    public void onFetchUnidentifiedEventError(String error) {
    }

    @Override
    public void onDownloadSuccess(String usertkn) {
    }

    @Override
    public void onDownloadError() {
    }

    @Override
    public void onConnectionError() {
    }

    @Override
    public void onDongleNewEvent(EventWithAIMessage ai) {
    }

    //endregion

}
