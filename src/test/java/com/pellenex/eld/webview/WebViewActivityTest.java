package com.pellenex.eld.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pellenex.eld.R;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The help page loads its URL online and shows the empty view offline. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() throws Exception {
        GeneralPrefManager.mGeneralPrefManager = null;
        GeneralPrefManager.getDefault(RuntimeEnvironment.getApplication());
        Method signIn = Class.forName("com.pellenex.eld.home.SignedInDriver").getDeclaredMethod("signIn", String.class);
        signIn.setAccessible(true);
        signIn.invoke(null, "DRIVER1");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static View page() {
        View root = Robolectric.buildActivity(WebViewActivity.class).setup().visible().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void loadsHelpUrlOnlineAndShowsEmptyViewOffline() {
        View online = page();
        assertEquals("https://help.example/support/support-and-training/", shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, online.findViewById(R.id.empty_layout).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        View offline = page();
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_layout).getVisibility());
    }
}
