/*
 * Contract for the layer that sends event, unidentified-event, patch, certification and
 * assume-or-reject requests, each carrying an auth token. Each method reports its outcome to the
 * OnEventListener passed in. EventPresenterImpl implements that listener and passes itself, so
 * results come back through its callback methods. The presenter reposts every result to the UI
 * thread itself.
 */
package com.pellenex.eld.events;

import android.content.Context;

import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

public interface EventInteractor {
    /**
     * Create and submit pairs exist for events, unidentified events and patches;
     * EventPresenterImpl calls only the create variants.
     */
    void createEvent(Context ctxt, Event event, String token, OnEventListener listener);

    void submitEvent(Context ctxt, Event event, String token, OnEventListener listener);

    void createUnidentifiedEvent(Context ctxt, UnidentifiedEvent event, String token, OnEventListener listener);

    void submitUnidentifiedEvent(Context ctxt, UnidentifiedEvent event, String token, OnEventListener listener);

    void createPatch(Context ctxt, NewTransaction newTransaction, String token, String driverId, OnEventListener listener);

    void submitPatch(Context ctxt, NewTransaction newTransaction, String token, String driverId, OnEventListener listener);

    void fetchEvent(Context ctxt, String token, String driverId, OnEventListener listener);

    void fetchUnidentifiedEvent(Context ctxt, String token, String[] driverIds, OnEventListener listener);

    /**
     * driverIds and eventTypes may be passed as null; updatePatchEldRecords in EventPresenterImpl
     * passes null for both.
     */
    void fetchPatchEldRecord(Context ctxt, String token, Long driverId, String[] driverIds, String[] eventTypes, OnEventListener listener);

    /**
     * Takes no Context, unlike the other fetch methods; assumeOrReject likewise.
     */
    void fetchPatchTransaction(String token, long driverId, String pstNow, OnEventListener listener);

    void fetchCertification(Context ctxt, String token, long driverId, OnEventListener listener);

    void createCertification(Context ctxt, CertifyRequest certifyRequest, String token, String driverId, OnEventListener listener);

    void assumeOrReject(String token, RequestConfirmedOrRejected requestConfirmedOrRejected, String driverId, OnEventListener listener);

}
