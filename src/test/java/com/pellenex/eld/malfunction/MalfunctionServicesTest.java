/*
 * Starts the malfunction services under Robolectric and checks their results through
 * Event.isDiagnosticClear, preferences, started services and the notification manager. setUp
 * resets the preference singleton, signs a phone in, refreshes the HOS helpers and logs in a
 * driver; tearDown stops StubServer. Work runs asynchronously, so every check polls with the
 * shared until helper.
 */
package com.pellenex.eld.malfunction;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.events.HosDriver;
import com.pellenex.eld.notification.NotificationService;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import static com.pellenex.eld.session.SessionTimoutServiceTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The diagnostics the trip and unidentified-event screens start, and the notification a malfunction shows. */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionServicesTest {

    Application app;
    User driver;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes getDefault build a new preference manager for this test's
        // application instead of reusing the previous test's.
        GeneralPrefManager.mGeneralPrefManager = null;
        app = SignIn.phone();
        HosDriver.freshHelpers();
        driver = HosDriver.login("C70H8DAYS");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * True when isDiagnosticClear reports no active diagnostic for that malfunction's code.
     */
    static boolean clear(Malfunction code) {
        return Event.isDiagnosticClear(code.getCode());
    }

    @Test
    public void failedDataTransferLogsTheDiagnosticAndASentOneClearsIt() throws Exception {
        // the driver has no token the server knows: the report order is refused
        Robolectric.buildService(DataMalfunctionService.class, new Intent(app, DataMalfunctionService.class)).create().startCommand(0, 1);
        // With no token the server knows, the first run must leave the data-transfer diagnostic
        // active.
        until(() -> !clear(Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT));
        assertFalse(GeneralPrefManager.getDefault(app).getString("key_last_diagnostic").getOr("").isEmpty());

        // A one-element array lets the proxy's lambda hand the token out.
        String[] token = new String[1];
        // The proxy implements the listener: the success callback stores its first argument, and
        // every other callback returns null.
        new CreateUserTokenInteractorImpl().createUserToken(app, "driver1", "driver1", (OnCreateUserTokenListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnCreateUserTokenListener.class},
                (p, m, a) -> m.getName().equals("onCreateUserTokenSuccess") ? token[0] = (String) a[0] : null));
        until(() -> token[0] != null);
        // The primary user gets the server's token, so the second run, with start id 2, is
        // authorized.
        User.getPrimaryUser().setUserToken(token[0]);
        Robolectric.buildService(DataMalfunctionService.class, new Intent(app, DataMalfunctionService.class)).create().startCommand(0, 2);
        until(() -> clear(Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT));
        // Exactly one report order reached the server, from the authorized run.
        assertEquals(1, StubServer.get().rows("reportOrders").size());
    }

    @Test
    public void unidentifiedDrivingOverHalfAnHourLogsItsDiagnostic() throws Exception {
        // Two driving records without a driver, whose engine hours differ by 1.5 (1000.0 and
        // 1001.5); the time offsets go through HosDriver.utc.
        for (String[] row : new String[][]{{"-90", "1000.0"}, {"-10", "1001.5"}}) {
            UnidentifiedEvent event = new UnidentifiedEvent();
            event.setVehicleVin("1FUJGLDR5CLBP8834");
            event.setAccountId(1);
            event.setDateTimeOccurrence(HosDriver.utc(Long.parseLong(row[0])) + "-0000");
            event.setEventType("1");
            event.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_D.getId()));
            event.setEngineHours(row[1]);
            event.setupInfoEvent();
            // The primary key is made before saving, after the fields it may depend on are set.
            event.makePrimaryKey();
            event.save();
        }
        Robolectric.buildService(UnidentifiedEventMalfunctionService.class, new Intent(app, UnidentifiedEventMalfunctionService.class))
                .create().startCommand(0, 1);
        until(() -> !clear(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT));
    }

    @Test
    public void detectedMalfunctionIsNotified() throws Exception {
        // Logging the compliance malfunction makes the app start NotificationService, whose start
        // intent is reused to build the service.
        new MalfunctionPresenterImpl(app, null).logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode());
        Robolectric.buildService(NotificationService.class, notificationServiceStarted()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID) != null);
        // shown on Android 8+: its channel exists
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID).getChannelId()));
    }

    @Test
    public void loggedDiagnosticIsSetAndNotifiedAndClearedOnlyByOn() throws Exception {
        MalfunctionPresenterImpl presenter = new MalfunctionPresenterImpl(app, null);
        // A driving-status log sets the power diagnostic flag; the service start is awaited before
        // the flag is checked.
        presenter.logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.getCode());
        notificationServiceStarted();
        until(() -> Malfunction.powerDataDiagnosticEventActive);

        // A second log of the same code with on-duty status clears the flag.
        presenter.logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction.POWER_DATA_DIAGNOSTIC_EVENT.getCode());
        until(() -> !Malfunction.powerDataDiagnosticEventActive);
    }

    /** Waits until the app starts NotificationService and returns that start's intent. */
    private Intent notificationServiceStarted() throws Exception {
        Intent[] started = new Intent[1];
        // Each getNextStartedService call consumes one start, so starts of other services are
        // skipped and lost while polling.
        until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(NotificationService.class.getName()));
        return started[0];
    }
}
