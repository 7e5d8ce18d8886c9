package com.lansaria.prettysharedpreferences;

import android.content.SharedPreferences;

/**
 * Typed access to a SharedPreferences file: getXEditor(key).put(value) stages a change, commit()
 * writes every staged change at once, getOr(default) reads the stored value.
 */
public class PrettySharedPreferences<T extends PrettySharedPreferences> {

    private final SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public PrettySharedPreferences(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    protected StringEditor<T> getStringEditor(String key) {
        return new StringEditor<>(self(), mSharedPreferences, key);
    }

    protected BooleanEditor<T> getBooleanEditor(String key) {
        return new BooleanEditor<>(self(), mSharedPreferences, key);
    }

    protected IntegerEditor<T> getIntegerEditor(String key) {
        return new IntegerEditor<>(self(), mSharedPreferences, key);
    }

    protected LongEditor<T> getLongEditor(String key) {
        return new LongEditor<>(self(), mSharedPreferences, key);
    }

    /** The editor holding the changes staged since the last commit. */
    synchronized SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        return mEditor;
    }

    /** Writes all staged changes; true when nothing was staged or the write succeeded. */
    public synchronized boolean commit() {
        if (mEditor == null) {
            return true;
        }
        SharedPreferences.Editor editor = mEditor;
        mEditor = null;
        return editor.commit();
    }
}
