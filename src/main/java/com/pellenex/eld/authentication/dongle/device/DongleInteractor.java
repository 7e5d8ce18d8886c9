/*
 * Contract for a dongle connection by MAC and PIN, reported through OnDongleListener.
 */
package com.pellenex.eld.authentication.dongle.device;

import android.content.Context;

public interface DongleInteractor {
    void connectDongle(Context context, String mac, String pin, OnDongleListener listener);
}
