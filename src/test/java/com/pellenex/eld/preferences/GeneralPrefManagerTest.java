/*
 * Checks the typed preference wrapper over the "eld_prefs" file. Puts are staged and reach the
 * file only on commit, and reads fall back to a default when a key is absent. A second test checks
 * that clearing sync date versions for one account id removes that account's keys and leaves other
 * accounts' keys in place. Each test starts with no cached manager and an empty file.
 */
package com.pellenex.eld.preferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeneralPrefManagerTest {

    private Context context;
    private SharedPreferences file;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Drops the cached singleton so getDefault builds a new manager rather than reusing one
        // left from an earlier test.
        GeneralPrefManager.mGeneralPrefManager = null;
        file = context.getSharedPreferences("eld_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the file is empty before the test body runs.
        file.edit().clear().commit();
    }

    @Test
    public void typedValuesAreWrittenOnCommitAndReadBack() {
        GeneralPrefManager prefs = GeneralPrefManager.getDefault(context);
        // Nothing is stored yet, so getOr returns the given default for both types.
        assertEquals("none", prefs.getString("s").getOr("none"));
        assertEquals(7, (int) prefs.getInt("i").getOr(7));

        prefs.getString("s").put("text");
        prefs.getInt("i").put(42);
        // Staged only: nothing reaches the file before commit.
        assertFalse(file.contains("s"));
        // A single commit writes the values staged through the other typed accessors too, which
        // shows that all puts on one manager share one pending edit.
        assertTrue(prefs.getBoolean("b").put(true).commit());

        assertEquals("text", file.getString("s", null));
        assertEquals(42, file.getInt("i", 0));
        assertTrue(file.getBoolean("b", false));
        // 1L << 40 is 1099511627776, beyond int range, so reading it back through a second manager
        // on the same file shows that the long is stored whole.
        prefs.getLong("l").put(1L << 40).commit();
        assertEquals(1L << 40, (long) new GeneralPrefManager(file).getLong("l").getOr(0L));
        assertTrue(prefs.getBoolean("b").getOr(false));
    }

    @Test
    public void clearSyncDateVersionsRemovesOnlyTheGivenAccountsKeys() {
        GeneralPrefManager prefs = GeneralPrefManager.getDefault(context);
        // Each put returns the manager, so several keys can be staged in one chain and written by
        // one commit.
        prefs.getString(GeneralPrefManager.KEY_DATE_VER_ACCOUNT).put("a")
                .getString(GeneralPrefManager.KEY_DATE_VER_DONGLE_ + 1).put("d1")
                .getString(GeneralPrefManager.KEY_DATE_VER_VEHICLE_ + 1).put("v1")
                .getString(GeneralPrefManager.KEY_DATE_VER_DONGLE_ + 2).put("d2")
                .commit();

        // Account id 1 selects the account key and the dongle and vehicle keys ending in 1; the
        // dongle key ending in 2 must survive.
        GeneralPrefManager.clearSyncDateVersions(context, Arrays.asList(1L));

        assertFalse(file.contains(GeneralPrefManager.KEY_DATE_VER_ACCOUNT));
        assertFalse(file.contains(GeneralPrefManager.KEY_DATE_VER_DONGLE_ + 1));
        assertFalse(file.contains(GeneralPrefManager.KEY_DATE_VER_VEHICLE_ + 1));
        assertEquals("d2", file.getString(GeneralPrefManager.KEY_DATE_VER_DONGLE_ + 2, null));
    }
}
