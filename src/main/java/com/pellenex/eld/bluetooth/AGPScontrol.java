package com.pellenex.eld.bluetooth;

import android.content.Context;

/**
 * Assisted-GPS support for the dongle (event 31, AGPS request; file-transfer messages with
 * descriptor FD_AGPS). One instance, made by CommService.init.
 */
public class AGPScontrol {

    private static AGPScontrol instance;

    public AGPScontrol(Context context) {
        instance = this;
    }

    public static AGPScontrol getInstance() {
        return instance;
    }

    /**
     * Called when location access is granted. The app routes no AGPS request from the dongle and
     * holds no AGPS file, so there is nothing to set up yet.
     */
    public void initIfNeed() {
    }
}
