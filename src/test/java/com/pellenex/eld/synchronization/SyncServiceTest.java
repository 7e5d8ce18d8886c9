/*
 * Drives the reference-data sync from start to finish under Robolectric. The dongle presenter's
 * startSync starts a SyncService intent, and the test runs that service itself and waits until the
 * sync-done observable has fired once. It then checks the preferences, the application's sync flag
 * and the Sugar tables for the downloaded accounts, users, dongle, partner, vehicle, home
 * terminal, patch lookups and license states. StubServer answers the requests and is stopped after
 * each test.
 */
package com.pellenex.eld.synchronization;

import android.app.Application;
import android.content.Intent;

import com.orm.SugarRecord;
import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.authentication.SignIn;
import com.pellenex.eld.bluetooth.dongle.ConnectDonglePresenterImpl;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.events.patch.PatchTransactionState;
import com.pellenex.eld.webservice.events.patch.PatchTransactionType;
import com.pellenex.eld.webservice.events.patch.PatchType;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.account.AccountInvite;
import com.pellenex.eld.webservice.user.simple.SimpleUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reference-data sync and the city list, started as the dongle screen and the sync start them. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    Application app;

    @Before
    public void setUp() {
        // Clearing the shared preference-manager singleton makes getDefault build a new one for
        // this test's application instead of reusing one from an earlier test.
        GeneralPrefManager.mGeneralPrefManager = null;
        app = SignIn.phone();
    }

    @After
    public void tearDown() {
        // Stopping the stub server after each test means the next test gets a new instance with no
        // stored rows.
        StubServer.stop();
    }

    @Test
    public void syncSavesReferenceDataClearsFlagAndTellsObservers() throws Exception {
        SignIn.installToken();
        AtomicInteger told = new AtomicInteger();
        // A counter, rather than a flag, lets the wait below require exactly one done signal. The
        // subscription is disposed once the wait ends, so later syncs cannot change the count.
        Disposable watch = EldObservables.getInstance().eldDataSyncDoneObservable.subscribe(done -> told.incrementAndGet());

        new ConnectDonglePresenterImpl(app, null).startSync();
        // Robolectric only records a started service without running it, so the test reads the
        // intent and builds and starts the service itself.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        SignIn.until(() -> told.get() == 1);
        watch.dispose();

        GeneralPrefManager pref = GeneralPrefManager.getDefault(app);
        // A default of true makes a missing key fail the check instead of passing it.
        assertFalse(pref.getBoolean("key_is_syncing_data").getOr(true));
        assertTrue(ELDApplication.wasSyncDone());
        assertEquals("Demo Carrier", AccountInvite.getListActive().get(0).getAccount().getName());
        assertEquals(2, SimpleUser.getList().size());
        assertEquals(1, SugarRecord.count(Dongle.class));
        assertEquals(1, SugarRecord.count(Partner.class));
        assertEquals(1, SugarRecord.count(Vehicle.class));
        // home terminals arrive with the users and again from their own step, tied to the account
        HomeTerminal terminal = SugarRecord.listAll(HomeTerminal.class).get(0);
        assertEquals(1L, terminal.getAccount().getId());
        // The suffix 1 is the account id checked just above. The empty default makes a missing
        // version stamp fail.
        assertFalse(pref.getString("key_date_ver_home_terminal_1").getOr("").isEmpty());
        assertEquals(4, PatchType.count());
        assertTrue(PatchTransactionState.count() > 0 && PatchTransactionType.count() > 0);
        assertFalse(LicenseIssuingState.getList().isEmpty());
    }
}
