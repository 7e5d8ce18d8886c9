/*
 * Checks that records queued while offline are uploaded once the network returns. With wifi
 * reported as disconnected, the test stores synced reference data plus a vehicle the server lacks,
 * queues records through the app's own interactors, and shows that no service starts. It then
 * reports a connection and broadcasts CONNECTIVITY_ACTION, so the app schedules SyncOfflineService
 * after a delay. The test runs that service until it stops itself, then checks the stub server's
 * rows and the local queues. The static builders below give the queued records their fixed driver,
 * account, VIN and times.
 */
package com.pellenex.eld.synchronization.offline;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.events.EventInteractorImpl;
import com.pellenex.eld.events.OnEventListener;
import com.pellenex.eld.ifta.detail.FuelDetailInteractorImpl;
import com.pellenex.eld.ifta.detail.FuelDetailListener;
import com.pellenex.eld.inspection.DotInspectionInteractorImpl;
import com.pellenex.eld.inspection.OnDotInspectionListener;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.synchronization.OnSyncListener;
import com.pellenex.eld.synchronization.SyncInteractorImpl;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.PatchRelation;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.fuel.NewFuelObjectId;
import com.pellenex.eld.webservice.fuel.NewFuelObjectMnemonic;
import com.pellenex.eld.webservice.fuel.PendingFuel;
import com.pellenex.eld.webservice.inspection.Installation;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.inspection.ReportOrderAccount;
import com.pellenex.eld.webservice.offline.PendingEvent;
import com.pellenex.eld.webservice.tracking.Tracking;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import static com.pellenex.eld.session.SessionTimoutServiceTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records queued while offline go up when the network returns, through the app's receiver, helper and service. */
@RunWith(RobolectricTestRunner.class)
public class SyncOfflineServiceTest {

