/*
 * Drives the app's interactors against StubServer, which is started before each test and stopped
 * after it. Listeners are dynamic proxies backed by Calls, which records every callback; await
 * blocks until a named callback arrives, idling the main looper where the answers are delivered,
 * and consumes it so that the next await of the same name waits for a new call. Most calls need a
 * token first, which installToken and userToken get through the login interactor. Assertions then
 * check the listener arguments, the Sugar tables, the preferences and the stub server's rows.
 */
package com.pellenex.eld.stubs.server;

import android.app.Application;
import android.os.Looper;

import com.orm.SugarRecord;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.authentication.changepass.ChangePassInteractorImpl;
import com.pellenex.eld.authentication.changepass.OnChangePassListener;
import com.pellenex.eld.authentication.editprofile.EditProfileInteractorImpl;
import com.pellenex.eld.authentication.editprofile.OnEditProfileFinishedListener;
import com.pellenex.eld.authentication.forgotPass.ForgotPassInteractorImpl;
import com.pellenex.eld.authentication.forgotPass.OnForgotPassFinishedListener;
import com.pellenex.eld.authentication.invite.InviteInteractorImpl;
import com.pellenex.eld.authentication.invite.OnInviteListener;
import com.pellenex.eld.authentication.login.LoginInteractorImpl;
import com.pellenex.eld.authentication.login.OnLoginFinishedListener;
import com.pellenex.eld.chat.conversation.ConversationInteractorImpl;
import com.pellenex.eld.chat.conversation.OnConversationListener;
import com.pellenex.eld.chat.list.MessageListInteractorImpl;
import com.pellenex.eld.chat.list.onMessageListListener;
import com.pellenex.eld.documents.detail.DocumentDetailInteractorImpl;
import com.pellenex.eld.documents.detail.OnDocumentDetailListener;
import com.pellenex.eld.documents.list.DocumentListInteractorImpl;
import com.pellenex.eld.documents.list.onDocumentListListener;
import com.pellenex.eld.dvir.DvirState;
import com.pellenex.eld.events.EventInteractorImpl;
import com.pellenex.eld.events.OnEventListener;
import com.pellenex.eld.dvir.list.ListDvirInteractorImpl;
import com.pellenex.eld.dvir.list.OnListDvirListener;
import com.pellenex.eld.dvir.register.OnRegisterDvirListener;
import com.pellenex.eld.dvir.register.RegisterDvirInteractorImpl;
import com.pellenex.eld.ifta.detail.FuelDetailInteractorImpl;
import com.pellenex.eld.ifta.detail.FuelDetailListener;
import com.pellenex.eld.ifta.list.FuelListInteractorImpl;
import com.pellenex.eld.ifta.list.FuelListListener;
import com.pellenex.eld.inspection.DotInspectionInteractorImpl;
import com.pellenex.eld.inspection.OnDotInspectionListener;
import com.pellenex.eld.location.utils.fetch.LocationInteractorImpl;
import com.pellenex.eld.location.utils.fetch.OnLocationListener;
import com.pellenex.eld.malfunction.MalfunctionInteractorImpl;
import com.pellenex.eld.malfunction.OnMalfunctionListener;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.synchronization.OnSyncListener;
import com.pellenex.eld.synchronization.SyncInteractorImpl;
import com.pellenex.eld.synchronization.offline.SyncOfflineServiceTest;
import com.pellenex.eld.tracking.OnTrackingListener;
import com.pellenex.eld.tracking.TrackingInteractorImpl;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.documents.ArchiveDocument;
import com.pellenex.eld.webservice.documents.Document;
import com.pellenex.eld.webservice.documents.FileDocument;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.dongle.FirmwareVersion;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.certificate.create.CertificationRelation;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.certificate.create.NewCertification;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.location.LocationAddress;
import com.pellenex.eld.webservice.messages.Chat;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.NewMessage;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.tracking.Tracking;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;
import com.pellenex.eld.webservice.user.account.AccountInvite;
import com.pellenex.eld.webservice.user.simple.SimpleUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's interactors, pointed at the server stand-in by eld.server: each call reaches the
 * stand-in, and the app keeps what came back (preferences, Sugar rows, listener results).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {

    /**
     * The VIN that vehicle, inspection and fuel answers are expected to carry.
     */
    private static final String VIN = "1FUJGLDR5CLBP8834";
    private Application app;
    private StubServer server;
    /**
     * Shared by one test's calls; since await removes what it returns, the same callback name can
     * be awaited again for a later call.
     */
    private final Calls calls = new Calls();

    @Before
    public void start() {
        // A fresh stub server for each test; rows written in one test are not read in the next.
        StubServer.start();
        server = StubServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // Stopped after each test, even a failed one, so the next start does not meet a running
        // server.
        StubServer.stop();
    }

    @Test
    public void tokensLoginStatusAndFirmware() throws Exception {
        // One listener proxy takes every login callback, and each expected callback is awaited by
        // name.
        LoginInteractorImpl login = new LoginInteractorImpl(app, calls.as(OnLoginFinishedListener.class));

        login.login("driver1", "driver1");
        // login needs the install token saved in preferences, so it reports an error until
        // installToken has run.
        calls.await("onLoginError");  // no install token yet: the token check fails

        String install = installToken();
        // With the install token in place, a wrong password still gives an error, and only the
        // right one succeeds.
        login.login("driver1", "wrong");
        calls.await("onLoginError");
        login.login("driver1", "driver1");
        Object[] ok = calls.await("onLoginSuccess");
        assertEquals("DRIVER1", ((User) ok[0]).getLogin());
        assertEquals(true, ok[1]);

        login.createUserToken(app, "driver1", "driver1", calls.as(OnCreateUserTokenListener.class));
        String userToken = (String) calls.await("onCreateUserTokenSuccess")[0];
        // The user token must be non-empty and differ from the install token.
        assertFalse(userToken.isEmpty() || userToken.equals(install));
        login.createUserToken(app, "driver1", "wrong", calls.as(OnCreateUserTokenListener.class));
        calls.await("onCreateUserTokenError");

        login.serverStatus();
        assertEquals(true, calls.await("onServerStatus")[0]);
        login.checkFirmwareVersion();
        // The firmware answer is expected to carry version 1.
        assertEquals(1, ((FirmwareVersion) calls.await("onFirmwareVersionLoaded")[0]).getVersion());
    }

    @Test
    public void invitationSignupProfileAndPasswords() throws Exception {
        String install = installToken();
        // The invitation code JOIN-NEW must be accepted and typed as DRIVER.
        new InviteInteractorImpl().invitation("JOIN-NEW", "device-1", "key-1", "phone", "2026-12-01T00:00:00", calls.as(OnInviteListener.class));
        assertEquals("DRIVER", ((InvitationResponse) calls.await("onInvitationSuccess")[0]).getType());

        EditProfileInteractorImpl profile = new EditProfileInteractorImpl();
        profile.listAvailableZone(calls.as(OnEditProfileFinishedListener.class));
        // The first available zone is used for the new user's profile.
        AvailableZone zone = (AvailableZone) ((List<?>) calls.await("onListAvailableZoneSuccess")[0]).get(0);
        NewUserRequest signup = new NewUserRequest("DRIVER");
        signup.getUser().setLogin("newdriver");
        signup.getUser().setPassword("first1");
        signup.getUser().getPerson().setEmail("new@example.com");
        signup.getUser().getPerson().setAvailableZone(zone);
        signup.getUser().getPerson().setAvailableCycleRule("C70H8DAYS");
        signup.setSignature("iVBORw0KGgo=");
        // Signup takes the install token, the invitation code and the request, and answers with
        // the created user.
        profile.insertUserFromMobile(app, install, "JOIN-NEW", signup, calls.as(OnEditProfileFinishedListener.class));
        User created = (User) calls.await("onInsertUserSuccess")[0];
        assertEquals("NEWDRIVER", created.getLogin());
        // the image loader finds the signature at the path the user carries
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(server.url()
                + created.getPerson().getSignatureFileUrl()).openConnection()).getResponseCode());
        // Once signup has used the code, the same invitation request must fail.
        new InviteInteractorImpl().invitation("JOIN-NEW", "device-1", "key-1", "phone", "2026-12-01T00:00:00", calls.as(OnInviteListener.class));
        calls.await("onInvitationError");

        EditUserRequest edit = new EditUserRequest("DRIVER");
        edit.setUser(created);
        edit.getUser().getPerson().setFirstName("Nora");
        profile.updateUserFromMobile(app, install, edit, calls.as(OnEditProfileFinishedListener.class));
        assertEquals("Nora", ((User) calls.await("onUpdateUserSuccess")[0]).getPerson().getFirstName());

        // A separate Calls keeps the token callbacks apart from this test's main recorder.
        Calls tokens = new Calls();
        new LoginInteractorImpl(app, tokens.as(OnLoginFinishedListener.class))
                .createUserToken(app, "newdriver", "first1", tokens.as(OnCreateUserTokenListener.class));
        String userToken = (String) tokens.await("onCreateUserTokenSuccess")[0];
        ChangePassInteractorImpl pass = new ChangePassInteractorImpl();
        // A wrong current password must fail; the right one must succeed and change the stored
        // password.
        pass.updateUserPassword(app, userToken, new ChangePassRequest(created.getId(), "wrong", "second2"), calls.as(OnChangePassListener.class));
        calls.await("onUpdatePasswordError");
        pass.updateUserPassword(app, userToken, new ChangePassRequest(created.getId(), "first1", "second2"), calls.as(OnChangePassListener.class));
        calls.await("onUpdatePasswordSuccess");
        // Index 2 is the third users row, which the test expects to be the newly signed-up driver.
        assertEquals("second2", server.rows("users").get(2).get("password").getAsString());

        ForgotPassInteractorImpl forgot = new ForgotPassInteractorImpl();
        // A known email succeeds and an unknown one fails.
        forgot.retrievePass("new@example.com", calls.as(OnForgotPassFinishedListener.class));
        calls.await("onRetrieveSuccess");
        forgot.retrievePass("nobody@example.com", calls.as(OnForgotPassFinishedListener.class));
        calls.await("onRetrieveError");
    }

    @Test
    public void syncStoresAccountsDonglesUsersPartnersTerminalsAndVehicles() throws Exception {
        String install = installToken();
        SyncInteractorImpl sync = new SyncInteractorImpl();
        // The sync listener is not awaited; the test waits until vehicles are stored and then
        // checks the other tables.
        sync.syncData(app, install, new Calls().as(OnSyncListener.class));
        waitFor(() -> !SugarRecord.listAll(Vehicle.class).isEmpty());

        List<AccountInvite> invites = AccountInvite.getListActive();
        assertEquals("Demo Carrier", invites.get(0).getAccount().getName());
        assertEquals(1, SugarRecord.count(Dongle.class));
        assertEquals(2, SimpleUser.getList().size());
        assertEquals("Partner Freight", SugarRecord.listAll(Partner.class).get(0).getName());
        assertEquals(VIN, SugarRecord.listAll(Vehicle.class).get(0).getVin());
        // The vehicle date-version key for account 1 must have been written by the sync.
        assertFalse(GeneralPrefManager.getDefault(app).getString("key_date_ver_vehicle_1").getOr("").isEmpty());

        assertEquals("Austin Terminal", SugarRecord.listAll(HomeTerminal.class).get(0).getName());

        // the app never calls this step itself; its endpoint answers all the same
        sync.syncHomeTerminal(app, install, invites, 0, new Calls().as(OnSyncListener.class));
        // Waits until the home terminal date-version key for account 1 is written.
        waitFor(() -> !GeneralPrefManager.getDefault(app).getString("key_date_ver_home_terminal_1").getOr("").isEmpty());
    }

    @Test
    public void eventsUnidentifiedEventsPatchesAndCertifications() throws Exception {
        String install = installToken();
        EventInteractorImpl events = new EventInteractorImpl();
        // Built by the offline sync test's helper, so both tests submit events of the same shape.
        events.submitEvent(app, SyncOfflineServiceTest.event(12L), install, calls.as(OnEventListener.class));
        calls.await("onCreateEventSuccess");
        events.fetchEvent(app, install, "11", calls.as(OnEventListener.class));
        Event fetched = (Event) ((List<?>) calls.await("onFetchEventSuccess")[0]).get(0);
        // The fetched event for "11" is expected to carry event code "3".
        assertEquals("3", fetched.getEventCode());

        events.submitUnidentifiedEvent(app, SyncOfflineServiceTest.unidentified(), install, calls.as(OnEventListener.class));
        calls.await("onCreateUnidentifiedEventSuccess");
        events.fetchUnidentifiedEvent(app, install, new String[]{"1"}, calls.as(OnEventListener.class));
        assertEquals(1, ((List<?>) calls.await("onFetchUnidentifiedEventSuccess")[0]).size());

        // The patch is built around the fetched event's occurrence time.
        NewTransaction transaction = SyncOfflineServiceTest.patch("TEAM_USER_EDIT", fetched.getDateTimeOccurrence());
        events.submitPatch(app, transaction, install, "2026-12-01", calls.as(OnEventListener.class));
        calls.await("onCreatePatchSuccess");
        Calls login = new Calls();
        new LoginInteractorImpl(app, login.as(OnLoginFinishedListener.class)).login("driver1", "driver1");
        User driver = (User) login.await("onLoginSuccess")[0];
        // fetchPatchEldRecord is run with driver1 as the foreground user; the finally block logs
        // out so the user does not stay signed in if an assertion fails.
        driver.setAsForegroundUser();
        try {
            events.fetchPatchEldRecord(app, install, 11L, null, null, calls.as(OnEventListener.class));
            assertEquals(1, ((List<?>) calls.await("onFetchPatchEldRecordSuccess")[0]).size());
            // The fetched patch must also be stored as exactly one Patch row.
            assertEquals(1, SugarRecord.count(Patch.class));
        } finally {
            driver.logout();
        }
        events.fetchPatchTransaction(install, 11, "TEAM_USER_EDIT", calls.as(OnEventListener.class));
        PatchTransaction pending = (PatchTransaction) ((List<?>) calls.await("onFetchPatchTransactionSuccess")[0]).get(0);
        assertEquals("2026-12-01T08:30:00", pending.getList().get(0).getDateTimeOccurrence());
        // After confirming, the pending transaction list for the same driver and type must be
        // empty.
        events.assumeOrReject(install, new RequestConfirmedOrRejected(pending.getId(), "CONFIRMED"), "2026-12-01", calls.as(OnEventListener.class));
        calls.await("onAssumeOrRejectSuccess");
        events.fetchPatchTransaction(install, 11, "TEAM_USER_EDIT", calls.as(OnEventListener.class));
        assertTrue(((List<?>) calls.await("onFetchPatchTransactionSuccess")[0]).isEmpty());

        // The certification names driver 11 and vehicle 1, and is active.
        NewCertification certification = new NewCertification();
        certification.setDriver(new CertificationRelation(11));
        certification.setVehicle(new CertificationRelation(1));
        certification.setDateTimeOccurrence("2026-12-02T09:00:00");
        certification.setCertifiedDate("2026-12-01");
        certification.setActive(true);
        CertifyRequest request = new CertifyRequest();
        request.setInsertCertificates(Collections.singletonList(certification));
        // An empty inactivation list is set explicitly next to the one new certificate.
        request.setInactivateCertificates(new ArrayList<>());
        events.createCertification(app, request, install, "2026-12-01", calls.as(OnEventListener.class));
        calls.await("onCreateCertificationSuccess");
        events.fetchCertification(app, install, 11, calls.as(OnEventListener.class));
        calls.await("onFetchCertificationSuccess");
        // Fetching stores the certification locally, and exactly one row must exist.
        assertEquals(1, SugarRecord.count(Certification.class));
    }

    @Test
    public void dvirDefectsCreateReviewFinishAndList() throws Exception {
        // DVIR calls use the user token rather than the install token.
        String token = userToken();
        ListDvirInteractorImpl list = new ListDvirInteractorImpl();
        list.getDvirVersion(token, calls.as(OnListDvirListener.class));
        // The defect list loaded with the DVIR version must have three entries.
        assertEquals(3, ((List<?>) calls.await("onDefectsLoaded")[0]).size());

        NewInspection inspection = new NewInspection();
        inspection.setVehicleId(1);
        inspection.setUserId(1);
        inspection.setDateCreation("2026-12-01T08:00:00");
        NewItem item = new NewItem();
        item.setFieldId(1);
        item.setBoolValue(true);
        inspection.addItem(item);
        RegisterDvirInteractorImpl register = new RegisterDvirInteractorImpl();
        register.createInspection(token, inspection, calls.as(OnRegisterDvirListener.class));
        Inspection created = (Inspection) calls.await("onCreateInspectionSuccess")[0];
        assertEquals(VIN, created.getVehicle().getVin());

        // The review is built from the created inspection with 2 as its second argument, and the
        // answer must name DRIVER2 as verifier.
        ReviewInspection review = new ReviewInspection(created, 2);
        review.setInspectionReviewStateId(DvirState.SUPPORT_MECHANIC_FIXED.getId());
        register.reviewInspection(token, review, calls.as(OnRegisterDvirListener.class));
        Inspection reviewed = (Inspection) calls.await("onReviewInspectionSuccess")[0];
        assertEquals("DRIVER2", reviewed.getUserVerify().getLogin());

        // Finishing with state FINISHED_OK must come back with that mnemonic.
        FinishInspection finish = new FinishInspection(reviewed, 1);
        finish.setInspectionFinishStateId(DvirState.FINISHED_OK.getId());
        register.finishInspection(token, finish, calls.as(OnRegisterDvirListener.class));
        Inspection finished = (Inspection) calls.await("onFinishInspectionSuccess")[0];
        assertEquals("FINISHED_OK", finished.getInspectionState().getMnemonic());

        list.getListInspection(app, token, VIN, calls.as(OnListDvirListener.class));
        ResponseInspect loaded = (ResponseInspect) calls.await("onInspectionsLoaded")[0];
        assertEquals(1, loaded.getInspections().size());
        // Loading the list must both answer with one inspection and store it locally.
        assertEquals(1, Inspection.getList().size());
    }

    @Test
    public void fuelUploadListAndArchive() throws Exception {
        String install = installToken();
        // Built by the offline sync test's helper, with a creation time and a receipt image added.
        NewFuel fuel = SyncOfflineServiceTest.fuel(1);
        fuel.setDatetimeCreation("2026-12-01T09:05:00");
        fuel.setReceiptImg("iVBORw0KGgo=");
        new FuelDetailInteractorImpl().uploadFuel(app, install, fuel, calls.as(FuelDetailListener.class));
        Fuel uploaded = (Fuel) calls.await("onUploadSuccess")[0];
        // The uploaded fuel is expected back with jurisdiction id 44 and is stored as one Fuel
        // row.
        assertEquals(44, uploaded.getJurisdictionId());
        assertEquals(1, SugarRecord.count(Fuel.class));

        FuelListInteractorImpl list = new FuelListInteractorImpl();
        list.getFuels(app, install, VIN, calls.as(FuelListListener.class));
        List<?> fuels = (List<?>) calls.await("onFuelLoaded")[0];
        assertEquals(1, fuels.size());
        // Archiving the listed fuel must answer with it marked inactive.
        list.archiveFuel(app, install, (Fuel) fuels.get(0), calls.as(FuelListListener.class));
        assertFalse(((Fuel) calls.await("onArchiveSuccess")[0]).isActive());
    }

    @Test
    public void documentsUploadListAndArchive() throws Exception {
        String token = userToken();
        FileDocument file = new FileDocument();
        file.setTitle("Bill of lading");
        file.setName("bol.png");
        file.setAccountId(1);
        file.setFile("iVBORw0KGgo=");
        // Uploads to account 1 with the user token; the answer must name the documents bucket.
        new DocumentDetailInteractorImpl().uploadDocument(token, 1, file, calls.as(OnDocumentDetailListener.class));
        Document uploaded = (Document) calls.await("onUploadSuccess")[0];
        assertEquals("documents", uploaded.getBucketName());

        DocumentListInteractorImpl list = new DocumentListInteractorImpl();
        list.getDocuments(app, token, 1, calls.as(onDocumentListListener.class));
        calls.await("onDocumentLoaded");
        // The loaded list is stored locally and read back for account 1.
        assertEquals("Bill of lading", Document.getList(1).get(0).getTitle());

        ArchiveDocument archive = new ArchiveDocument();
        archive.setUserId(1);
        // The archive request is identified by user id and the uploaded document's creation time;
        // the server row must become inactive.
        archive.setDateCreation(uploaded.getDateCreation());
        list.archiveDocument(token, archive, calls.as(onDocumentListListener.class));
        calls.await("onArchiveSuccess");
        assertFalse(server.rows("documents").get(0).get("active").getAsBoolean());
    }

    @Test
    public void chatsMessagesAndSending() throws Exception {
        String token = userToken();
        new MessageListInteractorImpl().getChats(calls.as(onMessageListListener.class), token, 1);
        calls.await("onChatsLoaded");
        // Loading chats must store the chat for account 1 under the carrier's name.
        assertEquals("Demo Carrier", Chat.getChatByAccount(1).getAccountName());

        NewMessage message = new NewMessage();
        message.setSourceUserId(1);
        message.setTargetAccountId(1);
        message.setDatetimeCreation("2026-12-02T10:00:00");
        message.setMessage("Arrived at the dock");
        ConversationInteractorImpl conversation = new ConversationInteractorImpl();
        conversation.sendMessage(Collections.singletonList(message), token, calls.as(OnConversationListener.class));
        calls.await("onSendMessageSuccess");
        conversation.getMessages(calls.as(OnConversationListener.class), token, 1, 1);
        List<?> messages = (List<?>) calls.await("onMessagesLoaded")[0];
        // The sent text is expected at index 1 of the loaded messages.
        assertEquals("Arrived at the dock", ((Message) messages.get(1)).getMessage());
    }

    @Test
    public void reportOrdersFromInspectionAndMalfunction() throws Exception {
        String token = userToken();
        ReportOrder order = new ReportOrder();
        order.setLogin("DRIVER1");
        order.setTransferMethod("WEB_SERVICE");
        new DotInspectionInteractorImpl().submitReportOrder(app, order, token, calls.as(OnDotInspectionListener.class));
        calls.await("onReportOrderSuccess");
        new MalfunctionInteractorImpl().reportOrder(order, token, calls.as(OnMalfunctionListener.class));
        calls.await("onReportOrderSuccess");
        // The token "1" must be rejected, giving an error.
        new MalfunctionInteractorImpl().reportOrder(order, "1", calls.as(OnMalfunctionListener.class));
        calls.await("onReportOrderError");
        // Only the two accepted orders are stored, and the second, sent by the malfunction path,
        // must be flagged as simulated.
        assertEquals(2, server.rows("reportOrders").size());
        assertTrue(server.rows("reportOrders").get(1).get("simulate").getAsBoolean());
    }

    @Test
    public void trackingUploadsPendingRecords() throws Exception {
        Tracking tracking = new Tracking();
        tracking.setVehicleVin(VIN);
        tracking.setDatetimeOccurrence("2026-12-02T11:00:00");
        tracking.setLatitude("30.2672");
        tracking.setLongitude("-97.7431");
        // Saved locally first, so the record counts as pending tracking.
        SugarRecord.save(tracking);
        new TrackingInteractorImpl(app, calls.as(OnTrackingListener.class)).submitTrackingData();
        calls.await("onTokenInvalid");  // no install token yet

        installToken();
        new TrackingInteractorImpl(app, calls.as(OnTrackingListener.class)).submitTrackingData();
        calls.await("onSubmitSuccess");
        // After a successful upload nothing is left pending, and the server row must hold the
        // submitted latitude.
        assertTrue(Tracking.getListPendingTracking().isEmpty());
        assertEquals("30.2672", server.rows("tracking").get(0).get("latitude").getAsString());
    }

    @Test
    public void geocodingAnswersTheNearestPlace() throws Exception {
        // These coordinates must resolve to the nearest place the stub server knows, formatted as
        // shown.
        new LocationInteractorImpl().fetchLocationAddress(30.30, -97.70, calls.as(OnLocationListener.class));
        assertEquals("Austin, TX, USA", ((LocationAddress) calls.await("onLocationAddressLoaded")[0]).getFormattedAddress());
    }

    /** Gets an install token the way the app does; it is kept as key_install_token. */
    private String installToken() throws Exception {
        // A local recorder, so that getting the token does not consume callbacks the calling test
        // waits for.
        Calls calls = new Calls();
        new LoginInteractorImpl(app, calls.as(OnLoginFinishedListener.class))
                .createMobileToken(app, "device-1", "key-1", calls.as(OnCreateUserTokenListener.class));
        String token = (String) calls.await("onCreateMobileTokenSuccess")[0];
        // The token passed to the listener must also be saved under key_install_token, which later
        // calls read.
        assertEquals(token, GeneralPrefManager.getDefault(app).getString("key_install_token").getOr(""));
        return token;
    }

    /**
     * A user token for driver1, for interactors that take the token as an argument.
     */
    private String userToken() throws Exception {
        Calls calls = new Calls();
        new LoginInteractorImpl(app, calls.as(OnLoginFinishedListener.class))
                .createUserToken(app, "driver1", "driver1", calls.as(OnCreateUserTokenListener.class));
        return (String) calls.await("onCreateUserTokenSuccess")[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms for up to 30 s, idling the main looper before each check so that
        // posted results are applied.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }

    /** Any listener interface; records the calls it gets so that a test can wait for one. */
    static final class Calls implements InvocationHandler {
        /**
         * Each recorded call as {method name, arguments}; guarded by this object's monitor, since
         * callbacks may come from other threads.
         */
        private final List<Object[]> seen = new ArrayList<>();

        <T> T as(Class<T> type) {
            // The proxy implements only the given interface and sends every call to this recorder.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            // equals, hashCode and toString are answered here, so that using a proxy in
            // collections or messages does not record calls.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "Calls";
            // A call with no arguments gets an empty array, so await always returns an array.
            seen.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
            // Wakes an await that is waiting for this call.
            notifyAll();
            // Returns null, which suits void listener methods; a proxied method with a primitive
            // return type would get a NullPointerException.
            return null;
        }

        /** The arguments of the first not yet taken call of this name; fails after 30 s. Answers come on the main looper. */
        synchronized Object[] await(String name) throws InterruptedException {
            // The deadline is taken from nanoTime, so changes to the wall clock do not shorten or
            // lengthen the wait.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            while (true) {
                // Takes the earliest matching call and removes it, so two calls of the same name
                // are returned by two awaits in arrival order.
                for (Object[] call : seen)
                    if (call[0].equals(name)) {
                        seen.remove(call);
                        return (Object[]) call[1];
                    }
                if (System.nanoTime() > end) break;
                // wait releases the monitor so other threads can record calls; then the main
                // looper is idled, since callbacks delivered there run on this thread.
                wait(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // On timeout, the message lists the names of calls that came but were not taken, to
            // show what arrived instead.
            List<Object> names = new ArrayList<>();
            for (Object[] call : seen) names.add(call[0]);
            throw new AssertionError("no " + name + " call; got " + names);
        }
    }
}
