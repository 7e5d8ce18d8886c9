package com.pellenex.eld.qrcode;

/**
 * Outcomes of a dongle connect attempt, reported by the interactor.
 */
public interface OnQRCodeListener {

    /**
     * Device key required
     */
    void invalidDongle();

    /**
     * Device key setup was successful
     */
    void onDongleConnectSuccess();

    /**
     * Device key was not setup successfully
     */
    void onDongleConnectError(String message);
}
