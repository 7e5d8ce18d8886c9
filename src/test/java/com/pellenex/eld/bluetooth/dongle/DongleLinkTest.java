/*
 * Runs the app's Bluetooth path, CommService, OpenHandler and DongleHelper, against a StubDongle
 * under Robolectric. Before each test, the shared TruckData is made the one the helpers write to
 * and is reset, the stub is installed, the link is connected with auto-reconnect, and the firmware
 * version is read. After each test the link is ended and the stub stopped. Tests set values on the
 * stub and wait, through await, for them to reach TruckData, the stub's received commands or the
 * saved events. await both sleeps in real time, for the link's threads, and advances the main
 * looper's clock, for delayed main-thread work.
 */
package com.pellenex.eld.bluetooth.dongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.jalnotor.pnd.commlib.CommController.CommType;
import br.com.jalnotor.protocol.open.app.CanVar;
import br.com.jalnotor.protocol.open.app.CommandMessage;
import br.com.jalnotor.protocol.open.app.Event;

import com.orm.SugarRecord;
import com.pellenex.eld.authentication.trip.TripDetailsPresenterImpl;
import com.pellenex.eld.authentication.trip.TripDetailsView;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.events.HosDriver;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.CanProtocol;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's link to the stand-in dongle: CommService, OpenHandler and DongleHelper as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class DongleLinkTest {

    StubDongle dongle;
    TruckData truck;

    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Up to 200 checks, each failed one followed by 50 ms of real sleep and 100 ms of looper
        // time, so about 10 s real and 20 s looper time pass before giving up.
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // met holds the last check, so the message shows only when all 200 checks failed.
        assertTrue("timed out", met);
    }

    /** Each test's ELDApplication makes a new TruckData while the helpers (first init only) keep the first. */
    public static TruckData oneTruckData() throws Exception {
        // The static field is set to DongleHelper's object so the test reads the same TruckData
        // the helpers update.
        Field current = TruckData.class.getDeclaredField("mTruckData");
        current.setAccessible(true);
        current.set(null, DongleHelper.mTruckData);
        return DongleHelper.mTruckData;
    }

    @Before
    public void connect() throws Exception {
        truck = oneTruckData();
        // The one object lives across tests, so values from an earlier test are cleared first.
        truck.reset();

        dongle = StubDongle.install();
        CommService link = CommService.getInstance();
        link.setBluetoothDevice(dongle.getDevice());
        // Auto-reconnect is what lets the dropped-link test see the link come back.
        link.setAutoReconnect(true);
        link.startConnection(CommType.BLUETOOTH);
        await(link::isBtConnected);
        DongleHelper.getInstance().requestFirmwareVersion();
        // A non-empty version shows the link carries requests both ways before any test starts.
        await(() -> !truck.getDongleFirmwareVersion().isEmpty());
        assertEquals("HW: 01.00 | SW: 16.13", truck.getDongleFirmwareVersion());
    }

    @After
    public void disconnect() throws InterruptedException {
        CommService.getInstance().endConnection();
        dongle.stop();
    }

    @Test
    public void telemetryPollsCarryTheVehicleIntoTruckData() throws Exception {
        List<Short> updates = new CopyOnWriteArrayList<>();
        // Each update emits the index of the CAN variable that changed; the indexes are collected
        // to check which ones arrived.
        Disposable watch = truck.truckDataObservable.subscribe(updates::add);
        dongle.speedKmh = 88.5;
        dongle.rpm = 1500;
        dongle.odometerMeters = 321868800L; // 200000 miles
        dongle.engineHours = 4321.5;

        Disposable polls = DongleHelper.getInstance().subscribeRequestVehicleDataAndEngineGauges();
        // The interval change is what starts the polls subscribed above.
        DongleHelper.getInstance().changeTelemetryInterval(DongleHelper.TELEMETRY_NORMAL_INTERVAL);
        await(() -> truck.getResolvedSpeed() > 0);
        polls.dispose();
        watch.dispose();

        assertEquals(88.5f, truck.getResolvedSpeed(), 0.01f);
        assertEquals(1500, truck.getResolvedRpm());
        // 321868800 m is 321868 whole kilometres.
        assertEquals(Long.valueOf(321868), truck.getResolvedTotalDistance());
        // This is one below the 200000 miles set: 321868 km / 1.609344 ≈ 199999.6, which matches
        // miles worked out from the whole kilometres and cut to 199999.
        assertEquals("199999", truck.getLastTotalVehicleMiles());
        assertEquals(4321.5f, truck.getResolvedTotalEngineHours(), 0.01f);
        // The test does not set the VIN or the protocol; they are the stub's own.
        assertEquals("1FUJGLDR5CLBP8834", truck.getResolvedVin());
        assertEquals(CanProtocol.J1939, truck.getResolvedProtocol());
        assertTrue(updates.toString(), updates.contains(CanVar.CAN_VAR_INDEX_SPEED) && updates.contains(CanVar.CAN_VAR_INDEX_DISTANCE) && updates.contains(CanVar.CAN_VAR_INDEX_VEHICLE_ID));
    }

    @Test
    public void tripDetailsOdometerIsSetInTheDongleWhichAcks() throws Exception {
        HosDriver.login("C70H8DAYS");
        // A view whose every method does nothing and returns null, since only the dongle side is
        // checked.
        TripDetailsView view = (TripDetailsView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TripDetailsView.class}, (proxy, method, args) -> null);
        new TripDetailsPresenterImpl(RuntimeEnvironment.getApplication(), view)
                .saveEldRecordData(1, true, "120000", "101", "", new String[]{""});
        await(() -> !dongle.commands.isEmpty());
        CommandMessage set = dongle.commands.get(0);
        assertEquals(0x47, set.getCommandType()); // 5 m steps on software 16.13
        // 120000 miles × 1609.344 = 193121280 m.
        assertEquals(193121280L, dongle.odometerMeters); // 120000 miles
        DongleHelper.getInstance().requestVehicleDataAndEngineGauges();
        // Reading 193121280 m back as 193121 whole km shows the dongle applied the new odometer.
        await(() -> Long.valueOf(193121).equals(truck.getResolvedTotalDistance()));

        // the dongle ACKs the command by its sequence number
        CountDownLatch acked = new CountDownLatch(1);
        // The captured command is sent a second time through OpenHandler to see the stub's ACK
        // reach the callback.
        OpenHandler.getInstance().sendMessage(set, new OpenHandler.OpenSendCallback() {
            @Override
            public void onSuccess() {
                acked.countDown();
            }

            @Override
            public void onFailed() {
            }
        }, true);
        assertTrue(acked.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void drivingEventIsHeldUntilReleasedThenLoggedAsDriving() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        User driver = HosDriver.login("C70H8DAYS");
        // Uses the same "type/code" form that saved builds.
        String driving = "1/" + DutyStatus.DUTY_STATUS_D.getId();
        dongle.speedKmh = 90;
        dongle.sendEvent(Event.EVENT_INDEX_MOTION_START);
        // 500 ms of real time and 2 s of looper time give the event a chance to be saved, which
        // must not happen while it is held.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(saved(driver).isEmpty());

        DongleHelper.getInstance().releaseEvents();
        await(() -> saved(driver).contains(driving));
        assertEquals(0x41, dongle.commands.get(0).getCommandType());
        assertTrue(driver.isDriving());
    }

    /**
     * Reads the saved events of one driver by the driver_id column and formats each one as
     * eventType/eventCode.
     */
    static List<String> saved(User driver) {
        List<String> out = new CopyOnWriteArrayList<>();
        for (com.pellenex.eld.webservice.events.Event e : SugarRecord.find(com.pellenex.eld.webservice.events.Event.class,
                "driver_id = ?", String.valueOf(driver.getDriverId()))) {
            out.add(e.getEventType() + "/" + e.getEventCode());
        }
        return out;
    }

    @Test
    public void droppedLinkReconnectsAndAsksThePinAgain() throws Exception {
        CommService link = CommService.getInstance();
        // Lets DongleHelper ask for the PIN on its own after reconnecting.
        DongleHelper.getInstance().setAbleToRequestPinAutomatically(true);
        dongle.drop();
        await(() -> !link.isBtConnected());
        // -1 after the drop shows the PIN was cleared together with the link.
        assertEquals(-1, truck.getResolvedPin());

        await(link::isBtConnected); // CommController retries after 5 s
        // 1234 is the PIN the stub answers with.
        await(() -> truck.getResolvedPin() == 1234);
        assertTrue(dongle.isLinked());
    }
}
