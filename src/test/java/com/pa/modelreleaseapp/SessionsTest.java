/*
 * Robolectric tests cover the sessions calendar screen reached from the main drawer. They check
 * creating, editing and deleting events on MonthView days, swiping months, linking releases to
 * events, syncing events into a calendar content provider, the fee and profit report, and the boot
 * alarm that fetches a notification feed. Setup grants calendar permissions, selects a complete
 * profile, taps the calendar item in the drawer and takes the started SessionsManagerActivity.
 * Helpers tap day cells by computed coordinates, fill the event form dialog and look up event ids
 * by title through ReleaseDatabaseHelper, so tests can check both the list and stored rows.
 * fireAlarm steps by hand through the boot receiver, the scheduled alarm, the alarm receiver and
 * NotifierService.
 */
package com.pa.modelreleaseapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.notifications_service.AlarmBroadcastReceiver;
import com.pa.modelreleaseapp.notifications_service.NotifierService;
import com.pa.modelreleaseapp.notifications_service.OnBootBroadcastReceiver;
import com.sickmartian.calendarview.MonthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private SessionsManagerActivity sessions;
    /**
     * Taken when the test instance is built; JUnit builds a new instance per test, so each test
     * has its own today.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void open() {
        TestSupport.freshHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        MainActivity main = TestSupport.launchMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calendar, 0);
        sessions = TestSupport.next(SessionsManagerActivity.class);
    }

    private MonthView month() {
        return sessions.findViewById(R.id.calendar_month);
    }

    // Taps a day of the shown month (weeks start on Monday).
    private void tapDay(int day) {
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the 1st's offset from Monday plus day - 1; the +7 keeps Sunday
        // non-negative, since (1 - 2 + 7) % 7 = 6. For a month starting on Wednesday, (4 - 2 + 7)
        // % 7 = 2, so day 10 is cell 11.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
        // Cell 11 lands in column 11 % 7 = 4 and row 11 / 7 = 1; adding 0.5 aims at the centre of
        // the cell, with the view split into 7 columns and 6 rows.
        float x = (cell % 7 + 0.5f) * month().getWidth() / 7;
        float y = (cell / 7 + 0.5f) * month().getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        month().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart count as a tap; idle then runs the
        // selection work it posts.
        month().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    private static int otherDay(Calendar today) {
        // Gives a day in the same month that differs from today, so tapping it always changes the
        // selection.
        return today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
    }

    private void newEvent(String title, String fee) {
        sessions.findViewById(R.id.new_event).performClick();
        // The form comes from the dialog TestSupport.dialog returns, not from the activity layout;
        // the event is saved on the day selected at that moment.
        View form = TestSupport.dialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.event_title)).setText(title);
        ((EditText) form.findViewById(R.id.location)).setText("Studio A");
        ((EditText) form.findViewById(R.id.fee_collected)).setText(fee);
        form.findViewById(R.id.create_event).performClick();
        TestSupport.idle();
    }

    private ListView events() {
        return sessions.findViewById(R.id.events_list);
    }

    private String event(int position) {
        // Items are compared through toString, whose text begins with the title followed by
        // "\r\n".
        return events().getAdapter().getItem(position).toString();
    }

    /**
     * Scans every stored event, taking column 2 as the title and column 0 as the id; -1 means no
     * match and is what the delete test expects afterwards.
     */
    private static int eventId(String title) {
        try (Cursor all = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication()).getAllEvents()) {
            while (all.moveToNext()) {
                if (all.getString(2).equals(title)) return all.getInt(0);
            }
        }
        return -1;
    }

    @Test
    public void monthShowsTodayMarkersAndSwipes() {
        // The selected day starts as today.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), month().getSelectedDay().getDay());
        newEvent("Portraits", "200");
        assertEquals(1, events().getAdapter().getCount());
        assertTrue(event(0).startsWith("Portraits\r\n"));
        // Each event adds a marker view inside the month, so the child count is at least one.
        int markers = month().getChildCount();
        assertTrue(markers >= 1);

        tapDay(otherDay(today));
        assertEquals(otherDay(today), month().getSelectedDay().getDay());
        // The list shows only the selected day's events, so the other day starts empty and the new
        // Wedding event lands there.
        assertEquals(0, events().getAdapter().getCount());
        newEvent("Wedding", "900");
        assertEquals(1, events().getAdapter().getCount());
        tapDay(today.get(Calendar.DAY_OF_MONTH));
        assertTrue(event(0).startsWith("Portraits"));

        TextView description = sessions.findViewById(R.id.calendar_month_description);
        String shown = description.getText().toString();
        long now = SystemClock.uptimeMillis();
        View view = month();
        // A drag from near the right edge to near the left, with little vertical change, is a
        // swipe to the following month.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() - 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, 52, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, 55, 0));
        TestSupport.idle();
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // The description shows the month 1-based, then the year, so Calendar.MONTH 0 appears as
        // "1 / " followed by the year.
        assertEquals((next.get(Calendar.MONTH) + 1) + " / " + next.get(Calendar.YEAR), description.getText().toString());
        assertTrue(!shown.equals(description.getText().toString()));
    }

    @Test
    public void eventsAreEditedAndDeleted() {
        newEvent("Portraits", "200");
        int id = eventId("Portraits");
        events().performItemClick(null, 0, 0);
        View form = TestSupport.dialog().getWindow().getDecorView();
        // Clicking an event reopens the same form filled from the stored row.
        assertEquals("Studio A", ((EditText) form.findViewById(R.id.location)).getText().toString());
        ((EditText) form.findViewById(R.id.event_title)).setText("Family portraits");
        form.findViewById(R.id.create_event).performClick();
        TestSupport.idle();
        assertTrue(event(0).startsWith("Family portraits"));
        // Saving from that form keeps the id, so an edit updates the row and does not insert a new
        // one.
        assertEquals(id, eventId("Family portraits"));

        events().performItemClick(null, 0, 0);
        TestSupport.dialog().getWindow().getDecorView().findViewById(R.id.delete_event).performClick();
        assertEquals(-1, eventId("Family portraits"));
        assertEquals(0, events().getAdapter().getCount());
    }

    @Test
    public void newEventNeedsASelectedDay() {
        // After setDate no day is selected, so new_event only shows the select-day toast.
        month().setDate(today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
        sessions.findViewById(R.id.new_event).performClick();
        assertEquals(sessions.getString(R.string.select_day_for_event_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releasesAreLinkedToAnEventAndPreviewed() {
        int release = TestSupport.makeRelease("Linked shoot", 0);
        newEvent("Portraits", "200");
        events().performItemClick(null, 0, 0);
        RecyclerView strip = TestSupport.dialog().getWindow().getDecorView().findViewById(R.id.releases_list);
        // The strip starts with a single tile, the one that opens the release picker.
        assertEquals(1, strip.getAdapter().getItemCount());
        // Holders are created and bound by hand because the strip is not laid out in this test,
        // which also makes the tile's click listener reachable.
        RecyclerView.ViewHolder add = strip.getAdapter().createViewHolder(strip, strip.getAdapter().getItemViewType(0));
        strip.getAdapter().bindViewHolder(add, 0);
        add.itemView.findViewById(R.id.imageView).performClick();
        ListView releases = TestSupport.dialog().findViewById(R.id.releases_list);
        TestSupport.waitFor(() -> releases.getAdapter() != null && releases.getAdapter().getCount() == 1);
        releases.getAdapter().getView(0, null, releases).performClick();
        TestSupport.idle();
        // Picking the release adds a tile to the strip and stores a link row for the event.
        assertEquals(2, strip.getAdapter().getItemCount());
        try (Cursor linked = new ReleaseDatabaseHelper(sessions).getReleasesByEvent(eventId("Portraits"))) {
            assertEquals(1, linked.getCount());
        }

        RecyclerView.ViewHolder tile = strip.getAdapter().createViewHolder(strip, strip.getAdapter().getItemViewType(1));
        strip.getAdapter().bindViewHolder(tile, 1);
        tile.itemView.findViewById(R.id.imageView).performClick();
        // Tapping a release tile opens a choice list, and its first item opens the viewer for that
        // release.
        TestSupport.chooseItem(0);
        PdfViewActivity viewer = TestSupport.next(PdfViewActivity.class);
        assertEquals(release, viewer.getIntent().getExtras().get("id"));
        assertTrue(viewer.getIntent().getStringExtra("jpg_path").endsWith(release + " Linked shoot.jpg"));
        assertTrue(!viewer.isFinishing());
    }

    @Test
    public void syncWritesEventsToTheAccountsCalendar() {
        // Registering PhoneCalendarProvider at CalendarContract.AUTHORITY makes the app's calendar
        // reads and writes reach it; the added account name matches the calendar's.
        PhoneCalendarProvider phone = Robolectric.setupContentProvider(PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
        long calendar = phone.addCalendar("jane@gmail.example");
        shadowOf(AccountManager.get(sessions)).addAccount(new Account("jane@gmail.example", "com.google"));
        newEvent("Portraits", "200");
        newEvent("Headshots", "150");
        sessions.findViewById(R.id.sync_calendar_with_google).performClick();
        // The first choice picks the account to sync with.
        TestSupport.chooseItem(0);
        TestSupport.waitFor(() -> phone.count("calendar_id = ?", String.valueOf(calendar)) == 2);
        TestSupport.waitFor(() -> {
            // Column 8 of the event row becomes non-empty once sync has stored its result for that
            // event.
            try (Cursor event = new ReleaseDatabaseHelper(sessions).getEvent(eventId("Headshots"))) {
                return event.moveToFirst() && event.getString(8).length() > 0;
            }
        });
        TestSupport.idle();

        // A second sync of the same events must leave two calendar rows and one Headshots row, so
        // already-synced events are not written twice.
        sessions.findViewById(R.id.sync_calendar_with_google).performClick();
        TestSupport.chooseItem(0);
        TestSupport.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, phone.count(null));
        assertEquals(1, phone.count("title = ?", "Headshots"));
    }

    @Test
    public void savingAnEventBacksItUpWhenTheSettingIsOn() {
        PhoneCalendarProvider phone = Robolectric.setupContentProvider(PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
        phone.addCalendar("jane@gmail.example");
        // With auto-backup on and an account name stored, saving an event writes it to the
        // calendar without pressing sync.
        PreferenceManager.getDefaultSharedPreferences(sessions).edit()
                .putBoolean(sessions.getString(R.string.NAL_pref_auto_backup_events_key), true)
                .putString(sessions.getString(R.string.NAL_pref_calendar_account_key), "jane@gmail.example").commit();
        newEvent("Portraits", "200");
        TestSupport.waitFor(() -> phone.count("title = ?", "Portraits") == 1);
    }

    @Test
    public void reportIncludesTodayWithFeesAndProfits() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(sessions);
        newEvent("Portraits", "200");
        int release = TestSupport.makeRelease("Paid model", 0);
        android.content.ContentValues amount = new android.content.ContentValues();
        amount.put("amount", "50");
        // The release amount is set by a direct update on the releases table and then linked to
        // the Portraits event.
        db.getWritableDatabase().update("releases", amount, "release_id=?", new String[]{String.valueOf(release)});
        db.setReleaseEvent(eventId("Portraits"), release);
        Calendar earlier = (Calendar) today.clone();
        earlier.add(Calendar.DATE, -10);
        // Wedding falls 10 days back with fee 1000, and Old falls 40 days back with fee 70.
        db.saveEvent(-1, "", "Wedding", earlier.get(Calendar.DATE), earlier.get(Calendar.MONTH) + 1, earlier.get(Calendar.YEAR), 10, 0, "", "1000", "", "");
        Calendar older = (Calendar) today.clone();
        older.add(Calendar.DATE, -40);
        db.saveEvent(-1, "", "Old", older.get(Calendar.DATE), older.get(Calendar.MONTH) + 1, older.get(Calendar.YEAR), 10, 0, "", "70", "", "");
        db.close();

        sessions.findViewById(R.id.reports).performClick();
        SessionsReportsActivity reports = TestSupport.next(SessionsReportsActivity.class);
        reports.findViewById(R.id.run_report).performClick();
        ListView rows = reports.findViewById(R.id.sessions_details_list);
        // Old is outside the report's default range, leaving Wedding and Portraits: fees 1000 +
        // 200 = 1200, profit 1200 - 50 = 1150.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("1200.0", ((TextView) reports.findViewById(R.id.total_fee)).getText().toString());
        assertEquals("1150.0", ((TextView) reports.findViewById(R.id.total_profit)).getText().toString());
        View last = rows.getAdapter().getView(1, null, rows);
        assertEquals("Portraits", ((TextView) last.findViewById(R.id.name)).getText().toString());
        // Portraits comes second, and its profit is its fee minus the linked release amount, 200 -
        // 50 = 150.
        assertEquals("150.0", ((TextView) last.findViewById(R.id.profit)).getText().toString());
    }

    private static Notification shown(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted with that id.
        return shadowOf(manager).getNotification(id);
    }

    private static void fireAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        new OnBootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The boot receiver schedules a repeating alarm every 10 hours, 36,000,000 ms.
        assertEquals(10 * 3600 * 1000L, alarm.interval);
        // The alarm's saved intent is passed to AlarmBroadcastReceiver by hand, which starts
        // NotifierService; the service is then built and started explicitly so it runs here.
        new AlarmBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifierService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(NotifierService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void bootAlarmShowsTheNotificationsOfTheFeedOnce() throws Exception {
        File feed = new File(sessions.getCacheDir(), "feed.json");
        Files.write(feed.toPath(), "{\"id\": 7, \"notofication_title\": \"New templates\", \"notofication_full_text\": \"Three new templates are ready.\"}".getBytes());
        feedserver.NotificationFeedServer server = new feedserver.NotificationFeedServer(feed.toPath());
        // The service reads the feed address from this system property, so it fetches from the
        // local server serving the file above.
        System.setProperty("notification.feed.url", server.url());
        try {
            fireAlarm();
            // The first run posts notification 0 at once and, after the fetch, one with the feed
            // item's id 7.
            assertNotNull(shown(0));
            TestSupport.waitFor(() -> shown(7) != null);
            assertEquals("New templates", shadowOf(shown(7)).getContentText());

            NotificationManager manager = (NotificationManager) sessions.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            // After cancelAll, a second run must post nothing, so an item already shown is not
            // shown again; the loop gives the background fetch about a second to finish.
            fireAlarm();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                TestSupport.idle();
            }
            assertEquals(0, shadowOf(manager).size());
        } finally {
            // The server is stopped and the property cleared even on failure, so later tests do
            // not fetch from it.
            server.stop();
            System.clearProperty("notification.feed.url");
        }
    }

    @Test
    public void notificationsOffShowNothing() {
        // With this preference off, the same alarm chain posts no notification at all.
        PreferenceManager.getDefaultSharedPreferences(sessions).edit().putBoolean("pref_notifications_key", false).commit();
        fireAlarm();
        NotificationManager manager = (NotificationManager) sessions.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