    /**
     * One VIN is shared by the event, the unidentified event, the tracking row and the extra
     * vehicle with id 99, so every queued record points at the same truck.
     */
    static final String VIN = "1FUJGLDR5CLBP8834";

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds a listener whose every method does nothing and returns null. The interactors need a
     * callback, but the test checks results only through the server and the database. A method
     * with a primitive return type would fail when that null is unboxed, so this suits only
     * interfaces whose methods return void or objects.
     */
    static <T> T ignore(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null));
    }

    @Test
    public void queuedRecordsGoUpWhenTheNetworkReturnsAndARejectedOneDoesNotBlock() throws Exception {
        GeneralPrefManager.mGeneralPrefManager = null;
        Application app = SignIn.phone();
        String token = SignIn.installToken();
        StubServer server = StubServer.get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED active network makes the interactors take their offline route and store
        // records locally instead of calling the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // the carrier's reference data as the sign-in's synchronization stores it, and a vehicle the server does not know
        boolean[] synced = new boolean[1];
        // The proxy sets synced[0] for any callback, success or failure, so the wait only proves
        // that syncData has answered.
        new SyncInteractorImpl().syncData(app, token, (OnSyncListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnSyncListener.class}, (p, m, a) -> synced[0] = true));
        SignIn.until(() -> synced[0]);
        // Gson builds the vehicle directly with id 99. The account is copied from vehicle 1 so
        // both vehicles belong to the same carrier locally.
        Vehicle unknown = new Gson().fromJson("{\"id\":99,\"vin\":\"" + VIN + "\",\"active\":true}", Vehicle.class);
        unknown.setAccount(Vehicle.getVehicleById(1).getAccount());
        SugarRecord.save(unknown);

        // offline: each record is queued by the app's own offline route
        EventInteractorImpl events = new EventInteractorImpl();
        // A null co-driver id queues a single-driver event.
        events.createEvent(app, event(null), token, ignore(OnEventListener.class));
        events.createUnidentifiedEvent(app, unidentified(), token, ignore(OnEventListener.class));
        events.createPatch(app, patch("COMMON_USER_EDIT", "2026-12-01T08:00:00"), token, "2026-12-01", ignore(OnEventListener.class));
        FuelDetailInteractorImpl fuels = new FuelDetailInteractorImpl();
        fuels.createOfflineFuel(fuel(1), ignore(FuelDetailListener.class));
        fuels.createOfflineFuel(fuel(99), ignore(FuelDetailListener.class)); // unknown vehicle: the server rejects it
        ReportOrder order = new ReportOrder();
        order.setLogin("DRIVER1");
        order.setTransferMethod("WEB_SERVICE");
        order.setInstallation(new Installation("device-1", "key-1"));
        order.setAccount(new ReportOrderAccount(1L));
        new DotInspectionInteractorImpl().submitReportOrder(app, order, token, ignore(OnDotInspectionListener.class));
        Tracking tracking = new Tracking();
        tracking.setVehicleVin(VIN);
        tracking.setDatetimeOccurrence("2026-12-01T11:00:00");
        tracking.setLatitude("30.2672");
        tracking.setLongitude("-97.7431");
        // The tracking row is saved straight to Sugar with no upload attempt, so it is still
        // pending when the service runs.
        SugarRecord.save(tracking);
        // Advancing the main looper 11 s while offline lets any delayed work run. The null check
        // then shows that no upload service started without a network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(app).getNextStartedService());

        // the network returns: the app's receiver asks the helper, which starts the upload 10 s later
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Eleven seconds is one second past the helper's 10 s delay, so the scheduled start has
        // already run when the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SyncOfflineService.class.getName(), start.getComponent().getClassName());
        // As with any started service under Robolectric, the test builds and starts the service
        // itself from the recorded intent.
        ServiceController<SyncOfflineService> service = Robolectric.buildService(SyncOfflineService.class, start).create().startCommand(0, 1);
        // isStoppedBySelf turns true once the service calls stopSelf, which marks the end of the
        // upload run.
        until(() -> shadowOf(service.get()).isStoppedBySelf());

        // Exactly one row per table shows that each queued record went up once and nothing was
        // sent twice.
        assertEquals(1, server.rows("events").size());
        assertEquals(1, server.rows("unidentifiedEvents").size());
        assertEquals(1, server.rows("transactions").size());
        assertEquals(1, server.rows("fuels").size());
        assertFalse(server.rows("fuels").get(0).has("receiptPath")); // queued without a receipt, none uploaded
        assertEquals(1, server.rows("reportOrders").size());
        assertEquals("30.2672", server.rows("tracking").get(0).get("latitude").getAsString());
        // The local queues must be empty after the run, except for the rejected fuel record
        // checked below.
        assertEquals(0, PendingEvent.count());
        assertNull(ReportOrder.fetchOlderPendingReportOrder());
        assertTrue(Tracking.getListPendingTracking().isEmpty());
        // the rejected fuel record stays queued for a later run, and the run has ended
        assertEquals(99L, PendingFuel.getOlder().getFuel().getVehicleId());
        // A default of true means a missing key fails here just as a key still set would.
        assertFalse(GeneralPrefManager.getDefault(app).getBoolean("key_is_syncing").getOr(true));
    }

    /** Driver 11's duty status (code 3) in the stand-in's truck, with this co-driver. */
    public static Event event(Long coDriverId) {
        Event event = new Event();
        event.setDriverId(11L);
        event.setAccountId(1L);
        event.setVehicleVin(VIN);
        event.setDateTimeOccurrence("2026-12-01T08:00:00");
        event.setEventType("1");
        event.setEventCode("3");
        event.setCoDriverId(coDriverId);
        event.setupInfoEvent();
        return event;
    }

    public static UnidentifiedEvent unidentified() {
        UnidentifiedEvent unidentified = new UnidentifiedEvent();
        unidentified.setVehicleVin(VIN);
        unidentified.setAccountId(1);
        unidentified.setDateTimeOccurrence("2026-12-01T07:00:00");
        unidentified.setEventCode("3");
        unidentified.setupInfoEvent();
        return unidentified;
    }

    /** A pending edit of this type moving driver 11's event at previous to 08:30 with code 4. */
    public static NewTransaction patch(String type, String previous) {
        // The item's patch type is fixed, while the transaction's type comes from the argument,
        // and its state is always PENDING.
        PatchItem item = new PatchItem(new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW"), "DRIVER1");
        item.setDriver(new PatchRelation(11));
        item.setPreviousDriver(new PatchRelation(11));
        item.setPreviousDateTimeOccurrence(previous);
        item.setDateTimeOccurrence("2026-12-01T08:30:00");
        item.setDateEdition("2026-12-02T10:00:00");
        item.setEventCode("4");
        item.setVehicle(new PatchRelation(1));
        item.setAccount(new PatchRelation(1));
        NewTransaction transaction = new NewTransaction(new SimplePatchType(type), new SimplePatchType("PENDING"));
        // Collections.singletonList cannot be changed, so it is copied into an ArrayList before
        // the transaction gets it.
        transaction.setItems(new java.util.ArrayList<>(Collections.singletonList(item)));
        return transaction;
    }

    /**
     * Vehicle 1 exists on the server and 99 only locally, which decides whether the upload is
     * accepted. No receipt is set, which matches the receiptPath check.
     */
    public static NewFuel fuel(long vehicleId) {
        NewFuel fuel = new NewFuel();
        fuel.setDatetimeSupply("2026-12-01T09:00:00");
        fuel.setVehicle(new NewFuelObjectId(vehicleId));
        fuel.setDriver(new NewFuelObjectId(11));
        fuel.setJurisdiction(new NewFuelObjectMnemonic("TX"));
        fuel.setFuelType("DIESEL");
        fuel.setQty(100.0);
        return fuel;
    }
}
