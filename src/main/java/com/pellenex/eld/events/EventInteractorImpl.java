/*
 * Sends driver log events, unidentified events, patch transactions and certifications to a remote
 * events API through Retrofit calls. It also fetches events, unidentified events, patches, patch
 * transactions and certifications back, and saves all of these except patch transactions locally
 * with SugarRecord. The submit methods trim location descriptions to 60 characters, enqueue an
 * asynchronous call and report through OnEventListener callbacks; failed submissions are appended
 * to a per-day log file, and some are also sent to Answers. createEvent, createUnidentifiedEvent
 * and createPatch instead store a pending record, report success at once and ask SyncOfflineHelper
 * to sync later. Incremental fetches keep a date-version string per driver or vehicle in
 * GeneralPrefManager, and the two multi-step fetches collect results across recursive calls in
 * instance fields that each top-level call resets.
 */
package com.pellenex.eld.events;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.offline.SyncOfflineHelper;
import com.pellenex.eld.util.Connectivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.EventsAPI;
import com.pellenex.eld.webservice.events.ResponseFindEvents;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.certificate.ResponseListCertification;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.certificate.create.NewCertification;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.patch.transaction.ResponseListPatch;
import com.pellenex.eld.webservice.events.patch.transaction.ResponseListTransaction;
import com.pellenex.eld.webservice.events.unidentified.ResponseListUnidentifiedEvent;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.offline.PendingCertitication;
import com.pellenex.eld.webservice.offline.PendingEvent;
import com.pellenex.eld.webservice.offline.PendingTransaction;
import com.pellenex.eld.webservice.offline.PendingUnidentifiedEvent;
import com.pellenex.eld.webservice.user.User;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class EventInteractorImpl extends BaseInteractorImpl implements EventInteractor {

    public static final String TAG = "EventInteractorImpl";
    /**
     * Built once per instance through the base class's createAPI, and every request in this class
     * goes through it, so they all share the same client settings, including the connect timeout
     * below.
     */
    EventsAPI api =  createAPI("https://api.trucklog.example", EventsAPI.class);
    /**
     * Collects the patches saved by fetchPatchEldRecord across its recursive steps. The public
     * entry point replaces it with a new list, so patches from an earlier fetch are not reported
     * again.
     */
    List<Patch> mListPatch;
    /**
     * Collects the unidentified events from every vehicle in one fetchUnidentifiedEvent run. It is
     * replaced by a new list at the start of each run and handed to the listener when the last
     * vehicle is done.
     */
    List<UnidentifiedEvent> listUnidentifiedEvent;

    /**
     * Replaces the base class's connect timeout with 5_000 for the client this interactor builds.
     */
    @Override
    protected int getConnectTimeout() {
        return 5_000;
    }

    @Override
    public void submitEvent(final Context context, final Event event, String installTokenEvent, final OnEventListener listener) {
        // The file name starts with the current day in yyyyMMdd form, so every failure logged on
        // one calendar day goes to the same file. The timestamp is taken when the submit starts,
        // not when the reply arrives, so logged lines carry the request time.
        final String fileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_eld_event_logs";
        final String timeStamp = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("===> Create Event: " + new Gson().toJson(event));
        // The token sent with the request is read from the stored preference and is empty if none
        // has been saved.
        String installToken = GeneralPrefManager.getDefault(context).getString("key_install_token").getOr("");
        // Descriptions longer than 60 characters are cut to their first 60; for example, a
        // 75-character description keeps characters 0 to 59. Null or shorter values are left
        // alone.
        if (event.getInfo().getAutomaticLocationDescription() != null)
            if (event.getInfo().getAutomaticLocationDescription().length() > 60) {
                event.getInfo().setAutomaticLocationDescription(event.getInfo().getAutomaticLocationDescription().substring(0, 60));
            }
        // clearEventInfo runs on the outgoing object before the request is built. On success, the
        // server's copy gets setEventInfo(getInfo()) before it is saved.
        event.clearEventInfo();
        api.createIdentifiedEvent(getStringAuth(), installToken, event).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // Any 2xx reply counts as success. Every other status goes to the error branch,
                // including 403 and 503, which this method does not treat as offline.
                if (response.isSuccessful() || response.code() == 200) {
                    // This shadows the submitted event, so the server's returned copy is the one
                    // saved and passed to the listener, not the object the caller sent.
                    final Event event = response.body();
                    event.setEventInfo(event.getInfo());
                    // The event is saved locally before the listener is told, so a listener that
                    // reads the local store already finds it there.
                    event.save();
                    Timber.d("===> On Create Event Success: " + new Gson().toJson(event).toString());
                    listener.onCreateEventSuccess(event);
                } else {
                    // The debug line reads the "errorCode" header, while the file message below
                    // reads "error". Both also include "errorDetail" and the submitted event as
                    // JSON.
                    Timber.d("===> On Create Event Error: " + response.headers().get("errorCode") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(event));
                    String errorMessage = timeStamp + "===> On Create Event Error: " + response.headers().get("error") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(event);
                    // The file entry also includes the result of
                    // Connectivity.isConnectedFast(context), evaluated when the reply arrives.
                    LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                    // The whole error text, timestamp and JSON included, becomes the name of the
                    // Answers custom event.
                    CustomEvent customEvent = new CustomEvent(errorMessage);
                    Answers.getInstance().logCustom(customEvent);
                    listener.onCreateEventError();
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                // Transport failures and exceptions end here. The file entry holds only the
                // timestamp, the event JSON and the network type, not t.getMessage(), and nothing
                // is sent to Answers.
                Timber.d("===> On Create Event Error: " + t.getMessage() + ":" + new Gson().toJson(event).toString());
                String errorMessage = timeStamp + "===> On Create Event Error: " + new Gson().toJson(event).toString();
                LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                listener.onCreateEventError();
            }
        });
    }

    @Override
    public void createEvent(Context context, final Event event, String installToken, OnEventListener listener) {
        // Applies the same setEventInfo(getInfo()) step that submitEvent applies to the server's
        // reply, before the pending copy is made.
        event.setEventInfo(event.getInfo());
        PendingEvent pendingEvent = new PendingEvent(event);
        // The pending record is saved before success is reported and before the sync request, so
        // the sync it triggers can already find the record. Success here means "queued", not
        // "sent".
        pendingEvent.save();
        listener.onCreateEventSuccess(event);
        SyncOfflineHelper.requestSync(context);
    }

    @Override
    public void submitUnidentifiedEvent(Context context, final UnidentifiedEvent event, String installToken, final OnEventListener listener) {
        // The log file is shared per day, as in submitEvent, but under its own name for
        // unidentified events.
        final String fileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_eld_unidentified_event_logs";
        final String timeStamp = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        // Cuts the location description to its first 60 characters when it is longer; null stays
        // null.
        if (event.getInfo().getAutomaticLocationDescription() != null)
            if (event.getInfo().getAutomaticLocationDescription().length() > 60) {
                event.getInfo().setAutomaticLocationDescription(event.getInfo().getAutomaticLocationDescription().substring(0, 60));
            }
        Timber.d("===> Create Unidentified Event: " + new Gson().toJson(event).toString());
        if (event.getInfo().getAutomaticLocationDescription() != null)
            if (event.getInfo().getAutomaticLocationDescription().length() > 60) {
                event.getInfo().setAutomaticLocationDescription(event.getInfo().getAutomaticLocationDescription().substring(0, 60));
            }
        // Uses the installToken parameter directly, whereas submitEvent and submitPatch read the
        // token from preferences.
        api.createUnidentifiedEvent(getStringAuth(), installToken, event).enqueue(new Callback<UnidentifiedEvent>() {
            @Override
            public void onResponse(Call<UnidentifiedEvent> call, Response<UnidentifiedEvent> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    // The returned copy shadows the submitted event. It is given
                    // setEventInfo(getInfo()) and saved before the listener is called.
                    final UnidentifiedEvent event = response.body();
                    event.setEventInfo(event.getInfo());
                    Timber.d("===> On Create Unidentified Event Success: " + new Gson().toJson(event).toString());
                    SugarRecord.save(event);
                    listener.onCreateUnidentifiedEventSuccess(event);
                } else {
                    // Error replies are written to the debug log and the day's file but, unlike
                    // submitEvent and submitPatch, are not sent to Answers.
                    Timber.d("===> On Create Unidentified Event Error: " + response.headers().get("errorCode") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(event).toString());
                    String errorMessage = timeStamp + "===> On Create Unidentified Event Error: " + response.headers().get("error") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(event).toString();
                    LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                    listener.onCreateUnidentifiedEventError();
                }
            }

            @Override
            public void onFailure(Call<UnidentifiedEvent> call, Throwable t) {
                Timber.d("===> On Create Event Error: " + t.getMessage() + ":" + new Gson().toJson(event).toString());
                // The file entry for a failure includes t.getMessage(), the event JSON and the
                // network type, separated by newlines.
                String errorMessage = timeStamp + "===> On Create Unidentified Event Error: " + t.getMessage() + "\n" + new Gson().toJson(event).toString() + "\n / Network Type: " + Connectivity.isConnectedFast(context);
                LogUtils.appendLog("eld", fileName, errorMessage);
                listener.onCreateUnidentifiedEventError();
            }
        });
    }

    @Override
    public void createUnidentifiedEvent(Context context, UnidentifiedEvent event, String installToken, OnEventListener listener) {
        // Unlike createEvent and createPatch, this method requests the sync before it saves the
        // pending record. The listener is still told of success without any network call.
        PendingUnidentifiedEvent pendingUnidentifiedEvent = new PendingUnidentifiedEvent(event);
        SyncOfflineHelper.requestSync(context);
        pendingUnidentifiedEvent.save();
        listener.onCreateUnidentifiedEventSuccess(event);
    }

    @Override
    public void submitPatch(final Context context, final NewTransaction patch, String installTokenEvent, final String date, final OnEventListener listener) {
        final String fileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_eld_patch_logs";
        final String timeStamp = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("===> Create Patch: " + new Gson().toJson(patch).toString());
        // Each patch item's location description is cut to its first 60 characters when it is
        // longer; null descriptions are skipped.
        for (PatchItem item : patch.getItems()) {
            if (item.getAutomaticLocationDescription() != null)
                if (item.getAutomaticLocationDescription().length() > 60) {
                    item.setAutomaticLocationDescription(item.getAutomaticLocationDescription().substring(0, 60));
                }
        }
        String installToken = GeneralPrefManager.getDefault(context).getString("key_install_token").getOr("");
        // The reply is typed as Event, but its body is never read. Success and error both report
        // the submitted patch and the caller's date back, so the caller can match the callback to
        // its request.
        api.patchEventCreation(getStringAuth(), installToken, patch).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    Timber.d("===> On Create Patch Success: " + new Gson().toJson(patch).toString());
                    listener.onCreatePatchSuccess(patch, date);
                } else {
                    // As in submitEvent, the debug line reads the "errorCode" header and the file
                    // message reads "error". The file message is also sent to Answers as a custom
                    // event name.
                    Timber.d("===> On Create Patch Error: " + response.headers().get("errorCode") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(patch).toString());
                    String errorMessage = timeStamp + "===> On Create Patch Transaction Error: " + response.headers().get("error") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(patch).toString();
                    LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                    CustomEvent customEvent = new CustomEvent(errorMessage);
                    Answers.getInstance().logCustom(customEvent);
                    listener.onCreatePatchError(patch, date);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                Timber.d("===> On Create Patch Error: " + t.getMessage() + ":" + new Gson().toJson(patch).toString());
                // The failure entry in the file holds the timestamp, patch JSON and network type,
                // without the throwable's message.
                String errorMessage = timeStamp + "===> On Create Patch Transaction Error: " + new Gson().toJson(patch).toString();
                LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                listener.onCreatePatchError(patch, date);
            }
        });
    }

    @Override
    public void createPatch(Context context, NewTransaction patch, String installToken, String date, OnEventListener listener) {
        // The transaction is queued locally and success is reported with the caller's patch and
        // date before the sync is requested, so the listener runs even when the device is offline.
        PendingTransaction pendingTransaction = new PendingTransaction(patch);
        pendingTransaction.save();
        listener.onCreatePatchSuccess(patch, date);
        SyncOfflineHelper.requestSync(context);
    }

    /**
     * Saves one local Certification for each NewCertification in the request. It then stores a
     * PendingCertitication built from listInsertCerts and the request's inactivate list, and
     * reports success with a null certification, as the online path does.
     */
    private void createOfflineCertification(CertifyRequest request, String date, OnEventListener listener) {
        List<NewCertification> listSumbmitedCerts = request.getInsertCertificates();
        List<Certification> listInsertCerts = new ArrayList<>();
        for (int i = 0; i < listSumbmitedCerts.size(); ++i) {
            NewCertification cert = listSumbmitedCerts.get(i);
            Certification certification = new Certification(cert);
            certification.save();
        }
        List<Certification> listInactivateCerts = request.getInactivateCertificates();
        PendingCertitication pendingCertitication = new PendingCertitication(listInsertCerts, listInactivateCerts);
        pendingCertitication.save();
        listener.onCreateCertificationSuccess(null, date);
    }

    @Override
    public void createCertification(final Context context, CertifyRequest request, String installToken, final String date, final OnEventListener listener) {
        final String fileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_eld_certification_logs";
        final String timeStamp = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("===> Create Certification: " + new Gson().toJson(request).toString());
        api.createCertification(getStringAuth(), installToken, request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // 403 and 503 are checked before the success test and handled as offline mode. The
                // method returns early, so neither the success nor the error callback runs.
                if (response.code() == 403 || response.code() == 503) {
                    // off line mode
                    listener.onConnectionError();
                    return;
                }
                if (response.isSuccessful() || response.code() == 200) {
                    Timber.d("===> On Create Certification Success: " + new Gson().toJson(request).toString());
                    // The reply has no body (Void), so the listener gets null plus the caller's
                    // date.
                    listener.onCreateCertificationSuccess(null, date);
                } else {
                    Timber.d("===> On Create Certification Error: " + response.headers().get("errorCode") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(request).toString());
                    String errorMessage = timeStamp + "===> On Create Certification Error: " + response.headers().get("error") + " - " + response.headers().get("errorDetail") + " / " + new Gson().toJson(request).toString();
                    LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                    CustomEvent customEvent = new CustomEvent(errorMessage);
                    Answers.getInstance().logCustom(customEvent);
                    listener.onCreateCertificationError(date);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.d("===> On Create Certification Error: " + t.getMessage() + ":" + new Gson().toJson(request).toString());
                // ConnectException and UnknownHostException are both subclasses of IOException, so
                // the IOException test alone decides this branch. Any I/O failure counts as a
                // connection error and is not written to the log file.
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                } else {
                    Timber.d("===> On Certification Error: " + t.getMessage() + ":" + new Gson().toJson(request).toString());
                    // Non-I/O throwables report an error for the date first and are then appended
                    // to the day's certification log.
                    listener.onCreateCertificationError(date);
                    String errorMessage = timeStamp + "===> On Create Certification Error: " + new Gson().toJson(request).toString();
                    LogUtils.appendLog("eld", fileName, errorMessage + " / Network Type: " + Connectivity.isConnectedFast(context));
                }
            }
        });
    }

    @Override
    public void fetchEvent(Context context, String installToken, final String driverId, final OnEventListener listener) {
        GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        // The stored version is kept per driver; for driver id "42" the key is
        // "key_date_ver_events_42". A missing or empty value becomes null, so the first fetch for
        // a driver sends no version.
        String dateVersion = pref.getString("key_date_ver_events_" + driverId).getOr("");
        if (dateVersion.isEmpty())
            dateVersion = null;
        Timber.d("fetchEvent()");
        api.findEvents(getStringAuth(), installToken, driverId, dateVersion).enqueue(new Callback<ResponseFindEvents>() {
            @Override
            public void onResponse(Call<ResponseFindEvents> call, Response<ResponseFindEvents> response) {
                Timber.d("List Event Success: " + response.isSuccessful());
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVer = response.body().getDateVersion();
                    // The version returned by the server is stored before the events are saved.
                    // The next fetchEvent for this driver sends it.
                    pref.getString("key_date_ver_events_" + driverId).put(dateVer).commit();
                    List<Event> listEvents = response.body().getEvents();
                    // Each fetched event gets the same setEventInfo(getInfo()) step used elsewhere
                    // before the list is saved.
                    for (Event event : listEvents) {
                        event.setEventInfo(event.getInfo());
                    }
                    // saveInTx writes the whole list in one transaction rather than one save per
                    // event.
                    SugarRecord.saveInTx(listEvents);
                    Timber.d("List Event Size: " + listEvents.size());
                    listener.onFetchEventSuccess(listEvents);
                } else {
                    // The error callback always runs first. On 403 or 503 the listener also gets
                    // onConnectionError, so it can receive both.
                    listener.onFetchEventError();
                    if (response.code() == 403 || response.code() == 503) {
                        // off line mode
                        listener.onConnectionError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseFindEvents> call, Throwable t) {
                t.printStackTrace();
                // Every failure reports a fetch error. Only I/O failures, which include connect
                // and unknown-host errors, add onConnectionError.
                listener.onFetchEventError();
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }

    @Override
    public void fetchUnidentifiedEvent(Context context, String installToken, String[] vehicleIds, final OnEventListener listener) {
        Timber.d("fetchUnidentifiedEvent()");
        listUnidentifiedEvent = new ArrayList<>();
        fetchUnidentifiedEvent(context, installToken, vehicleIds, listener, 0);
    }

    /**
     * Requests one vehicle at a time; the next request starts only from inside the previous
     * callback. vehicleIds must not be null. An empty array reports success at once with an empty
     * list, and the index past the last vehicle ends the run.
     */
    private void fetchUnidentifiedEvent(final Context context, String installToken, final String[] vehicleIds, final OnEventListener listener, final int checkedIndex) {
        if (checkedIndex >= vehicleIds.length) {
            listener.onFetchUnidentifiedEventSuccess(listUnidentifiedEvent);
            return;
        }
        // The date sent is worked out by the base class's getDateRequest from this vehicle's
        // stored-version key and -7, the same offset the patch fetch uses for its recent-days
        // default.
        String dateRequest = getDateRequest("key_date_ver_unidentified_events_" + vehicleIds[checkedIndex], -7, context);
        api.fetchUnidentifiedEvents(getStringAuth(), installToken, vehicleIds[checkedIndex], dateRequest).enqueue(new Callback<ResponseListUnidentifiedEvent>() {
            @Override
            public void onResponse(Call<ResponseListUnidentifiedEvent> call, Response<ResponseListUnidentifiedEvent> response) {
                // A 403 or 503 stops the whole run with only onConnectionError. Events already
                // gathered from earlier vehicles stay in the field and are not delivered.
                if (response.code() == 403 || response.code() == 503) {
                    // off line mode
                    listener.onConnectionError();
                    return;
                }
                if (response.isSuccessful() || response.code() == 200) {
                    final ResponseListUnidentifiedEvent listResponse = response.body();
                    List<UnidentifiedEvent> listEvents = listResponse.getList();
                    for (UnidentifiedEvent event : listEvents) {
                        event.setEventInfo(event.getInfo());
                    }
                    SugarRecord.saveInTx(listEvents);
                    GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
                    String dateVersion = listResponse.getDateVersion();
                    // The new version is stored under this vehicle's key only after its events are
                    // saved, then the events are added to the run's list.
                    pref.getString("key_date_ver_unidentified_events_" + vehicleIds[checkedIndex]).put(dateVersion).commit();
                    listUnidentifiedEvent.addAll(listEvents);
                    fetchUnidentifiedEvent(context, installToken, vehicleIds, listener, checkedIndex + 1);
                } else {
                    // Other error statuses skip just this vehicle. With three vehicles where the
                    // second returns 500, the events of the first and third are still delivered.
                    fetchUnidentifiedEvent(context, installToken, vehicleIds, listener, checkedIndex + 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseListUnidentifiedEvent> call, Throwable t) {
                // An I/O failure ends the run with onConnectionError and no success callback. Any
                // other throwable skips this vehicle and moves on.
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                    return;
                } else {
                    fetchUnidentifiedEvent(context, installToken, vehicleIds, listener, checkedIndex + 1);
                }
            }
        });
    }

    @Override
    public void fetchPatchEldRecord(Context context, String installToken, Long driverId, String vehicleIds[], String eventTypes[], OnEventListener listener) {
        Timber.d("fetchPatchEldRecord()");
        mListPatch = new ArrayList<>();
        fetchPatchEldRecord(context, installToken, driverId, vehicleIds, eventTypes, listener, 0);
    }

    /**
     * Only a call with checkedIndex 0 or less, while a primary user exists, sends a request. Every
     * continuation passes 1 and so falls to the final else, which reports mListPatch. If there is
     * no primary user, success is reported at once with whatever mListPatch holds.
     */
    public void fetchPatchEldRecord(final Context context, final String installToken, final Long driverId, final String[] vehicleIds, final String[] eventTypes, final OnEventListener listener, final int checkedIndex) {
        if (checkedIndex <= 0 && User.getPrimaryUser() != null) {
            // Fetches that pass eventTypes keep their version under a separate key. For driver 42
            // they use "key_date_patch_eld_record_unident_42" instead of
            // "key_date_patch_eld_record_42".
            String prefKey = (eventTypes != null ? "key_date_patch_eld_record_unident_" : "key_date_patch_eld_record_") + driverId;
            String defaultDate = "";
            // Only fetches that pass eventTypes get a default date, from getDateRequest with -7. A
            // stored version, when present, takes its place on the next line.
            if (eventTypes != null) {
                // Get list 7 days recently
                defaultDate = getDateRequest(defaultDate, -7, context);
            }
            String dateRequest = GeneralPrefManager.getDefault(context).getString(prefKey).getOr(defaultDate);
            // An empty result becomes null, so the request carries no date.
            if (dateRequest.isEmpty())
                dateRequest = null;
            // Arrays are turned into comma lists. {"A", "B"} becomes "[A, B]", then "A, B" once
            // the brackets go, then "A,B" once the spaces go. Brackets and spaces inside an
            // element are removed too. A null array stays null.
            String eventTypeString = eventTypes != null ? Arrays.toString(eventTypes).replace("[", "").replace("]", "") : null;
            eventTypeString = eventTypeString != null ? eventTypeString.replace(" ", "") : null;
            String vehicleIdString = vehicleIds != null ? Arrays.toString(vehicleIds).replace("[", "").replace("]", "") : null;
            vehicleIdString = vehicleIdString != null ? vehicleIdString.replace(" ", "") : null;
            api.fetchPatchEldRecord(getStringAuth(), installToken, driverId, dateRequest, vehicleIdString, eventTypeString).enqueue(new Callback<ResponseListPatch>() {
                @Override
                public void onResponse(Call<ResponseListPatch> call, Response<ResponseListPatch> response) {
                    // 403 or 503 ends the fetch with only onConnectionError, so no success
                    // callback follows.
                    if (response.code() == 403 || response.code() == 503) {
                        // off line mode
                        listener.onConnectionError();
                        return;
                    }
                    if (response.isSuccessful() || response.code() == 200) {
                        ResponseListPatch patchResponse = response.body();
                        // The server's version is stored under the chosen key before any record is
                        // saved.
                        GeneralPrefManager.getDefault(context).getString(prefKey).put(patchResponse.getDateVersion()).commit();
                        List<Patch> pl = patchResponse.getPatchList();
                        // Related records are deduplicated with contains, that is, with equals.
                        // Drivers and co-drivers share one list, and prepareToSave runs on a
                        // vehicle only the first time it is met, while every patch gets its own
                        // prepareToSave.
                        List<Object> drivers = new ArrayList<>();
                        List<Object> vehicles = new ArrayList<>();
                        List<Object> accounts = new ArrayList<>();
                        for (Patch p : pl) {
                            if (p.getDriver() != null && !drivers.contains(p.getDriver())) {
                                drivers.add(p.getDriver());
                            }
                            if (p.getCoDriver() != null && !drivers.contains(p.getCoDriver())) {
                                drivers.add(p.getCoDriver());
                            }
                            if (p.getVehicle() != null && !vehicles.contains(p.getVehicle())) {
                                p.getVehicle().prepareToSave();
                                vehicles.add(p.getVehicle());
                            }
                            if (p.getAccount() != null && !accounts.contains(p.getAccount())) {
                                accounts.add(p.getAccount());
                            }
                            p.prepareToSave();
                        }
                        // Accounts, drivers and vehicles are written, each list in one
                        // transaction, before the patches that hold them.
                        SugarRecord.saveInTx(accounts);
                        SugarRecord.saveInTx(drivers);
                        SugarRecord.saveInTx(vehicles);
                        SugarRecord.saveInTx(pl);
                        mListPatch.addAll(pl);
                        // With index 1 the next call sends nothing and reports mListPatch as the
                        // result.
                        fetchPatchEldRecord(context, installToken, driverId, vehicleIds, eventTypes, listener, checkedIndex + 1);
                    } else {
                        fetchPatchEldRecord(context, installToken, driverId, vehicleIds, eventTypes, listener, checkedIndex + 1);
                    }
                }

                @Override
                public void onFailure(Call<ResponseListPatch> call, Throwable t) {
                    // On an I/O failure the listener first gets success with the patches collected
                    // so far, which is still empty at this first step, and then onConnectionError.
                    if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                        listener.onFetchPatchEldRecordSuccess(mListPatch);
                        listener.onConnectionError();
                        return;
                    } else {
                        // Other failures go on to the next step, which reports the collected list
                        // as success.
                        fetchPatchEldRecord(context, installToken, driverId, vehicleIds, eventTypes, listener, checkedIndex + 1);
                    }
                }
            });
        } else listener.onFetchPatchEldRecordSuccess(mListPatch);
    }

    @Override
    public void fetchPatchTransaction(String installToken, long driverId, final String action, final OnEventListener listener) {
        Timber.d("fetchPatchTransaction()");
        api.fetchPatchTransaction(getStringAuth(), installToken, driverId, action).enqueue(new Callback<ResponseListTransaction>() {
            @Override
            public void onResponse(Call<ResponseListTransaction> call, Response<ResponseListTransaction> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    ResponseListTransaction responseListTransaction = response.body();
                    listener.onFetchPatchTransactionSuccess(responseListTransaction.getPatchTransactionList(), action);
                } else {
                    // Errors pass an empty string as the message. A 403 or 503 reply adds
                    // onConnectionError after the error callback.
                    listener.onFetchPatchTransactionError("");
                    if (response.code() == 403 || response.code() == 503) {
                        // off line mode
                        listener.onConnectionError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseListTransaction> call, Throwable t) {
                listener.onFetchPatchTransactionError("");
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }

    @Override
    public void fetchCertification(Context context, String installToken, long driverId, final OnEventListener listener) {
        Timber.d("fetchCertification()");
        api.getListCertificates(getStringAuth(), installToken, driverId).enqueue(new Callback<ResponseListCertification>() {
            @Override
            public void onResponse(Call<ResponseListCertification> call, Response<ResponseListCertification> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    ResponseListCertification responseListCertification = response.body();
                    List<Certification> list = responseListCertification.getList();
                    List<Object> drivers = new ArrayList<>();
                    List<Object> vehicles = new ArrayList<>();
                    for (Certification certification : list) {
                        if (!drivers.contains(certification.getDriver())) drivers.add(certification.getDriver());
                        if (!vehicles.contains(certification.getVehicle())) {
                            certification.getVehicle().prepareToSave();
                            vehicles.add(certification.getVehicle());
                        }
                        certification.composeKey();
                    }
                    SugarRecord.saveInTx(drivers);
                    SugarRecord.saveInTx(vehicles);
                    SugarRecord.saveInTx(list);
                    listener.onFetchCertificationSuccess(list);
                } else {
                    // Error with an empty message first; on 403 or 503 the listener also gets
                    // onConnectionError.
                    listener.onFetchCertificationError("");
                    if (response.code() == 403 || response.code() == 503) {
                        // off line mode
                        listener.onConnectionError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseListCertification> call, Throwable t) {
                // Every failure reports the error. I/O failures, including connect and
                // unknown-host errors, also raise onConnectionError.
                listener.onFetchCertificationError("");
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }

    @Override
    public void assumeOrReject(String installToken, final RequestConfirmedOrRejected requestConfirmedOrRejected, final String date, final OnEventListener listener) {
        api.assumeOrReject(getStringAuth(), installToken, requestConfirmedOrRejected).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    listener.onAssumeOrRejectSuccess(requestConfirmedOrRejected, date);
                } else {
                    // The error callback runs for every unsuccessful status. 403 and 503 also
                    // raise onConnectionError afterwards.
                    listener.onAssumeOrRejectError(requestConfirmedOrRejected, date);
                    if (response.code() == 403 || response.code() == 503) {
                        // off line mode
                        listener.onConnectionError();
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The error callback runs for every failure. Only I/O failures follow it with
                // onConnectionError.
                listener.onAssumeOrRejectError(requestConfirmedOrRejected, date);
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                    return;
                }
            }
        });
    }
}
