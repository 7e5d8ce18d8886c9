/*
 * Keeps one process-wide online flag, false at start, read and set through static accessors shared
 * by all callers.
 */
package com.pellenex.eld.webservice.status;

import com.google.gson.annotations.SerializedName;

public class ServerStatus {

    @SerializedName("isOnline")
    public static boolean isOnline = false;

    public static boolean isOnline() {
        return isOnline;
    }

    public static void setIsOnline(boolean pIsOnline) {
        isOnline = pIsOnline;
    }
}
