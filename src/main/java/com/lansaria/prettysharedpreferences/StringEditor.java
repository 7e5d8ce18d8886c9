package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

public class StringEditor<T extends PrettySharedPreferences> extends TypeEditor<String, T> {
    protected StringEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    @Override protected String getValue(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
