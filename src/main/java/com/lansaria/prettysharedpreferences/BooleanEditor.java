package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

public class BooleanEditor<T extends PrettySharedPreferences> extends TypeEditor<Boolean, T> {
    protected BooleanEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, Boolean value) {
        editor.putBoolean(key, value);
    }

    @Override protected Boolean getValue(SharedPreferences preferences, String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
