/*
 * Shows a swipeable month calendar whose days are marked from events in the local database. It
 * lists the selected day's events and opens a full-screen dialog to create, edit or delete one.
 * Touches on the month view go through SwipeTouchListener, which turns horizontal flings into
 * month changes and passes other taps on to the view. refreshCalendar redraws the month and its
 * markers from currentMonth and currentYear, and loadEventsForDay fills the list together with the
 * parallel eventIds list that item clicks index into. Events are copied into a device calendar
 * through the CalendarContract provider on a background thread, either from an account picker or
 * automatically after a save when preferences enable it.
 */
package com.pa.modelreleaseapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pa.modelreleaseapp.adapter.ReleasesAdapter;
import com.pa.modelreleaseapp.databinding.EventsBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.sickmartian.calendarview.CalendarView;
import com.sickmartian.calendarview.MonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SessionsManagerActivity extends AppCompatActivity {
    TextView monthDescription;
    MonthView monthView;
    ListView eventsList;
    private LicenseManager subscriptionManager;
    /**
     * Row ids of the events shown in eventsList, in list order. loadEventsForDay replaces it each
     * time it rebuilds the adapter, so list position n always maps to eventIds.get(n).
     */
    private ArrayList<Integer> eventIds = new ArrayList<Integer>();

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queuing
     * behind it.
     */
    Toast t;

    /**
     * Month shown in monthView, from 1 to 12 rather than Calendar's 0-based month, plus its year.
     * The swipe handlers wrap 0 to 12 and 13 to 1 while moving the year.
     */
    private int currentYear, currentMonth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before setupAds, which reads its text to decide whether ads are shown.
        subscriptionManager = LicenseManager.Companion.getInstance();

        AppUtils.applyTheme(this);


        ((EventsBinding) DataBindingUtil.setContentView(this, R.layout.activity_session_manager)).setColorScheme(SplashActivity.themeColors);

        // Runs after the content view is set, because it looks up the adView in that layout.
        setupAds();

        t = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        Calendar cal = Calendar.getInstance();

        currentYear = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so March gives 2 and currentMonth becomes 3, the form
        // MonthView.setDate and the database rows use.
        currentMonth = cal.get(Calendar.MONTH) + 1;

        monthView = (MonthView) findViewById(R.id.calendar_month);
        monthDescription = (TextView) findViewById(R.id.calendar_month_description);

        eventsList = (ListView) findViewById(R.id.events_list);
        eventsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Relies on eventIds being rebuilt alongside the adapter in loadEventsForDay, so
                // the clicked position picks the matching row id.
                int eventId = eventIds.get(position);
                showEventDialog(eventId);
            }
        });

        // Has to follow the two findViewById calls above, since refreshCalendar uses both
        // monthView and monthDescription.
        refreshCalendar();

        monthView.setFirstDayOfTheWeek(6);

        // Today is both highlighted and selected, so the list starts out with today's events.
        monthView.setCurrentDay(createWeekCalendar());
        monthView.setSelectedDay(createWeekCalendar());

        loadEventsForDay(monthView.getSelectedDay());

        ImageView addNewButton = ((ImageView) this.findViewById(R.id.new_event));
        addNewButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a new event: the dialog hides the delete button and the releases list
                // and leaves the fields empty.
                showEventDialog(-1);
            }
        });

        ((ImageView) this.findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back behaviour directly to leave the screen.
                SessionsManagerActivity.super.onBackPressed();
            }
        });

        ImageView synchronizeButton = ((ImageView) this.findViewById(R.id.sync_calendar_with_google));
        synchronizeButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        synchronizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleAccountPicker();
            }
        });


        ImageView reportsButton = ((ImageView) this.findViewById(R.id.reports));
        reportsButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SessionsManagerActivity.this, SessionsReportsActivity.class));
            }
        });


        monthView.setDaySelectedListener(new CalendarView.DaySelectionListener() {
            @Override
            public void onTapEnded(CalendarView calView, CalendarView.DayMetadata day) {
                // The tapped day is selected first, because the event dialog later reads the date
                // from monthView.getSelectedDay().
                monthView.setSelectedDay(day);
                loadEventsForDay(day);
            }

            @Override
            public void onLongClick(CalendarView calView, CalendarView.DayMetadata day) {

            }
        });

        // Every touch on the month goes to the gesture detector; its single-tap handler passes
        // taps back to monthView so day selection still works.
        monthView.setOnTouchListener(new SwipeTouchListener(this));

        // A result of 0 is PERMISSION_GRANTED; if either calendar permission is missing, both are
        // requested together with request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != 0 || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != 0) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 0);
        }
    }

    private void showGoogleAccountPicker() {
        // "com.google" is the account type for Google accounts; only their names are offered in
        // the picker.
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");

        final CharSequence[] accountNames = new CharSequence[accounts.length];

        for (int i = 0; i < accounts.length; i++) {
            accountNames[i] = accounts[i].name;
        }

        String title;

        // With no accounts, the title becomes a "none found" message and the dialog shows only the
        // Cancel button.
        if (accountNames.length > 0) {
            title = getString(R.string.select_google_account_for_event);
        } else {
            title = getString(R.string.no_accounts_found_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .setTitle(title)
                .setItems(accountNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Uri uri = CalendarContract.Calendars.CONTENT_URI;
                        String[] projection = new String[]{
                                CalendarContract.Calendars._ID,
                                CalendarContract.Calendars.OWNER_ACCOUNT
                        };

                        // Without both calendar permissions the choice is dropped after a debug
                        // log, and nothing is synced.
                        if (ActivityCompat.checkSelfPermission(SessionsManagerActivity.this, Manifest.permission.READ_CALENDAR) != 0
                                || ActivityCompat.checkSelfPermission(SessionsManagerActivity.this, Manifest.permission.WRITE_CALENDAR) != 0) {
                            Log.d("JANEDOE", "permission_issue");
                            return;
                        }

                        Cursor calendarCursor = getContentResolver().query(uri, projection, null, null, null);

                        if (calendarCursor != null) {
                            // Sync into every calendar owned by the chosen account
                            while (calendarCursor.moveToNext()) {
                                // Column 1 is OWNER_ACCOUNT and column 0 is _ID, following the
                                // projection order; a calendar whose owner equals the picked
                                // account name gets every event.
                                if (calendarCursor.getString(1).equals(accountNames[which].toString())) {
                                    syncEventsToCalendar(calendarCursor.getString(0));
                                }
                            }

                            calendarCursor.close();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Copies every local event into the provider calendar whose _ID is externalId. A
     * non-cancelable progress dialog covers the work, which runs on a new thread because it does
     * database and provider I/O, and it is dismissed through dismissProgressDialog on each exit
     * path.
     */
    private void syncEventsToCalendar(final String externalId) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.synchronization_in_progress_message));
        progressDialog.show();


        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = getContentResolver();

                // Opened on the worker thread and closed at either exit below, together with the
                // cursor.
                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(SessionsManagerActivity.this);

                Cursor cursor = db.getAllEvents();

                while (cursor.moveToNext()) {

                    Calendar calendar = Calendar.getInstance();

                    boolean insert = true;

                    // The code reads columns 3 to 7 as day, 1-based month, year, hour and minute.
                    // A row with day 14, month 3, hour 9 and minute 30 becomes day 14 of Calendar
                    // month 2 at 09:30 local time. Seconds and milliseconds keep their values from
                    // getInstance(), since this set call leaves them untouched.
                    calendar.set(cursor.getInt(5), cursor.getInt(4) - 1, cursor.getInt(3), cursor.getInt(6), cursor.getInt(7));

                    long eventStart = calendar.getTimeInMillis();

                    ContentValues values = new ContentValues();
                    TimeZone timeZone = TimeZone.getDefault();
                    values.put(CalendarContract.Events.DTSTART, eventStart);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

                    values.put(CalendarContract.Events.TITLE, cursor.getString(2));
                    values.put(CalendarContract.Events.CALENDAR_ID, externalId);

                    // DTEND equals DTSTART, so each copied event has zero length.
                    values.put(CalendarContract.Events.DTEND, eventStart);

                    // Update the linked calendar event if one exists, otherwise insert a new one
                    if (cursor.getString(8).length() > 0) {
                        // Column 8 holds the provider event id as text, written by an earlier
                        // insert; it is appended to the Events URI to address that one event.
                        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(cursor.getString(8)));

                        int rows = getContentResolver().update(updateUri, values, null, null);

                        // If no row was updated, for example because the event was removed from
                        // the calendar, insert stays true and a fresh event is created.
                        if (rows > 0)
                            insert = false;
                    }

                    if (insert) {

                        // A missing write permission ends the whole sync here, closing the cursor
                        // and helper and dismissing the dialog, so later rows are not processed.
                        if (ActivityCompat.checkSelfPermission(SessionsManagerActivity.this, Manifest.permission.WRITE_CALENDAR) != 0) {
                            cursor.close();
                            db.close();
                            dismissProgressDialog(progressDialog);
                            return;
                        }

                        final Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                        if (uri != null) {
                            // The new provider id is the last path segment of the returned URI. It
                            // is stored on the local row (column 0 is its id), so the next sync
                            // updates that event instead of adding a duplicate.
                            db.setEventGoogleId(cursor.getInt(0), uri.getLastPathSegment());

                        }
                    }
                }

                cursor.close();
                db.close();

                dismissProgressDialog(progressDialog);
            }
        }).start();
    }

    /**
     * The ProgressDialog must be dismissed on the UI thread, so the call is posted there from the
     * worker; any exception thrown while posting is ignored.
     */
    private void dismissProgressDialog(final ProgressDialog dialog) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Each int[] from getEventDates is compared as day, month and year. One empty View is attached
     * to the day cell for every event in the shown month, so a day with two events gets two
     * markers, and dates in other months are skipped.
     */
    private void addEventMarkers() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
        ArrayList<int[]> dates = db.getEventDates();

        db.close();

        for (int[] date : dates) {
            if (date[1] == currentMonth && date[2] == currentYear) {
                View event = new View(this);
                monthView.addViewToDayInCurrentMonth(date[0], event);
            }
        }
    }

    /**
     * Rebuilds the list for one day: each row adds its id to eventIds and a two-line label of
     * title, then long date and time.
     */
    private void loadEventsForDay(CalendarView.DayMetadata day) {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
        Cursor cursor = db.getEventsOnDate(day.getDay(), day.getMonth(), day.getYear());

        // A fresh list, not clear(), so eventIds and the new adapter are replaced together.
        eventIds = new ArrayList<Integer>();
        ArrayList<String> events = new ArrayList<String>();
        // One Calendar is reused for every row; each set call overwrites the date and time fields
        // before formatting.
        Calendar calendar = createWeekCalendar();

        while (cursor.moveToNext()) {

            eventIds.add(cursor.getInt(0));
            calendar.set(cursor.getInt(5), cursor.getInt(4) - 1, cursor.getInt(3), cursor.getInt(6), cursor.getInt(7));
            // The "\r\n" puts the title on the first line and the formatted date and time on the
            // second.
            events.add(cursor.getString(2) + "\r\n" + AppUtils.formatLongDate(this, calendar) + "  " + AppUtils.formatTime(this, calendar));
        }

        ArrayAdapter<String> eventsAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, events);
        eventsList.setAdapter(eventsAdapter);

        cursor.close();
        db.close();
    }

    /**
     * Redraws monthView for currentMonth and currentYear, then adds the markers; callers that need
     * a selected day set it again afterwards.
     */
    private void refreshCalendar() {
        monthView.setDate(currentMonth, currentYear);

        // Shown as unpadded month and year, for example "3 / " followed by the year.
        monthDescription.setText(currentMonth + " / " + currentYear);

        // Today is set again after setDate so it stays highlighted when today falls in the month
        // just loaded.
        monthView.setCurrentDay(createWeekCalendar());

        addEventMarkers();
    }

    /**
     * Returns the current time in a Calendar whose weeks start on Monday and whose first week may
     * contain a single day, the settings used for both the view's current and selected day.
     */
    private Calendar createWeekCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        return calendar;
    }

    void showEventDialog(final int eventId) {
        final String googleId;

        // A day number below 1 means no valid day is selected; a toast asks the user to pick one
        // and no dialog opens.
        if (monthView.getSelectedDay().getDay() < 1) {
            t.setText(getString(R.string.select_day_for_event_message));
            t.show();
            return;
        }

        View root = View.inflate(this, R.layout.calendar_event_details, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setView(root).setCancelable(true);

        final AlertDialog dialog = builder.create();
        // The window size is changed after show(), when the dialog's window and its attributes
        // exist.
        dialog.show();

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = width;
        // The dialog takes the full display width and the display height minus small_view_margins.
        lp.height = height -
                (int) getResources().getDimension(R.dimen.small_view_margins);

        dialog.getWindow().setAttributes(lp);

        // Minimum sizes make the content fill the enlarged window instead of wrapping its fields.
        root.findViewById(R.id.event_container).setMinimumHeight(height);
        root.findViewById(R.id.event_container).setMinimumWidth(width);

        final EditText eventTitle = (EditText) root.findViewById(R.id.event_title);
        final EditText location = (EditText) root.findViewById(R.id.location);
        final EditText notes = (EditText) root.findViewById(R.id.notes);
        final EditText feeCollected = (EditText) root.findViewById(R.id.fee_collected);
        final EditText taxRate = (EditText) root.findViewById(R.id.tax_rate);
        final Spinner eventHour = (Spinner) root.findViewById(R.id.event_hour);
        final Spinner eventMinute = (Spinner) root.findViewById(R.id.event_minute);
        ((TextView) root.findViewById(R.id.date)).setText(monthView.getSelectedDay().getMonth() + "/" + monthView.getSelectedDay().getDay() + "/" + monthView.getSelectedDay().getYear());

        final ImageView createEvent = (ImageView) root.findViewById(R.id.create_event);
        ((ImageView) root.findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView deleteEvent = (ImageView) root.findViewById(R.id.delete_event);

        // Deleting is offered only for a stored event; afterwards the month is redrawn and the
        // same day is selected again, so its list drops the deleted row.
        if (eventId > -1) {
            deleteEvent.setVisibility(View.VISIBLE);
            deleteEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(SessionsManagerActivity.this);
                    db.deleteEvent(eventId);
                    db.close();

                    // The day number is saved first because refreshCalendar resets the month view
                    // and would lose the selection.
                    int day = monthView.getSelectedDay().getDay();
                    refreshCalendar();
                    monthView.setSelectedDay(day);

                    loadEventsForDay(monthView.getSelectedDay());

                    dialog.dismiss();
                }
            });
        } else {
            deleteEvent.setVisibility(View.GONE);
        }

        createEvent.setColorFilter(SplashActivity.themeColors.accentColor);

        // Hours are listed as "00" to "23", so a spinner position equals the hour; the minute
        // spinner follows the same rule with "00" to "59", and save reads positions, not strings.
        ArrayList<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                hours.add("0" + i);
            else
                hours.add(i + "");
        }

        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, hours);
        eventHour.setAdapter(hoursAdapter);

        ArrayList<String> minutes = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                minutes.add("0" + i);
            else
                minutes.add(i + "");
        }

        ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, minutes);
        eventMinute.setAdapter(minutesAdapter);

        // Loads the stored event into the fields; columns 6 and 7 become spinner positions
        // directly, and columns 9 to 12 are location, fee, tax rate and notes.
        if (eventId > -1) {
            ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
            Cursor cursor = db.getEvent(eventId);
            cursor.moveToFirst();

            // The calendar id from column 8 is kept so the saved row stays linked to its provider
            // event; a new event starts with an empty link.
            googleId = cursor.getString(8);
            eventTitle.setText(cursor.getString(2));

            eventHour.setSelection(cursor.getInt(6));
            eventMinute.setSelection(cursor.getInt(7));

            location.setText(cursor.getString(9));
            feeCollected.setText(cursor.getString(10));
            taxRate.setText(cursor.getString(11));
            notes.setText(cursor.getString(12));

            cursor.close();
            db.close();
        } else {
            googleId = "";
        }

        createEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(SessionsManagerActivity.this);
                // Passes eventId as-is, so a new event goes to the helper as -1. The date always
                // comes from the day selected in the month view, not from the dialog.
                db.saveEvent(eventId,
                        googleId,
                        eventTitle.getText().toString(),
                        monthView.getSelectedDay().getDay(),
                        monthView.getSelectedDay().getMonth(),
                        monthView.getSelectedDay().getYear(),
                        eventHour.getSelectedItemPosition(),
                        eventMinute.getSelectedItemPosition(),
                        location.getText().toString(),
                        feeCollected.getText().toString(),
                        taxRate.getText().toString(),
                        notes.getText().toString()
                );

                db.close();

                // The dialog is closed before the view refresh and the optional calendar backup
                // that follow.
                dialog.dismiss();

                // The month view is reset before its markers are added again, keeping the day.
                int day = monthView.getSelectedDay().getDay();
                refreshCalendar();
                monthView.setSelectedDay(day);
                loadEventsForDay(monthView.getSelectedDay());


                // Backup runs only when the preference is on and a calendar account name is
                // stored.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SessionsManagerActivity.this);

                // Auto-backup to the configured calendar account, if enabled
                if (preferences.getBoolean(getString(R.string.NAL_pref_auto_backup_events_key), false) && preferences.getString(getString(R.string.NAL_pref_calendar_account_key), "").length() > 0) {
                    Uri uri = CalendarContract.Calendars.CONTENT_URI;
                    String[] projection = new String[]{
                            CalendarContract.Calendars._ID,
                            CalendarContract.Calendars.OWNER_ACCOUNT
                    };

                    // Without read permission the backup is silently skipped; the event is already
                    // saved locally.
                    if (ActivityCompat.checkSelfPermission(SessionsManagerActivity.this, Manifest.permission.READ_CALENDAR) != 0) {
                        return;
                    }

                    Cursor calendarCursor = getContentResolver().query(uri, projection, null, null, null);

                    if (calendarCursor != null) {
                        while (calendarCursor.moveToNext()) {
                            // Unlike the picker, only the first calendar owned by the stored
                            // account is synced, because of the break below.
                            if (calendarCursor.getString(1).equals(preferences.getString(getString(R.string.NAL_pref_calendar_account_key), ""))) {
                                syncEventsToCalendar(calendarCursor.getString(0));

                                break;
                            }
                        }

                        calendarCursor.close();
                    }
                }
            }
        });

        RecyclerView releasesList = (RecyclerView) root.findViewById(R.id.releases_list);

        // The releases list is keyed by eventId, so it and its header are hidden until the event
        // has been saved.
        if (eventId == -1) {
            releasesList.setVisibility(View.GONE);
            root.findViewById(R.id.releases_header).setVisibility(View.GONE);
        } else {
            releasesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            releasesList.setAdapter(new ReleasesAdapter(this, eventId));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Animates month changes with two views: the clone is filled with the old month and slides out
     * while monthView, already showing the new month, slides in from the other side.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        MonthView cloneMonthView;
        Animation exitRightAnimation, exitLeftAnimation;
        Animation enterRightAnimation, enterLeftAnimation;

        SwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new SwipeGestureListener());

            // The clone is looked up in the activity layout, so the listener must be built after
            // setContentView.
            cloneMonthView = (MonthView) findViewById(R.id.calendar_month_clone);

            exitRightAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_to_right);
            exitLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_to_left);

            enterRightAnimation = AnimationUtils.loadAnimation(context, R.anim.enter_from_right);
            enterLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.enter_from_left);


            // Hides the clone when its exit animation finishes; it is attached only to the two
            // exit animations the clone uses.
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cloneMonthView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            exitLeftAnimation.setAnimationListener(listener);
            exitRightAnimation.setAnimationListener(listener);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned, so consumed touches do not reach monthView's own
            // handling, which is why taps are forwarded by hand in onSingleTapUp.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * The clone takes a snapshot of the shown month and leaves to the right. The month then
         * steps back, wrapping from 1 to 12 of the previous year, before monthView slides in from
         * the left.
         */
        void showPreviousMonth() {
            cloneMonthView.setDate(currentMonth, currentYear);
            cloneMonthView.setCurrentDay(Calendar.getInstance());
            cloneMonthView.setVisibility(View.VISIBLE);
            cloneMonthView.startAnimation(exitRightAnimation);


            currentMonth--;

            if (currentMonth == 0) {
                currentMonth = 12;
                currentYear--;
            }

            monthView.startAnimation(enterLeftAnimation);

            refreshCalendar();
        }

        /**
         * Same as showPreviousMonth in the other direction: 12 wraps to 1 and the year goes up,
         * the month is redrawn, then it enters from the right.
         */
        void showNextMonth() {
            cloneMonthView.setDate(currentMonth, currentYear);
            cloneMonthView.setCurrentDay(Calendar.getInstance());
            cloneMonthView.setVisibility(View.VISIBLE);
            cloneMonthView.startAnimation(exitLeftAnimation);

            currentMonth++;

            if (currentMonth == 13) {
                currentMonth = 1;
                currentYear++;
            }

            refreshCalendar();

            monthView.startAnimation(enterRightAnimation);
        }

        private final class SwipeGestureListener extends
                GestureDetector.SimpleOnGestureListener {
            /**
             * Set when a fling was judged horizontal, and read by onSingleTapUp to decide whether
             * to forward the tap.
             */
            private boolean handled;

            @Override
            public boolean onDown(MotionEvent e) {
                handled = false;

                // Returning true from onDown lets GestureDetector keep tracking the gesture, so
                // later taps and flings are reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps not marked as swipes go to monthView, whose tap handling selects a day and
                // calls the DaySelectionListener.
                if (!handled)
                    monthView.onSingleTapUp(e);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                handled = false;

                float distanceX = 0;
                float distanceY = 0;

                try {
                    distanceY = e2.getY() - e1.getY();
                    distanceX = e2.getX() - e1.getX();

                    // Only mostly horizontal drags count. Both distance and velocity must exceed
                    // 100 in pixels and pixels per second; a drag of -250 x and 40 y at -900 per
                    // second shows the next month, and a rightward drag shows the previous one.
                    if (Math
                            .abs(distanceX) > Math
                            .abs(distanceY)) {

                        if (Math
                                .abs(distanceX) > 100
                                &&
                                Math.abs(velocityX) > 100) {

                            if (distanceX > 0)
                                showPreviousMonth();
                            else
                                showNextMonth();


                        }

                        handled = true;
                    }
                } catch (Exception e) {
                    // Any exception is printed, and the flag keeps whatever value it had reached.
                    e.printStackTrace();
                }

                return handled;
            }
        }
    }

    private void setupAds() {
        // Ads are hidden when the subscription text is non-empty and differs from the free-package
        // label; otherwise the SDK is initialised and a banner is requested.
        if (subscriptionManager.getText().length() > 0 && !subscriptionManager.getText().equals(getString(R.string.free_package_label))) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
