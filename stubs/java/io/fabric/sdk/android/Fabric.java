// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves: starting the kits
// only logs through Timber; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import timber.log.Timber;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Timber.d("Fabric stand-in: %d kit(s), nothing is reported", kits.length);
    }
}
