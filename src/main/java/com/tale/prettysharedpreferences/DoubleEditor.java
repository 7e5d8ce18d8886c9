/*
 * Stores a Double in SharedPreferences, which has no double type, by saving its raw 64-bit pattern
 * as a long and rebuilding it on read.
 */
package com.tale.prettysharedpreferences;

import android.content.SharedPreferences;

public class DoubleEditor<T extends PrettySharedPreferences> extends TypeEditor<Double, T> {
    protected DoubleEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, Double value) {
        editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    @Override protected Double getValue(SharedPreferences preferences, String key, Double defaultValue) {
        // Needed because a stored long of 0 decodes to 0.0, so without it a missing key would read
        // as 0.0 instead of the default.
        if (!preferences.contains(key)) return defaultValue;
        return Double.longBitsToDouble(preferences.getLong(key, 0));
    }
}
