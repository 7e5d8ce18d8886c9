/*
 * Opens the help screen as the signed-in driver twice, first on the default network and then with
 * Wi-Fi off, and checks whether the web view loaded the help address or the empty view shows
 * instead.
 */
package com.pellenex.eld.webview;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pellenex.eld.R;
import com.pellenex.eld.home.SignedInDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The help page loads its URL online and shows the empty view offline. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends SignedInDriver {

    static View page() {
        // Each call builds a new activity, so it reads the network state at that moment; the decor
        // view holds both the web view and the empty layout.
        View root = Robolectric.buildActivity(WebViewActivity.class).setup().visible().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void loadsHelpUrlOnlineAndShowsEmptyViewOffline() {
        View online = page();
        assertEquals("https://help.example/support/support-and-training/", shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, online.findViewById(R.id.empty_layout).getVisibility());

        network(false);
        View offline = page();
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_layout).getVisibility());
    }
}
