/*
 * Returns the platform's ANDROID_ID secure setting as this device's token string.
 */
package com.pellenex.eld.util;

import android.content.Context;
import android.provider.Settings;

public class Device {

    public static String getDeviceToken(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
