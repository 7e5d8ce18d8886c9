package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

public class LongEditor<T extends PrettySharedPreferences> extends TypeEditor<Long, T> {
    protected LongEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        super(prettySharedPreferences, preferences, key);
    }

    @Override protected void putValue(SharedPreferences.Editor editor, String key, Long value) {
        editor.putLong(key, value);
    }

    @Override protected Long getValue(SharedPreferences preferences, String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
