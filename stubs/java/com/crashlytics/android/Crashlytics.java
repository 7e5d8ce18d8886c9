// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves: crash
// data and user keys go to the app's Timber log only; nothing is reported anywhere.
package com.crashlytics.android;

import timber.log.Timber;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Timber.e(throwable, "Crashlytics stand-in: exception");
    }

    public static void setUserIdentifier(String identifier) {
        Timber.d("Crashlytics stand-in: user id %s", identifier);
    }

    public static void setUserName(String name) {
        Timber.d("Crashlytics stand-in: user name %s", name);
    }

    public static void setUserEmail(String email) {
        Timber.d("Crashlytics stand-in: user email %s", email);
    }

    public static void setString(String key, String value) {
        Timber.d("Crashlytics stand-in: %s = %s", key, value);
    }
}
