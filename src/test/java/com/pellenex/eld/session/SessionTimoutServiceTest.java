/*
 * Runs a signed-in driver's session against a stub dongle over Bluetooth. Time control is started
 * and must save a timestamp for the driver. When the dongle drops, a logout alarm must be set for
 * the session timeout, and handling that alarm's intent must stop time control, open the dongle
 * access screen and sign the driver out. until and freshHelpers are shared helpers that wait on
 * other threads while advancing the main looper, and reset static singletons that survive between
 * Robolectric tests.
 */
package com.pellenex.eld.session;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.jalnotor.pnd.commlib.CommController.CommType;

import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.dongle.ConnectedDongle;
import com.pellenex.eld.authentication.dongle.access.AccessDongleActivity;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.bluetooth.dongle.DongleLinkTest;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.events.HosDriver;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.session.time.TimeControlService;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.webservice.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A driver's session on the dongle: time control while signed in, logout 30 minutes after the dongle drops. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimoutServiceTest extends ConnectedDongle {

    /** Waits for work on other threads, running the main looper's delayed work as time passes. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Up to 150 tries with a 50 ms sleep and 100 ms of looper time each, so at most about 7.5
        // s of real time and 15 s of looper time before the assertion fails.
        boolean met = false;
        for (int i = 0; i < 150 && !(met = condition.call()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", met);
    }

    /**
     * Robolectric keeps static fields between tests: the dongle helpers an earlier test's application
     * started are dropped and started on this one, as ELDApplication.onCreate does.
     */
    public static void freshHelpers(Application app) throws Exception {
        // Only static fields whose type is the class itself are nulled, which clears each cached
        // instance without touching other static state.
        for (Class<?> c : new Class<?>[]{OpenHandler.class, CommService.class, DongleHelper.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() != c || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // Rebuilt on the current application after the fields are cleared, so the new instances do
        // not refer to an earlier test's application.
        CommService.init(app);
        DongleHelper.init(app);
        HosDriver.freshHelpers();
        DongleLinkTest.oneTruckData().reset();
    }

    @Test
    public void droppedDongleLogsTheDriverOutAfterTheTimeout() throws Exception {
        // Drops the cached preference manager so it is built again for the application that
        // SignIn.phone returns.
        GeneralPrefManager.mGeneralPrefManager = null;
        Application app = SignIn.phone();
        GeneralPrefManager pref = GeneralPrefManager.getDefault(app);
        freshHelpers(app);
        dongle = StubDongle.install();
        CommService link = CommService.getInstance();
        link.setBluetoothDevice(dongle.getDevice());
        // With auto-reconnect off, the link stays down after drop, which the alarm check depends
        // on.
        link.setAutoReconnect(false);
        link.startConnection(CommType.BLUETOOTH);
        until(link::isBtConnected);
        User driver = HosDriver.login("C70H8DAYS");

        // as the trip screen does: dongle events released, time control started
        DongleHelper.getInstance().releaseEvents();
        Robolectric.buildService(TimeControlService.class, new Intent(app, TimeControlService.class)).create().startCommand(0, 1);
        // Six seconds of looper time give time control the chance to save the driver's last-time
        // key, which must then be non-empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(pref.getString("key_last_time_saved_" + driver.getDriverId()).getOr("").isEmpty());

        dongle.drop();
        until(() -> !link.isBtConnected());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        until(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The trigger time is compared with now to within 60000 ms, since real time passes between
        // scheduling and this check.
        assertEquals(Session.SESSION_TIMEOUT, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60_000);
        Intent logout = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SessionTimoutService.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra(SessionTimoutService.EXTRA_FINISH_BY_TIMOUT, false));

        // Clears the services recorded so far, so that the checks after the logout are not mixed
        // up with services started earlier.
        shadowOf(app).clearStartedServices();
        // the alarm's intent, handled as the service's worker thread does
        Robolectric.buildService(SessionTimoutService.class, logout).create().get().onHandleIntent(logout);
        // A one-slot array lets the lambda below store the activity it finds, since lambdas can
        // only use effectively final locals.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AccessDongleActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(TimeControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(User.getPrimaryUser());
        // getOr("x") would return "x" if the key were removed, so an empty result shows that the
        // last login is stored as an empty string.
        assertEquals("", pref.getString("key_last_login").getOr("x"));
    }
}
