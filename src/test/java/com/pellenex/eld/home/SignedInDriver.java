package com.pellenex.eld.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.rules.RuleHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the app as sign-in leaves it (LoginActivity, SelectCarrierActivity, SelectVehicleActivity,
 * TripDetailsActivity): the server stand-in's driver saved as primary user with a token it issued, its
 * account users from synchronization, the current account and vehicle, and a login event.
 * Screen tests extend it: each test starts with DRIVER1 signed in, and the server stand-in stops after it.
 */
public class SignedInDriver {

    /** Clock step for waits on Picasso, whose dispatcher batches its results on the clock. */
    protected static final Duration TICK = Duration.ofMillis(50);

    protected Application app;
    protected User user;

    @Before
    public void signInDriver() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = signIn("DRIVER1");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Signs in the stand-in's user with this login (DRIVER1 or the co-driver) and returns it. */
    public static User signIn(String login) throws Exception {
        Application app = SignIn.phone();
        freshHelpers(app);
        EldBluetoothDevice.setIsNoDongle(true);
        SignIn.installToken();
        User user = user(login);
        String password = user.getPassword();
        String[] token = new String[1];
        new CreateUserTokenInteractorImpl().createUserToken(app, login, password, new OnCreateUserTokenListener() {
            @Override public void onCreateUserTokenSuccess(String t) { token[0] = t; }
            @Override public void onCreateUserTokenError(String errorMessage) { token[0] = ""; }
            @Override public void onCreateMobileTokenSuccess(String t) { }
            @Override public void onCreateMobileTokenError(String errorMessage) { }
        });
        until(() -> token[0] != null);
        user.setUserToken(token[0]);
        // synchronization stores the account's users' account links with their home terminals
        for (JsonObject row : StubServer.get().rows("users")) {
            for (AccountUser au : new Gson().fromJson(row, User.class).getAccountsUser()) {
                SugarRecord.save(au.getHomeTerminal().getAvailableZone());
                SugarRecord.save(au.getHomeTerminal());
                SugarRecord.save(au.getAccount());
                SugarRecord.save(au);
            }
        }
        user.save(true);
        Account.setCurrentAccount(user.getAccountsUser().get(0).getAccount());
        Vehicle.setCurrentVehicle(new Gson().fromJson(StubServer.get().rows("vehicles").get(0), Vehicle.class));
        GeneralPrefManager.getDefault(app).getString("key_last_login")
                .put(DateUtils.millisToDateString(System.currentTimeMillis() - 60000, "yyyy-MM-dd'T'HH:mm:ss", "UTC")).commit();
        EventHelper.getInstance().driverLoginLogout(user, true, null, false);
        idle();
        return User.getPrimaryUser();
    }

    /** The stand-in's user row with this login, as the app's model. */
    static User user(String login) {
        for (JsonObject row : StubServer.get().rows("users")) {
            if (row.get("login").getAsString().equals(login)) return new Gson().fromJson(row, User.class);
        }
        throw new IllegalArgumentException(login);
    }

    /**
     * Robolectric keeps static fields between tests: the helpers an earlier test's application
     * started are dropped and started on this one, as ELDApplication.onCreate does.
     */
    static void freshHelpers(Application app) throws Exception {
        for (Class<?> c : new Class<?>[]{EventHelper.class, RuleHelper.class, SDSHelper.class, OpenHandler.class, CommService.class, DongleHelper.class}) {
            for (String name : new String[]{"mEventHelper", "mInstance", "instance"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    if (f.getType() != c) continue;
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        User.setPrimaryUser(null);
        User.setSecondaryUser(null);
        TruckData.init(app);
        CommService.init(app);
        EventHelper.init(app);
        ViolationHelper.init(app);
        SDSHelper.init(app);
        DongleHelper.init(app);
        com.pellenex.eld.ProcessLifecycle.install(app);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Idles the main looper until the condition holds, for up to 30 s (Retrofit answers on it; OkHttp and Rx work on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        until(Duration.ZERO, condition);
    }

    /** The same, running the clock on by tick at each try. */
    public static void until(Duration tick, Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 600 && !done; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            done = condition.call();
        }
        assertTrue("timed out", done);
    }

    /** Opens this drawer item from home and returns the list screen it starts, once the list is synced. */
    public static <T extends Activity> ActivityController<T> fromDrawer(int item, Class<T> screen) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ActivityController<T> list = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().visible();
        synced(list.get());
        return list;
    }

    /** Waits until the screen's list has stopped refreshing. */
    public static void synced(Activity a) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        until(TICK, () -> !swipe.isRefreshing());
    }

    /** Lays out the screen's list so its rows exist, and returns the row at this position. */
    public static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** A w x h PNG of this colour, as a camera or gallery hands it over. */
    public static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts the phone on or off its Wi-Fi network. */
    public void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
