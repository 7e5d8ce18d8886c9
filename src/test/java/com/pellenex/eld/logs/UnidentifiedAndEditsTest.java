/*
 * Drives the logs screen's unidentified-events tab and its driver and carrier edit tabs end to end
 * under Robolectric. The static helpers post unidentified events or pending edit transactions to
 * StubServer through the app's own EventsAPI. Each test then builds ListLogsActivity, switches to
 * a tab, waits for the RecyclerView rows and clicks a row's action. It checks what the server
 * recorded as transactions and, after home() lets HomeActivity sync, which events the local day
 * holds. The server rows are posted before the activity is built, so the tab's first load finds
 * them, and the tests lean on LogsDriver's signed-in user plus its idle, until and upload helpers.
 */
package com.pellenex.eld.logs;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.events.EventHelperTest;
import com.pellenex.eld.events.EventInteractorImpl;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.logs.unidentified.UnidentifiedEventHolder;
import com.pellenex.eld.logs.previous.events.DayLogsActivityTest;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.EventsAPI;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.events.patch.create.SimplePatchType;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.hos.HOSData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The logs screen's unidentified-events tab and its driver/carrier edit tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnidentifiedAndEditsTest extends LogsDriver {

    /**
     * The truck's ELD recorded a duty change this many hours back while no driver was signed in, built as
     * EventHelper.createUnidentifiedEvent builds it, and its phone uploaded it through the app's EventsAPI.
     */
    static void recordedWithoutDriver(int hoursBack, DutyStatus status) throws Exception {
        // A UTC calendar is used so hoursBack moves the current instant whatever the device zone
        // is; hoursBack 3 gives an event stamped three hours before now.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.HOUR_OF_DAY, -hoursBack);
        // The calendar becomes the dongle message whose timestamp the unidentified event takes.
        EventWithAIMessage msg = EventHelperTest.stamped(c);
        Application app = RuntimeEnvironment.getApplication();
        UnidentifiedEvent e = UnidentifiedEvent.createBaseUnidentifiedEvent(app, msg, null);
        e.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        e.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        e.setEventCode(String.valueOf(status.getId()));
        // The number comes from the app's own sequencer, so each seeded event gets a fresh
        // sequence id, as events recorded on the phone do.
        e.setSequenceId(String.valueOf(EventHelper.Sequencer.getNewSeqNumber(app)));
        // The check value is computed only after origin, type, code and sequence are set on the
        // event.
        e.calculateEventDataCheckValue();
        e.setupInfoEvent();
        // getOr("") yields an empty install token when the preference was never written.
        String install = GeneralPrefManager.getDefault(app).getString("key_install_token").getOr("");
        // The call runs synchronously, and the assertion stops the test here if the server refuses
        // the event, so a later failure cannot be blamed on the list.
        assertTrue(new EventInteractorImpl().createAPI("https://api.trucklog.example", EventsAPI.class)
                .createUnidentifiedEvent(StubServer.CLIENT_AUTH, install, e).execute().isSuccessful());
    }

    /**
     * setCurrentItem alone does not create the page; the idle gives the pager time to attach the
     * fragment, so getView() is not null when the RecyclerView is looked up through the
     * TabAdapter.
     */
    static RecyclerView tab(ListLogsActivity activity, int tab) {
        activity.getViewPager().setCurrentItem(tab);
        LogsDriver.idle();
        return ((BaseTabbedActivity.TabAdapter) activity.getViewPager().getAdapter()).getFragment(tab).getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void assumeAnUnidentifiedEventAndRejectAnother() throws Exception {
        // Two events without a driver: driving three hours back and on-duty two hours back. Both
        // must be on the server before the screen opens.
        recordedWithoutDriver(3, DutyStatus.DUTY_STATUS_D);
        recordedWithoutDriver(2, DutyStatus.DUTY_STATUS_ON);
        assertEquals(2, StubServer.get().rows("unidentifiedEvents").size());

        ListLogsActivity activity = Robolectric.buildActivity(ListLogsActivity.class).setup().visible().get();
        LogsDriver.idle();
        RecyclerView list = tab(activity, ListLogsActivity.TAB_UNIDENTIFIED_LOG);
        // The wait also requires row 0 to be laid out, because the clicks below need a bound view
        // and not just an adapter count.
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 2 && LogsDriver.row(list, 0) != null);

        LogsDriver.row(list, 0).findViewById(R.id.delete).performClick();   // rejected: kept on the device only
        LogsDriver.idle();
        // After one idle the count has already dropped to 1, so the reject is applied locally
        // without a server round trip.
        assertEquals(1, list.getAdapter().getItemCount());
        // The first row was the on-duty event, so the remaining row is the older driving one; rows
        // list the newest first.
        LogsDriver.row(list, 0).findViewById(R.id.confirm).performClick();
        // Confirming assumes the event for the signed-in driver, and the row leaves the list once
        // that is handled.
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 0);

        // The assume transaction goes out through the upload queue, so the server holds it only
        // after this call.
        LogsDriver.upload();
        List<JsonObject> sent = StubServer.get().rows("transactions");
        // The newest server transaction is the one the confirm produced.
        JsonObject t = sent.get(sent.size() - 1);
        assertEquals("UNIDENTIFIED_LOG_ASSUME", t.get("type").getAsString());
        assertEquals("CONFIRMED", t.get("state").getAsString());
        JsonObject assumed = null;
        List<String> types = new ArrayList<>();
        // Collects each item's type mnemonic and keeps the PATCH_NEW item, which is the event as
        // it now belongs to the driver.
        for (JsonElement item : t.getAsJsonArray("items")) {
            types.add(item.getAsJsonObject().getAsJsonObject("type").get("mnemonic").getAsString());
            if (types.get(types.size() - 1).equals("UNIDENTIFIED_LOG_PATCH_NEW")) assumed = item.getAsJsonObject();
        }
        assertTrue(types.containsAll(Arrays.asList("UNIDENTIFIED_LOG_BASE_REPLACE", "UNIDENTIFIED_LOG_PATCH_NEW")));
        // The assumed event is sent under the username DRIVER1.
        assertEquals("DRIVER1", assumed.get("eldUsername").getAsString());
        assertEquals(String.valueOf(DutyStatus.DUTY_STATUS_D.getId()), assumed.get("eventCode").getAsString()); // the older one, left in the list
    }

    /** A row that showed a transaction to assume, reused for an unidentified event, loses the transaction's red. */
    @Test
    public void aRowReusedForAnEventIsNotMarkedAsATransaction() throws Exception {
        // Binds one holder twice, first to a transaction line and then to an event line, as
        // RecyclerView reuse of a row would do.
        Application app = RuntimeEnvironment.getApplication();
        PatchTransaction transaction = new PatchTransaction();
        // The transaction gets an empty item list, so binding it has no events to show.
        transaction.setList(new ArrayList<>());
        UnidentifiedEvent event = UnidentifiedEvent.createBaseUnidentifiedEvent(app,
                EventHelperTest.stamped(Calendar.getInstance(TimeZone.getTimeZone("UTC"))), null);
        event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        event.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_ON.getId()));
        // The theme wrapper lets the inflated row resolve the app theme's attributes outside any
        // activity.
        View row = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.item_unidentified_event, null);
        UnidentifiedEventHolder holder = new UnidentifiedEventHolder(app, row, null,
                Arrays.asList(new LineItem(transaction, false, 0, 0), new LineItem(event, false, 0, 0)));
        holder.bindItem(0);
        holder.bindItem(1);
        // A null background on the day layout shows the second bind undid the colouring the
        // transaction bind applied.
        assertNull(row.findViewById(R.id.layout_log_day).getBackground());
    }

    /** One recorded on this phone (dongle message, pending queue, upload): the server's answer takes the place of the queued row. */
    @Test
    public void anUploadedUnidentifiedEventIsKeptOnce() throws Exception {
        // Takes the phone's path: createUnidentifiedEvent queues the event locally, and upload
        // sends it.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        EventWithAIMessage msg = EventHelperTest.stamped(c);
        EventHelper.getInstance().createUnidentifiedEvent(DutyStatus.DUTY_STATUS_D, msg);
        LogsDriver.upload();
        assertEquals(1, StubServer.get().rows("unidentifiedEvents").size());
        // One server row and one local row mean the server's reply replaced the queued record
        // rather than being stored next to it.
        assertEquals(1, SugarRecord.count(UnidentifiedEvent.class));
    }

    /**
     * An edit proposed to the driver, shaped as the app's own transfer proposal (TransferDriverPresenterImpl) and
     * posted as the app posts a transaction: the record as it is, and the proposed one awaiting his answer.
     */
    static void propose(String type, Event original, boolean toCoDriver, DutyStatus status) throws Exception {
        // The transaction starts PENDING. The base item holds the record unchanged (toCoDriver
        // false), and the proposed item is a second copy of the same record with toCoDriver, the
        // new code and a new location.
        NewTransaction t = new NewTransaction(new SimplePatchType(type), new SimplePatchType("PENDING"));
        PatchItem base = new PatchItem(new SimplePatchType("IDENTIFIED_LOG_BASE_REPLACE"), original.getEldUsername());
        base.setEvent(original, false);
        PatchItem proposed = new PatchItem(new SimplePatchType("IDENTIFIED_LOG_PATCH_NEW"), original.getEldUsername());
        proposed.setEvent(original, toCoDriver);
        proposed.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REQUESTED.getId()));
        proposed.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_EDIT_REQUEST_BY_AN_AUTHENTICATED_USER.getId()));
        proposed.setEventCode(String.valueOf(status.getId()));
        proposed.setDriversLocationDescription("Round Rock, TX");
        // The base item is added before the proposed one, in the same order as the items are
        // built.
        t.getItems().add(base);
        t.getItems().add(proposed);
        String install = GeneralPrefManager.getDefault(RuntimeEnvironment.getApplication()).getString("key_install_token").getOr("");
        assertTrue(new EventInteractorImpl().createAPI("https://api.trucklog.example", EventsAPI.class)
                .patchEventCreation(StubServer.CLIENT_AUTH, install, t).execute().isSuccessful());
    }

    /** Back home, as the driver goes after answering: home's resume syncs his events and patches. */
    static void home() {
        // setup() runs create, start and resume, and the resume does the sync; the controller is
        // dropped since only its side effects matter.
        Robolectric.buildActivity(HomeActivity.class).setup().visible();
        LogsDriver.idle();
    }

    /** Whether the driver's day, as the day screen lists it, holds an event with this duty status. */
    static boolean dayShows(String day, long driverId, DutyStatus status) {
        // Event codes are stored as strings, so the status id is turned into a string before
        // comparing against each event the day query returns.
        return Event.fetchByDate(day, driverId).stream().anyMatch(e -> String.valueOf(status.getId()).equals(e.getEventCode()));
    }

    @Test
    public void acceptACarrierEdit() throws Exception {
        // Puts an on-duty event on the driver's log now; the idle lets it save before
        // fetchMostRecent reads it.
        EventHelper.getInstance().driverChangeDutyStatus(user, DutyStatus.DUTY_STATUS_ON, null, "Austin, TX", "loading");
        LogsDriver.idle();
        // The carrier proposes turning that latest on-duty event into sleeper berth.
        propose("CARRIER_EDIT", Event.fetchMostRecent(user.getDriverId()), false, DutyStatus.DUTY_STATUS_SB);

        ListLogsActivity activity = Robolectric.buildActivity(ListLogsActivity.class).setup().visible().get();
        LogsDriver.idle();
        RecyclerView list = tab(activity, ListLogsActivity.TAB_CARRIER_EDIT);
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 1 && LogsDriver.row(list, 0) != null);
        assertEquals(activity.getString(R.string.carrier_suggestion), ((TextView) LogsDriver.row(list, 0).findViewById(R.id.suggestion_label)).getText().toString());
        // The chart's entries are private, so reflection reads mHosData; one entry flagged as
        // editing means the proposed status is drawn apart.
        assertTrue(((List<HOSData>) ReflectionHelpers.getField(LogsDriver.row(list, 0).findViewById(R.id.hos_chart), "mHosData")).stream().anyMatch(HOSData::isEditing));   // the suggestion is highlighted
        LogsDriver.row(list, 0).findViewById(R.id.confirm).performClick();
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 0);

        // Index 0 is the transaction propose posted, so its state moved from PENDING to CONFIRMED
        // instead of a new transaction being added.
        JsonObject t = StubServer.get().rows("transactions").get(0);
        assertEquals("CARRIER_EDIT", t.get("type").getAsString());
        assertEquals("CONFIRMED", t.get("state").getAsString());
        home();
        String today = DayLogsActivityTest.day(0);
        LogsDriver.until(() -> dayShows(today, user.getDriverId(), DutyStatus.DUTY_STATUS_SB));   // the accepted SB took the ON's place
        // After the sync the on-duty code no longer appears in today's events.
        assertFalse(dayShows(today, user.getDriverId(), DutyStatus.DUTY_STATUS_ON));
    }

    @Test
    public void rejectATeammatesTransfer() throws Exception {
        User co = new Gson().fromJson(StubServer.get().rows("users").get(1), User.class);   // DRIVER2 drove an hour ago
        co.save(false);   // the team's second driver, signed in on this phone too
        User.setSecondaryUser(co);
        // The driving record belongs to the second driver and names the signed-in user as its
        // co-driver.
        Event driven = Event.createBaseEvent(RuntimeEnvironment.getApplication(), co, null, false, false, false);
        driven.setCoDriverId(user.getDriverId());
        // 3600000 ms is one hour, formatted in UTC and given a "-0000" offset suffix.
        driven.setDateTimeOccurrence(DateUtils.millisToDateString(System.currentTimeMillis() - 3600000L, "yyyy-MM-dd'T'HH:mm:ss", "UTC") + "-0000");
        driven.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        driven.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_D.getId()));
        driven.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        driven.setSequenceId("7");
        // The proposal keeps the driving status, so only whose log the driving is on changes, with
        // toCoDriver set on the proposed copy.
        propose("TEAM_USER_EDIT", driven, true, DutyStatus.DUTY_STATUS_D);

        ListLogsActivity activity = Robolectric.buildActivity(ListLogsActivity.class).setup().visible().get();
        LogsDriver.until(() -> ShadowAlertDialog.getLatestDialog() != null);   // "you have driver edits": go there
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LogsDriver.idle();
        // Answering the dialog's positive button has switched the pager to the driver-edit tab, so
        // tab() is not needed to select it.
        assertEquals(ListLogsActivity.TAB_DRIVER_EDIT, activity.getViewPager().getCurrentItem());
        RecyclerView list = ((BaseTabbedActivity.TabAdapter) activity.getViewPager().getAdapter()).getFragment(ListLogsActivity.TAB_DRIVER_EDIT).getView().findViewById(R.id.recyclerview);
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 1 && LogsDriver.row(list, 0) != null);
        // The row names the teammate who proposed the transfer.
        assertEquals("DRIVER2", ((TextView) LogsDriver.row(list, 0).findViewById(R.id.from_driver_name)).getText().toString());
        LogsDriver.row(list, 0).findViewById(R.id.reject).performClick();
        LogsDriver.until(() -> list.getAdapter().getItemCount() == 0);
        // Rejecting updates the posted transaction's state on the server.
        assertEquals("REJECTED", StubServer.get().rows("transactions").get(0).get("state").getAsString());
        home();
        Calendar c = DateUtils.getUtcCalendar();   // the driven hour's log day, as DayLogsActivityTest.day names days
        c.add(Calendar.HOUR_OF_DAY, -1);
        // The offset is removed in the same way as in DayLogsActivityTest.day, so an hour taken
        // back across midnight lands on the previous log day and not on today.
        c.setTimeInMillis(c.getTimeInMillis() - Event.getTimezoneOffset(c));
        String day = Event.calendarToEventDate(c);
        LogsDriver.until(() -> dayShows(day, co.getDriverId(), DutyStatus.DUTY_STATUS_D));   // the driving stays DRIVER2's
        // The signed-in driver's log for that day gains no driving event.
        assertFalse(dayShows(day, user.getDriverId(), DutyStatus.DUTY_STATUS_D));
    }
}
