/*
 * Keeps calendars and events as two tables in an in-memory SQLite database that onCreate builds,
 * so onCreate must run before any other method touches db. Provider calls choose their table from
 * the URI path alone. Tests seed calendars with addCalendar and check the events the app wrote
 * with count.
 */
package com.pa.modelreleaseapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's calendars, played by the tests: calendars with an owner account, and their events. */
public class PhoneCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens a memory-only database, so each provider instance
        // starts empty and keeps nothing after it is gone.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
        return true;
    }

    long addCalendar(String owner) {
        ContentValues values = new ContentValues();
        values.put("ownerAccount", owner);
        return db.insert("calendars", null, values);
    }

    /**
     * Counts event rows that match selection; with a null selection every event is counted.
     */
    int count(String selection, String... args) {
        try (Cursor rows = db.query("events", null, selection, args, null, null, null)) {
            return rows.getCount();
        }
    }

    private static String table(Uri uri) {
        // Only paths starting with /calendars reach calendars; every other path, /events/5
        // included, maps to events.
        return uri.getPath().startsWith("/calendars") ? "calendars" : "events";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's URI; db.insert gives -1 when the insert
        // fails, and that -1 is appended as is.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike delete, update ignores selection and args and changes only the row whose id ends
        // the URI, e.g. /events/3 updates the event with _id 3.
        return db.update(table(uri), values, "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
