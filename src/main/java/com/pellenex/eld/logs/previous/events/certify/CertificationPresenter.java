/*
 * Adds three calls to the event presenter contract: one logs a certification event for a date, and
 * two start and stop hooks bracket listener registration.
 */
package com.pellenex.eld.logs.previous.events.certify;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.user.User;

public interface CertificationPresenter extends EventPresenter {

    void createEventForCertification(User user, int eventCode, GpsData gpsData, String date);

    void startActivity();

    void stopActivity();
}
