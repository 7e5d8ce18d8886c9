// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), which no registry
// serves: custom events go to the app's Timber log only; nothing is reported anywhere.
package com.crashlytics.android.answers;

import timber.log.Timber;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Timber.i("Answers stand-in: %s", event);
    }
}
