/*
 * Passes a Float straight through to the float slot of SharedPreferences.
 */
package com.tale.prettysharedpreferences;

import android.content.SharedPreferences;

public class FloatEditor<T extends PrettySharedPreferences> extends TypeEditor<Float, T> {
    protected FloatEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, Float value) {
        editor.putFloat(key, value);
    }

    @Override protected Float getValue(SharedPreferences preferences, String key, Float defaultValue) {
        // The default is unboxed here, so a null default throws NullPointerException.
        return preferences.getFloat(key, defaultValue);
    }
}
