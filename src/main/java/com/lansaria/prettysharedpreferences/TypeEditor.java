package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

/**
 * Reads and stages writes of one key with one value type.
 */
public abstract class TypeEditor<T1, T extends PrettySharedPreferences> {
    private final T mPrettySharedPreferences;
    private final SharedPreferences mPreferences;
    private final String mKey;

    protected TypeEditor(T prettySharedPreferences, SharedPreferences preferences, String key) {
        mPrettySharedPreferences = prettySharedPreferences;
        mPreferences = preferences;
        mKey = key;
    }

    protected abstract void putValue(SharedPreferences.Editor editor, String key, T1 value);

    protected abstract T1 getValue(SharedPreferences preferences, String key, T1 defaultValue);

    /** Stages the value; it is written by the owner's commit(). */
    public T put(T1 value) {
        putValue(mPrettySharedPreferences.getEditor(), mKey, value);
        return mPrettySharedPreferences;
    }

    /** Stages removal of the key; it is written by the owner's commit(). */
    public T remove() {
        mPrettySharedPreferences.getEditor().remove(mKey);
        return mPrettySharedPreferences;
    }

    /** The stored value, or defaultValue when the key is absent. */
    public T1 getOr(T1 defaultValue) {
        return getValue(mPreferences, mKey, defaultValue);
    }
}
