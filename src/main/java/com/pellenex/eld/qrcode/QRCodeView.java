package com.pellenex.eld.qrcode;

import com.pellenex.eld.base.BaseView;

/**
 * View side of QR pairing, receiving dongle results and the BaseView progress callbacks.
 */
public interface QRCodeView extends BaseView {
    /**
     * Device key required
     */
    void invalidDongle();

    /**
     * Device key was set successfully
     */
    void onDongleConnectSuccess();

    /**
     * Device key was not set successfully
     */
    void onDongleConnectError(String message);
}
