package com.pellenex.eld.logs;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.offline.SyncOfflineService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test fixture for the logs screens: home's signed-in driver with the synced reference data, and waits. */
public abstract class LogsDriver extends SignedInDriver {

    /** Fresh preferences, then home's signed-in driver and the reference data (vehicles, patch types) its synchronization stores. */
    @Before
    @Override
    public void signInDriver() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GeneralPrefManager.mGeneralPrefManager = null;
        GeneralPrefManager.getDefault(app);
        user = signIn("DRIVER1");
        SignIn.sync();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        SignIn.until(condition);
    }

    /** Draws a view once, as the screen would (Robolectric draws nothing itself). */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Lays out a recycler view so its rows exist, and returns the row at this position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Runs the upload the app asked for (the helper starts it at most once a minute), as the system would. */
    public static void upload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] start = new Intent[1];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        until(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
                if (s.getComponent().getClassName().equals(SyncOfflineService.class.getName())) start[0] = s;
            return start[0] != null;
        });
        ServiceController<SyncOfflineService> service = Robolectric.buildService(SyncOfflineService.class, start[0]).create().startCommand(0, 1);
        until(() -> shadowOf(service.get()).isStoppedBySelf());
    }
}
