package com.pellenex.eld.qrcode;

import android.content.Context;

/**
 * Connects a dongle and reports the result through the listener.
 */
public interface QRCodeInteractor {
    /**
     * Used to connect an EZView dongle
     *
     * @param context View context
     * @param deviceId Stone ridge device id
     * @param deviceKey Stone ridge device key
     * @param listener Used to return dongle connect result
     */
    void connectDongle(Context context, String deviceId, String deviceKey, OnQRCodeListener listener);
}
