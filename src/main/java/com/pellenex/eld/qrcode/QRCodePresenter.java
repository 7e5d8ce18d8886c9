package com.pellenex.eld.qrcode;

/**
 * Entry point the view uses to start pairing a dongle.
 */
public interface QRCodePresenter {
    /**
     * Used to connect an EZView dongle
     *
     * @param deviceId Stone ridge device id
     * @param deviceKey Stone ridge device key
     */
    void connectDongle(String deviceId, String deviceKey);
}
