package com.pellenex.eld;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.com.jalnotor.protocol.open.app.Event;

import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the stand-in server, with eld.server pointing the app at it, and
 * the stand-in dongle in range, then the manifest's launcher activity under ELDApplication. Walks a
 * first install with a dongle as a user does (EULA, pair and connect the dongle, invitation,
 * sign-up, carrier, trip details) to the home screen's Telemetry tab showing the dongle's data.
 * Prints the first and last screens with their dialogs and saves target/start/&lt;Activity&gt;.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + StubServer.start());
        StubDongle dongle = StubDongle.install();
        System.out.println("dongle stand-in " + StubDongle.NAME + " in range, paired");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A phone keeps the clock on network time; the app asks for it on every screen.
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
            ProcessLifecycle.install(app);
            // the user answers the system's permission prompts with "allow"
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, launcher.activityInfo.name);
            System.out.println("=== started " + launcher.activityInfo.name + " (application " + app.getClass().getName() + ")");

            Activity activity = open(intent);
            activity = open(SignIn.next(activity));
            print(activity);

            // First install with the dongle: accept the EULA, pair the dongle and connect to it.
            ok();
            activity.findViewById(R.id.pair).performClick();
            Activity pair = open(SignIn.next(activity));
            Intent scanning = SignIn.next(pair);
            RecyclerView found = open(scanning).findViewById(R.id.recyclerview);
            SignIn.until(() -> found.getAdapter().getItemCount() > 0);
            SignIn.tap(found, StubDongle.NAME);
            back(scanning);
            SignIn.type(pair, R.id.labelDevice, "My truck");
            pair.findViewById(R.id.ok).performClick();
            ok(); // press the ELD button
            // no invitation accepted on this phone yet: the app asks for one
            SignIn.until(() -> dialog() != null);
            ok();
            Activity invite = open(SignIn.next(pair));
            SignIn.type(invite, R.id.invite_key, "NEWDRIVE"); // the seed's key for a new driver of Demo Carrier
            invite.findViewById(R.id.join).performClick();
            Activity profile = open(SignIn.next(invite));
            SignIn.fillSignUp(profile);
            SignIn.addSignature(profile);
            profile.findViewById(R.id.ok).performClick();
            Intent carrier = SignIn.next(profile);
            SignIn.sync();
            Activity select = open(carrier);
            SignIn.tap(select.findViewById(R.id.recyclerview), "Demo Carrier");
            ok(); // personal use / yard moves allowed
            // the dongle's VIN chose the vehicle: on to the trip details
            Activity trip = open(SignIn.next(select));
            SignIn.type(trip, R.id.shipping, "SHIP-7");
            while (shadowOf(app).getNextStartedService() != null) ; // earlier requests are left out
            trip.findViewById(R.id.ok).performClick();

            Activity home = open(SignIn.next(trip));
            // the system starts the services the trip screen asks for: time control and tracking
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            // tracking listens to the dongle once its token is answered: an event reaches the server
            dongle.sendEvent(Event.EVENT_INDEX_IGNITION_ON);
            SignIn.until(() -> !StubServer.get().rows("tracking").isEmpty());
            System.out.println("tracking: the dongle's event reached the server as " + StubServer.get().rows("tracking").get(0));
            ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select(); // the Telemetry tab
            SignIn.until(() -> shows(home.getWindow().getDecorView(), "VIN: " + dongle.vin));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            print(home);
            System.out.println("dongle linked: " + dongle.isLinked() + "; shown: " + ((TextView) home.findViewById(R.id.vin)).getText()
                    + ", speed " + ((TextView) home.findViewById(R.id.speed)).getText() + " mph, odometer " + ((TextView) home.findViewById(R.id.odometer)).getText());
            assertTrue(shows(home.getWindow().getDecorView(), "VIN: " + dongle.vin));
        } finally {
            CommService.getInstance().endConnection();
            dongle.stop();
            StubServer.stop();
        }
    }

    /** The screens as the system stacks them: the one below pauses and stops when one opens. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    private Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) below.pause();
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible());
        if (below != null) below.stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("=== " + screens.peek().get().getClass().getSimpleName());
        return screens.peek().get();
    }

    /** The top screen has finished: the one below gets its result and comes back. */
    private void back(Intent request) {
        ActivityController<? extends Activity> top = screens.pop(), below = screens.peek();
        top.pause();
        shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        below.restart().resume();
        top.stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog != null && dialog.isShowing() ? dialog.getButton(AlertDialog.BUTTON_POSITIVE) : null;
        return ok != null && ok.getVisibility() == View.VISIBLE ? dialog : null;
    }

    /** Taps the shown dialog's positive button. */
    private static void ok() {
        AlertDialog dialog = dialog();
        if (dialog != null) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getName() + " title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || owner(dialog) != activity) continue;
            View view = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            dump(view, "");
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        if (view instanceof WebView) line.append(" url=").append(((WebView) view).getUrl());
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
