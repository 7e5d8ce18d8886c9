/*
 * Supplies the QRCodeInteractor that QRCodePresenterImpl creates and calls, passing itself as the
 * OnQRCodeListener for the result.
 */
package com.pellenex.eld.qrcode;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;

public class QRCodeInteractorImpl extends BaseInteractorImpl implements QRCodeInteractor {
    public static final String TAG = "QRCodeInteractorImpl";

    @Override
    public void connectDongle(Context context, String deviceId, String deviceKey, OnQRCodeListener listener) {
    }
}
