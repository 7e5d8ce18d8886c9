package com.pellenex.eld;

import com.tale.prettysharedpreferences.PrettySharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application for Robolectric runs (robolectric.properties). The preference library keeps
 * its key editors in a static map, bound to the first Application's preferences, which outlives
 * Robolectric's per-test Application; each test starts with it empty, as a new process does.
 */
public class TestELDApplication extends ELDApplication {

    @Override
    public void onCreate() {
        try {
            Field editors = PrettySharedPreferences.class.getDeclaredField("TYPE_EDITOR_MAP");
            editors.setAccessible(true);
            ((Map<?, ?>) editors.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
