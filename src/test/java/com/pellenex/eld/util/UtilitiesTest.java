/*
 * Checks Utilities.checkConnectivity against a server address given through the eld.server
 * property: a listening local socket gives success, the same port once closed gives failure, and
 * each answer must arrive on the main looper.
 */
package com.pellenex.eld.util;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilitiesTest {

    @After
    public void tearDown() {
        System.clearProperty("eld.server");
    }

    /** Runs the check and returns "ok" or "failed", answered on the main thread. */
    private String check() throws InterruptedException {
        final String[] result = new String[1];
        Utilities.checkConnectivity(new Utilities.CheckConnectivityListener() {
            @Override
            public void onCheckConnectionSuccess() {
                // "off main" marks a callback run on another thread, so it never equals ok or
                // failed.
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? "ok" : "off main";
            }

            @Override
            public void onCheckConnectionFailed() {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? "failed" : "off main";
            }
        });
        // Up to 200 tries of 50 ms, about 10 s, idling the main looper each time so a callback
        // posted there can run; null returns if none did.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void checkConnectivityReachesTheServerAddress() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the try block closes the socket before the
        // second check.
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            System.setProperty("eld.server", "http://127.0.0.1:" + port + "/");
            assertEquals("ok", check());
        }
        // Same address with nothing listening any more.
        assertEquals("failed", check());
    }
}
