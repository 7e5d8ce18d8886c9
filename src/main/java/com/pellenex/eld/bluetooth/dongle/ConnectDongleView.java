/*
 * Callbacks through which the presenter shows connection progress and the outcomes of scanning,
 * pairing and PIN and VIN checks; showProgress and hideProgress come from CreateUserTokenView.
 */
package com.pellenex.eld.bluetooth.dongle;

import com.pellenex.eld.authentication.auth.CreateUserTokenView;

public interface ConnectDongleView extends CreateUserTokenView {
    void invalidProtocol();

    void deviceNotFound();

    void deviceYetConnected();

    void onDongleConnectError(String error);

    void onDongleConnectSuccess(String vin);

    void connectWithoutInvite();

    void unknownPin();

    void invalidPin();

    void errorPin();

    void emptyVin();

    void invalidVin();

    void showToast(String message);

    void bluetoothDisable();
}
