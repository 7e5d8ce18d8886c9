/*
 * Entry point a screen calls to start a dongle connection by MAC and PIN.
 */
package com.pellenex.eld.authentication.dongle.device;

public interface DonglePresenter {
    void connectDongle(String mac, String pin);

}
