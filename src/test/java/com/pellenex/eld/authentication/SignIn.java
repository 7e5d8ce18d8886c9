package com.pellenex.eld.authentication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.authentication.login.LoginActivity;
import com.pellenex.eld.authentication.signature.SignatureActivity;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.synchronization.SyncService;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the sign-in tests: the server stand-in, a phone on network time, waiting for answers. */
public final class SignIn {

    private SignIn() {
    }

    /** Starts the server stand-in and sets the phone up as a user's is (network time on), as after a restart. */
    public static Application phone() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GeneralPrefManager.mGeneralPrefManager = null;
        GeneralPrefManager.getDefault(app);
        User.setPrimaryUser(null);
        Account.setCurrentAccount(null);
        Account.setCurrentPartner(null);
        Vehicle.setCurrentVehicle(null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        return app;
    }

    /** Runs the main looper and clock until the condition holds (Retrofit answers on it once OkHttp has the reply). */
    public static void until(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.call()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // clock runs: delayed work (Picasso's batches) fires
        }
        assertTrue("timed out", met);
    }

    /** The next screen of the app the activity opened, waiting for it (system requests are passed over). */
    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> {
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() == null) ;
            return next[0] != null;
        });
        return next[0];
    }

    /** Opens the screen the intent names, checking it is this one. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
        until(() -> !GeneralPrefManager.getInstance().getBoolean("key_is_syncing_data").getOr(true));
    }

    public static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the row of a list screen that shows the given title. */
    public static void tap(RecyclerView list, String title) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text.getText().toString().equals(title)) {
                list.getChildAt(i).findViewById(R.id.layout).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Draws a stroke on the signature pad and saves it, as a user does; returns the screen's result. */
    public static Intent sign(SignatureActivity signature) {
        draw(signature);
        assertTrue(signature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        return shadowOf(signature).getResultIntent();
    }

    /** Draws a stroke on the signature pad and taps save. */
    public static void draw(SignatureActivity signature) {
        View pad = signature.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 100, 0));
        signature.findViewById(R.id.save_button).performClick();
    }

    /** Adds a drawn signature to the profile screen through the signature screen. */
    public static void addSignature(Activity profile) throws Exception {
        profile.findViewById(R.id.button_signature).performClick();
        Intent drawing = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).getNextStartedActivity();
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, drawing).setup().get();
        shadowOf(profile).receiveResult(drawing, Activity.RESULT_OK, sign(signature));
        ImageView drawn = profile.findViewById(R.id.image_signature);
        until(() -> drawn.getVisibility() == View.VISIBLE && drawn.getDrawable() != null);
    }

    /** Fills the sign-up form of a new driver (without the signature). */
    public static void fillSignUp(Activity profile) throws Exception {
        Spinner states = profile.findViewById(R.id.state), codes = profile.findViewById(R.id.ddi);
        until(() -> states.getCount() == 4 && codes.getCount() == 3);
        states.setSelection(3);
        codes.setSelection(1);
        type(profile, R.id.login, "newdrv");
        type(profile, R.id.firstName, "Nora");
        type(profile, R.id.lastName, "Newman");
        type(profile, R.id.driverLicense, "TX5550001");
        type(profile, R.id.email, "nora@example.com");
        type(profile, R.id.phone, "5125550199");
        type(profile, R.id.password, "secret1");
        type(profile, R.id.confirmPassword, "secret1");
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
        return GeneralPrefManager.getInstance().getString("key_install_token").getOr("");
    }
}
