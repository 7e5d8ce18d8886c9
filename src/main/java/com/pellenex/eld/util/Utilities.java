/*
 * Answers whether the app can reach its server: isOnline asks the device's network state, while
 * checkConnectivity tries a TCP connect on a background thread and posts the outcome back to the
 * main looper through one of the two listener methods.
 */
package com.pellenex.eld.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellenex.eld.BuildConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import timber.log.Timber;

public class Utilities {

    /**
     * Connect timeout in milliseconds, so an unreachable host fails the check after about five
     * seconds rather than waiting on the system default.
     */
    private static final int REACH_TIMEOUT_MS = 5000;

    public interface CheckConnectivityListener {
        void onCheckConnectionSuccess();

        void onCheckConnectionFailed();
    }

    /** True when the device has a connected active network. */
    public static boolean isOnline(Context context) {
        return Connectivity.isConnected(context);
    }

    /**
     * Tries, off the main thread, to open a TCP connection to the app's server (the eld.server
     * system property when set, else BuildConfig.DOMAIN_URL) and answers on the main thread.
     */
    public static void checkConnectivity(final CheckConnectivityListener listener) {
        // Created on the calling thread but bound to the main looper, so the listener runs on the
        // UI thread whichever thread starts the check.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean reachable = isServerReachable();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reachable) listener.onCheckConnectionSuccess();
                        else listener.onCheckConnectionFailed();
                    }
                });
            }
        }, "check-connectivity").start();
    }

    private static boolean isServerReachable() {
        String server = System.getProperty("eld.server");
        Socket socket = new Socket();
        try {
            URL url = new URL(server != null ? server : BuildConfig.DOMAIN_URL);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), REACH_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            Timber.d("Server not reachable: " + e);
            return false;
        } finally {
            try {
                // Closing in finally releases the socket whether the connect succeeded, timed out
                // or the URL could not be parsed.
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
