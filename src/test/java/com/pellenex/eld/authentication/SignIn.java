package com.pellenex.eld.authentication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the sign-in tests: the server stand-in, a phone on network time, waiting for answers. */
public final class SignIn {

    private SignIn() {
    }

    /** Starts the server stand-in and sets the phone up as a user's is (network time on). */
    public static Application phone() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        return app;
    }

    /** Idles the main looper until the condition holds (Retrofit answers come on OkHttp threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.call()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", met);
    }

    /** The next screen the activity opened, waiting for it. */
    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs a user in on the login screen (no dongle), as a user types it; returns the screen. */
    public static LoginActivity login(String login, String pass) {
        EldBluetoothDevice.setIsNoDongle(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etlogin)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(pass);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** Runs the sync service the app starts after a login, as the system would, until it is done. */
    public static void sync() throws Exception {
        GeneralPrefManager.getInstance().getBoolean("key_is_syncing_data").put(true).commit();
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        until(() -> !(Boolean) GeneralPrefManager.getInstance().getBoolean("key_is_syncing_data").getOr(true));
    }

    /** Installs the app with the server as the dongle screen does: a mobile (install) token in the prefs. */
    public static String installToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean[] done = new boolean[1];
        new CreateUserTokenInteractorImpl().createMobileToken(app, Device.getDeviceToken(app), "key", new OnCreateUserTokenListener() {
            @Override public void onCreateUserTokenSuccess(String token) { }
            @Override public void onCreateUserTokenError(String errorMessage) { }
            @Override public void onCreateMobileTokenSuccess(String token) { done[0] = true; }
            @Override public void onCreateMobileTokenError(String errorMessage) { done[0] = true; }
        });
        until(() -> done[0]);
        return (String) GeneralPrefManager.getInstance().getString("key_install_token").getOr("");
    }
}
