/*
 * Result callbacks an interactor uses to report a dongle connection outcome.
 */
package com.pellenex.eld.authentication.dongle.device;

public interface OnDongleListener {
    void invalidDongle();
    void onDongleConnectSuccess();
    void onDongleConnectError(String errorMessage);
}
