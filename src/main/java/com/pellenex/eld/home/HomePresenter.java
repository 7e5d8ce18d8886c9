/*
 * Contract for the home screen presenter on top of EventPresenter: start and stop calls, automatic
 * and driver-chosen duty status changes with GPS data and notes, and registering a logout for a
 * given user and imei string.
 */
package com.pellenex.eld.home;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.events.EventPresenter;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.User;

public interface HomePresenter extends EventPresenter {

    void startActivity();

    void stopActivity();

    void automaticChangeDutyStatus(User userDriver, DutyStatus nextDutyStatus, GpsData gpsData);

    void driverChangeDutyStatus(User userDriver, DutyStatus nextDutyStatus, GpsData gpsData, String bolDialogNotes, String disconnectNotes, String disconnectType);

    void registerOldLogout(User logoutUser, String imei);

}
