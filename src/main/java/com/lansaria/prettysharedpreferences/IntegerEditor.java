package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

public class IntegerEditor<T extends PrettySharedPreferences> extends TypeEditor<Integer, T> {
    protected IntegerEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, Integer value) {
        editor.putInt(key, value);
    }

    @Override protected Integer getValue(SharedPreferences preferences, String key, Integer defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
