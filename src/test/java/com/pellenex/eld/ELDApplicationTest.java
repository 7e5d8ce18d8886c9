/*
 * Runs the real application under Robolectric to check what its start stores in GeneralPrefManager
 * and how the read service follows the app between foreground and background. Once
 * ProcessLifecycle is installed, stopping the only screen must mark the app as in the background
 * and start ReadSingletonService only after a delay, and a new screen must clear the flag and stop
 * that service.
 */
package com.pellenex.eld;

import android.os.Looper;

import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.ReadSingletonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ELDApplicationTest {

    @Test
    public void startStoresInstallKeyAndBackgroundRunsReadService() {
        ELDApplication app = (ELDApplication) RuntimeEnvironment.getApplication();
        GeneralPrefManager pref = GeneralPrefManager.getInstance();
        String key = pref.getString(GeneralPrefManager.KEY_DEVICE_KEY).getOr("");
        assertFalse(key.isEmpty() || key.endsWith("\n"));
        assertFalse(pref.getString(GeneralPrefManager.KEY_DATE_INSTALL).getOr("").isEmpty());

        ProcessLifecycle.install(app);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ELDApplication.mAppInBackground);

        ShadowApplication shadowApp = shadowOf(app);
        // Earlier started services are cleared so the next check sees only what going to the
        // background starts.
        shadowApp.clearStartedServices();
        screen.pause().stop();
        // At 800 ms the flag is already set but no service has started; after 1000 ms more, 1800
        // in all, it must have started, so the start is delayed by a time between those bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(ELDApplication.mAppInBackground);
        assertNull(shadowApp.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ReadSingletonService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ELDApplication.mAppInBackground);
        assertEquals(ReadSingletonService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
