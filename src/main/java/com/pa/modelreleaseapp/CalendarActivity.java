/*
 * Shows a month calendar of locally stored events, lets the user create, edit and delete them, and
 * copies them to or from a Google calendar through the system calendar provider. currentMonth
 * (1-based) and currentYear decide which month the grid shows and which stored dates get markers.
 * eventIds mirrors the rows of the event list, so a tapped row becomes a database id in
 * selectedEventId. Each database change is followed by reloadEventMarkers and loadEventsForDay so
 * the grid and list match the stored rows. Provider backup and import run on worker threads behind
 * a non-cancelable progress dialog and post back to the UI thread to dismiss it, while horizontal
 * flings change the month by sliding a clone of the old month out.
 */
package com.pa.modelreleaseapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pa.modelreleaseapp.databinding.EventsBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.sickmartian.calendarview.CalendarView;
import com.sickmartian.calendarview.MonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarActivity extends AppCompatActivity {

    /**
     * The visible month grid; the helpers read its selected day and add markers to it, so it must
     * be assigned in onCreate before refreshCalendarView first runs.
     */
    MonthView calendarView;
    TextView monthLabel;
    ListView eventList;
    Toast toast;
    /**
     * The month is held 1-based, January as 1, matching the month values read from the database;
     * Calendar months are 0-based, hence the +1 and -1 conversions elsewhere.
     */
    private int currentMonth, currentYear;
    /**
     * Parallel to the rows of eventList: row i shows the event whose database id is
     * eventIds.get(i). It is rebuilt on every loadEventsForDay.
     */
    private ArrayList<Integer> eventIds = new ArrayList<>();
    /**
     * Database id of the event picked in the list, or -1 when none; the edit and delete buttons
     * refuse to act while it is negative.
     */
    private int selectedEventId = -1;

    /**
     * Mode codes passed to showAccountPicker to choose whether the picked calendar receives a
     * backup or is imported from.
     */
    private int backupMode = 0, importMode = 1;

    /**
     * Load all events for a specified day
     */
    private void loadEventsForDay(final CalendarView.DayMetadata day) {
        // Event cursors are read by index throughout this activity: 0 id, 2 title, 3 day, 4 month
        // (1-based), 5 year, 6 hour, 7 minute, 8 provider event id.
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
        Cursor cursor = db.getEventsOnDate(day.getDay(), day.getMonth(), day.getYear());
        // A fresh list is built so its indexes line up with the adapter created below; a day
        // without events leaves both empty.
        eventIds = new ArrayList<>();

        // Load events on list
        ArrayList<String> values = new ArrayList<>();
        Calendar event = createWeekCalendar();
        while (cursor.moveToNext()) {
            eventIds.add(cursor.getInt(0));
            // The stored month is 1-based, so one is subtracted for Calendar: a row with day 14
            // and month 3 sets Calendar month 2, day 14, at the stored hour and minute.
            event.set(cursor.getInt(5), cursor.getInt(4)-1, cursor.getInt(3), cursor.getInt(6), cursor.getInt(7));
            // Each row reads as the title, a line break, then the long date and the time separated
            // by two spaces.
            values.add(cursor.getString(2) + "\r\n" + AppUtils.formatLongDate(this, event) + "  " + AppUtils.formatTime(this, event));
        }
        eventList.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_single_choice, values));
        cursor.close();
        db.close();

        // Any earlier selection pointed into the old list, so it is cleared; the user must tap a
        // row again before editing or deleting.
        selectedEventId = -1;
    }

    /**
     * Save events to selected google calendar account
     */
    private void syncEventsToCalendar(final String calendarId) {
        // Create progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        // The user cannot dismiss the dialog, so it stays until the worker thread posts its
        // dismissal.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.synchronization_in_progress_message));
        progressDialog.show();

        // Run synchronization process in separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and pushes each row returned by getAllEvents, not just
                // those of the shown month.
                ContentResolver cr = getContentResolver();
                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(CalendarActivity.this);
                Cursor cursor = db.getAllEvents();
                while (cursor.moveToNext()) {
                    Calendar startTime = Calendar.getInstance();
                    // Rebuilds the local date and time from the stored fields in the device's
                    // default time zone, the same zone recorded in EVENT_TIMEZONE below.
                    startTime.set(cursor.getInt(5), cursor.getInt(4)-1, cursor.getInt(3), cursor.getInt(6), cursor.getInt(7));
                    long time = startTime.getTimeInMillis();
                    ContentValues values = new ContentValues();
                    TimeZone timeZone = TimeZone.getDefault();
                    values.put(CalendarContract.Events.DTSTART, time);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                    values.put(CalendarContract.Events.TITLE, cursor.getString(2));
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    // End equals start, so each provider event has zero duration.
                    values.put(CalendarContract.Events.DTEND, time);

                    // Update existing event or insert new one
                    boolean insert = true;
                    // Column 8 holds the provider event id saved from an earlier insert; when it
                    // is non-empty the existing provider event is updated in place.
                    if (cursor.getString(8).length() > 0) {
                        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(cursor.getString(8)));
                        // update returns the number of rows changed; zero means no provider event
                        // had that id, so the code falls through to an insert.
                        insert = getContentResolver().update(eventUri, values, null, null) <= 0;
                    }
                    if (insert) {
                        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        if (uri != null) {
                            // The last path segment of the returned URI is the new provider event
                            // id; storing it lets the next backup update this event rather than
                            // add another.
                            db.setEventGoogleId(cursor.getInt(0), uri.getLastPathSegment());
                        }
                    }
                }
                cursor.close();
                db.close();

                try {
                    // The dialog belongs to the UI thread, so its dismissal is posted there once
                    // every row has been written.
                    CalendarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Display account picker dialog
     */
    private void showAccountPicker(final int mode) {
        // Only accounts of the Google type are offered; their names are later compared with each
        // calendar's owner account.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        final CharSequence[] googleAccounts = new CharSequence[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            googleAccounts[i] = accounts[i].name;
        }
        // With no accounts the item list is empty and the title says so; only the cancel button
        // remains.
        String message = googleAccounts.length > 0 ? getString(R.string.select_google_account_for_event) : getString(R.string.no_accounts_found_message);

        // Create alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).setTitle(message).setItems(googleAccounts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Try to find selected google calendar account
                Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.OWNER_ACCOUNT}, null, null, null);
                // The query lists each calendar's id and owner; the first calendar whose owner
                // equals the chosen account name is used, and break stops there so the action runs
                // once. If no owner matches, nothing happens.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (cursor.getString(1).equals(googleAccounts[i].toString())) {
                            // mode is one of the two codes held in the fields; any other value
                            // matches neither branch.
                            if (mode == backupMode) {
                                syncEventsToCalendar(cursor.getString(0));
                            } else if (mode == importMode) {
                                importEventsFromCalendar(cursor.getString(0));
                            }
                            break;
                        }
                    }
                    cursor.close();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Import events from specified google calendar account
     */
    private void importEventsFromCalendar(final String calendarId) {
        // Create progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        // Same non-cancelable dialog as the backup path, dismissed from the UI thread when the
        // import ends.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.synchronization_in_progress_message));
        progressDialog.show();

        // Run operation in separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Query events of the selected calendar
                Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, "calendar_id=?", new String[]{calendarId}, null);
                // The selection argument limits the query to events of the chosen calendar.
                if (cursor != null) {

                    // Import all events from google calendar account
                    ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(CalendarActivity.this);
                    while (cursor.moveToNext()) {
                        Calendar eventDate = Calendar.getInstance();
                        // DTSTART is milliseconds since the epoch; converting it through Calendar
                        // yields the local day, month, year, hour and minute.
                        eventDate.setTimeInMillis(cursor.getLong(2));
                        // Passing -1 as the id stores each event as a new local row, and the
                        // provider event id goes into the provider id column so a later backup
                        // updates it; one is added to Calendar's 0-based month to match stored
                        // months.
                        db.saveEvent(-1, cursor.getString(0), cursor.getString(1), eventDate.get(Calendar.DAY_OF_MONTH), eventDate.get(Calendar.MONTH) + 1, eventDate.get(Calendar.YEAR), eventDate.get(Calendar.HOUR_OF_DAY), eventDate.get(Calendar.MINUTE), "", "", "", "");
                    }
                    cursor.close();
                    db.close();

                    try {
                        CalendarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reload event markers
                                reloadEventMarkers();
                                // The grid markers and the list for the selected day are refreshed
                                // after the rows exist, on the UI thread since they touch views.
                                loadEventsForDay(calendarView.getSelectedDay());

                                progressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {}
                }
            }
        }).start();
    }

    /**
     * Reload calendar markers
     */
    private void reloadEventMarkers() {
        // getEventDates yields one int array per entry, read here as day, month (1-based) and
        // year.
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
        ArrayList<int[]> monthDays = db.getEventDates();
        db.close();

        for (int[] data : monthDays) {
            // Only dates in the month being shown get a marker; other entries are skipped.
            if (data[1] == currentMonth && data[2] == currentYear) {
                // An empty View placed in the day cell serves as the marker; each matching entry
                // adds one.
                View customView = new View(this);
                calendarView.addViewToDayInCurrentMonth(data[0], customView);
            }
        }
    }

    /**
     * Turns horizontal flings on the month grid into month changes and forwards plain taps to the
     * grid, because this listener takes over the grid's touch events.
     */
    private class MonthSwipeListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;
        /**
         * A second MonthView laid over the grid that shows the month being left while it slides
         * away.
         */
        MonthView cloneView;
        Animation slideInLeft, slideInRight, slideOutLeft, slideOutRight;

        MonthSwipeListener(Context context) {
            gestureDetector = new GestureDetector(context, new FlingListener());
            cloneView = (MonthView) findViewById(R.id.calendar_month_clone);

            // Initialize animations
            slideOutRight = AnimationUtils.loadAnimation(context, R.anim.exit_to_right);
            slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.exit_to_left);
            slideInRight = AnimationUtils.loadAnimation(context, R.anim.enter_from_right);
            slideInLeft = AnimationUtils.loadAnimation(context, R.anim.enter_from_left);

            // Create animation listener
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When either slide-out animation ends, the clone is hidden and the new month
                    // underneath shows.
                    cloneView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            // Only the slide-out animations carry the listener, because only they run on the
            // clone.
            slideOutLeft.setAnimationListener(animationListener);
            slideOutRight.setAnimationListener(animationListener);
        }

        void showPreviousMonth() {
            // Turn on animation
            cloneView.setDate(currentMonth, currentYear);
            cloneView.setCurrentDay(Calendar.getInstance());
            cloneView.setVisibility(View.VISIBLE);
            cloneView.startAnimation(slideOutRight);

            currentMonth--;
            // Wraps from month 1 back to December of the previous year: currentMonth 1 becomes 0,
            // then 12, and currentYear drops by one.
            if (currentMonth == 0) {
                currentMonth = 12;
                currentYear--;
            }
            calendarView.startAnimation(slideInLeft);
            refreshCalendarView();
        }

        void showNextMonth() {
            // Turn on animation
            cloneView.setDate(currentMonth, currentYear);
            cloneView.setCurrentDay(Calendar.getInstance());
            cloneView.setVisibility(View.VISIBLE);
            cloneView.startAnimation(slideOutLeft);

            currentMonth++;
            // Wraps forward: currentMonth 12 becomes 13, then 1, and currentYear rises by one.
            if (currentMonth == 13) {
                currentMonth = 1;
                currentYear++;
            }
            refreshCalendarView();
            calendarView.startAnimation(slideInRight);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every touch goes through the gesture detector, and its return value decides whether
            // the grid consumes the event.
            return gestureDetector.onTouchEvent(motionEvent);
        }

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Set when a fling was mostly sideways, so a tap ending that gesture is not passed to
             * the grid as a day selection; reset on each new touch-down.
             */
            private boolean flingConsumed;

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                flingConsumed = false;
                // Returning true on down lets the detector keep reporting fling and tap callbacks
                // for this gesture.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                flingConsumed = false;

                try {
                    float diffY = motionEvent1.getY() - motionEvent.getY();
                    float diffX = motionEvent1.getX() - motionEvent.getX();
                    // Only a fling moving more sideways than vertically counts. Example: start x
                    // 300, end x 120 gives diffX -180, with diffY 30 and x velocity -900; both
                    // thresholds of 100 pass and diffX is negative, so the next month is shown. A
                    // sideways fling of 80 pixels changes no month but still sets flingConsumed.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 100 && Math.abs(v) > 100) {
                            if (diffX > 0) {
                                showPreviousMonth();
                            } else {
                                showNextMonth();
                            }
                        }
                        flingConsumed = true;
                    }
                } catch (Exception e) {
                    // An exception while reading the events is printed, and the method returns the
                    // flag as it stood.
                    e.printStackTrace();
                }
                return flingConsumed;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!flingConsumed) {
                    // Forwards the tap so the grid can still select a day and fire its onTapEnded
                    // callback.
                    calendarView.onSingleTapUp(motionEvent);
                }
                return true;
            }
        }
    }

    /**
     * Create or edit selected calendar event
     */
    void showEventDialog(final int eventId) {
        // Check that a day is selected
        if (calendarView.getSelectedDay().getDay() < 1) {
            // A day number below 1 means no day is selected, so only a toast is shown.
            toast.setText(getString(R.string.select_day_for_event_message));
            toast.show();
        }
        else {
            View layout = View.inflate(this, R.layout.calendar_event_details, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setView(layout).setCancelable(true);
            final AlertDialog dialog = builder.create();
            // The dialog is shown first; the fields and listeners below are wired to the same
            // inflated layout while it is open.
            dialog.show();

            final EditText titleField = (EditText) layout.findViewById(R.id.event_title);
            final Spinner hourSpinner = (Spinner) layout.findViewById(R.id.event_hour);
            final Spinner minuteSpinner = (Spinner) layout.findViewById(R.id.event_minute);

            ImageButton createEventButton = (ImageButton) layout.findViewById(R.id.create_event);
            createEventButton.setColorFilter(SplashActivity.themeColors.secondaryColor);

            ArrayList<String> hourValues = new ArrayList<>();
            // Hour choices 00 to 23, padded to two digits; a spinner position equals its hour, so
            // position 7 holds 07 and is saved as hour 7.
            for (int i = 0; i < 24; i++) {
                if (i < 10) hourValues.add("0" + i);
                else hourValues.add(i + "");
            }
            hourSpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item, hourValues));

            ArrayList<String> minuteValues = new ArrayList<>();
            // Minute choices 00 to 59, where each position again equals its minute value.
            for (int i = 0; i < 60; i++) {
                if (i < 10) minuteValues.add("0" + i);
                else minuteValues.add(i + "");
            }
            minuteSpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item, minuteValues));

            // Stays empty for a new event; for an edited one it carries the stored provider id so
            // saving keeps the link that backup uses.
            String googleUri = "";
            // A non-negative id means edit mode: the stored title, hour and minute prefill the
            // form, with hour and minute used directly as spinner positions.
            if (eventId > -1) {
                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);
                Cursor cursor = db.getEvent(eventId);
                cursor.moveToFirst();
                googleUri = cursor.getString(8);
                titleField.setText(cursor.getString(2));
                hourSpinner.setSelection(cursor.getInt(6));
                minuteSpinner.setSelection(cursor.getInt(7));
                cursor.close();
                db.close();
            }

            final String finalGoogleUri = googleUri;
            createEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add event to database
                    ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(CalendarActivity.this);
                    // The date comes from the day selected on the grid when the button is pressed,
                    // so an edited event is saved on that day; hour and minute are the spinner
                    // positions.
                    db.saveEvent(eventId, finalGoogleUri, titleField.getText().toString(),
                            calendarView.getSelectedDay().getDay(),
                            calendarView.getSelectedDay().getMonth(),
                            calendarView.getSelectedDay().getYear(),
                            hourSpinner.getSelectedItemPosition(),
                            minuteSpinner.getSelectedItemPosition(), "", "", "", "");
                    db.close();

                    // Refresh views
                    dialog.dismiss();
                    // Markers and the day list are rebuilt so the saved event appears at once;
                    // this also clears the list selection.
                    reloadEventMarkers();
                    loadEventsForDay(calendarView.getSelectedDay());

                    // Export events to google calendar if enabled
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CalendarActivity.this);
                    // Automatic backup runs only when its preference is on and an account name is
                    // stored; it then looks up the calendar owned by that account, as the picker
                    // does.
                    if (pref.getBoolean(getString(R.string.pref_auto_backup_events_key), false) &&
                            pref.getString(getString(R.string.pref_calendar_account_key), "").length() > 0) {
                        Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.OWNER_ACCOUNT}, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (cursor.getString(1).equals(pref.getString(getString(R.string.pref_calendar_account_key), ""))) {
                                    // Pushes every event from the database, not only the one just
                                    // saved, and stops at the first matching calendar.
                                    syncEventsToCalendar(cursor.getString(0));
                                    break;
                                }
                            }
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hide the keyboard when touching outside the focused text field
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on the start of a touch; other actions pass straight through.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, like the global visible rect, so a touch
                // outside the focused field clears its focus and hides the keyboard.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard does not swallow the touch.
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);

        // Set content view and bind theme colors
        EventsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_session_manager);
        // The layout's bound views take their colors from the shared theme colors given here.
        binding.setColorScheme(SplashActivity.themeColors);

        // Set banner ads if necessary
        setupAds();

        // One toast is created and reused; later messages replace its text instead of stacking new
        // toasts.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // Set default date
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to keep currentMonth 1-based.
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        calendarView = (MonthView) findViewById(R.id.calendar_month);
        monthLabel = (TextView) findViewById(R.id.calendar_month_description);
        eventList = (ListView) findViewById(R.id.events_list);
        eventList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row index maps to its database id through eventIds.
                selectedEventId = eventIds.get(i);
            }
        });

        // Draws the current month and its markers; calendarView and monthLabel must be assigned
        // above first.
        refreshCalendarView();

        // Set default selected day
        calendarView.setFirstDayOfTheWeek(6);
        // Today is marked and also selected, and its events are loaded so the list is filled on
        // start.
        calendarView.setCurrentDay(createWeekCalendar());
        calendarView.setSelectedDay(createWeekCalendar());
        loadEventsForDay(calendarView.getSelectedDay());

        ImageView addEventButton = (ImageView) findViewById(R.id.new_event);
        addEventButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 opens the dialog for a new event.
                showEventDialog(-1);
            }
        });

        /**
         * Edit selected calendar event
         */
        ImageView editEventButton = (ImageView) findViewById(R.id.edit_event);
        editEventButton.setColorFilter(SplashActivity.themeColors.secondaryColor);
        editEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedEventId < 0) {
                    toast.setText(getString(R.string.no_selected_event_message));
                    toast.show();
                } else {
                    showEventDialog(selectedEventId);
                }
            }
        });

        /**
         * Delete selected calendar event
         */
        ImageView deleteEventButton = (ImageView) findViewById(R.id.delete_event);
        deleteEventButton.setColorFilter(SplashActivity.themeColors.secondaryColor);
        deleteEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedEventId < 0) {
                    toast.setText(getString(R.string.no_selected_event_message));
                    toast.show();
                } else {
                    ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(CalendarActivity.this);
                    db.deleteEvent(selectedEventId);
                    db.close();

                    // The day number is captured before the refresh and set again afterwards so
                    // the list reloads for the same day.
                    int selectedDay = calendarView.getSelectedDay().getDay();
                    refreshCalendarView();
                    reloadEventMarkers();
                    calendarView.setSelectedDay(selectedDay);
                    loadEventsForDay(calendarView.getSelectedDay());
                }
            }
        });

        /**
         * Show synchronization action dialog
         */
        ImageView syncWithGoogle = (ImageView) findViewById(R.id.sync_calendar_with_google);
        syncWithGoogle.setColorFilter(SplashActivity.themeColors.primaryColor);
        syncWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two choices map by position to the two callbacks: the first backs up, the
                // second imports.
                CharSequence[] choices = {getResources().getString(R.string.backup_calendar_to_google),
                        getResources().getString(R.string.import_events_from_google)};
                AppUtils.ItemAction[] choiceCallbacks = {new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        showAccountPicker(backupMode);
                    }
                }, new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        showAccountPicker(importMode);
                    }
                }};
                AppUtils.showItemsDialog(CalendarActivity.this, choices, choiceCallbacks);
            }
        });

        // Day selection listener
        calendarView.setDaySelectedListener(new CalendarView.DaySelectionListener() {
            @Override
            public void onTapEnded(CalendarView calendarView, CalendarView.DayMetadata day) {
                // The tapped day is stored as the grid's selection before that day's events are
                // loaded.
                CalendarActivity.this.calendarView.setSelectedDay(day);
                loadEventsForDay(day);
            }

            @Override
            public void onLongClick(CalendarView calendarView, CalendarView.DayMetadata day) {
            }
        });

        // Swipe listener
        calendarView.setOnTouchListener(new MonthSwipeListener(this));
    }

    private void refreshCalendarView() {
        // Redraws the grid for currentMonth and currentYear, writes the label as month, slash,
        // year (month 3 shows as 3 / followed by the year), marks today and rebuilds the markers.
        calendarView.setDate(currentMonth, currentYear);
        monthLabel.setText(currentMonth + " / " + currentYear);
        calendarView.setCurrentDay(createWeekCalendar());
        reloadEventMarkers();
    }

    /**
     * Returns the current moment with Monday as the first weekday and a first week of at least one
     * day, the week rules used for today and for the default selected day.
     */
    private Calendar createWeekCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    private void setupAds() {
        // The banner is hidden when the license text is non-empty and differs from the free label;
        // an empty text or the free label leads to the ad being loaded.
        if (!LicenseManager.Companion.getInstance().getText().isEmpty() && !LicenseManager.Companion.getInstance().getText().equals(getString(R.string.free_package_label))) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
