/*
 * Operations a screen can start on events, unidentified events, patches and certifications, each
 * given the token to send. EventPresenterImpl implements them by showing progress on its BaseView
 * and handing the request to an EventInteractor.
 */
package com.pellenex.eld.events;

import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

public interface EventPresenter {

    void createEvent(String token, Event event);

    void createUnidentifiedEvent(String token, UnidentifiedEvent event);

    void createPatch(NewTransaction newTransaction, String token, String driverId);

    /**
     * driverId is a String here but a long in fetchPatchTransaction and fetchCertification,
     * matching the interactor's signatures.
     */
    void fetchEvent(String token, String driverId);

    void fetchUnidentifiedEvent(String token, String[] driverIds);

    void fetchPatchEldRecord(String token, Long driverId, String[] driverIds, String[] eventTypes);

    void fetchPatchTransaction(String token, long driverId, String pstNow);

    void createCertification(String token, CertifyRequest certifyRequest, String driverId);

    void fetchCertification(String token, long driverId);

    void assumeOrReject(String token, RequestConfirmedOrRejected requestConfirmedOrRejected, String driverId);
}
