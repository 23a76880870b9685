/*
 * Models an address book in an in-memory SQLite database, with a raw_contacts table and a data
 * table that use ContactsContract column names, and answers provider calls by URI path. Queries on
 * /contacts read a view of raw contacts not marked deleted, with a has_phone_number flag.
 * /data/phones, /data/emails and /data/postals read the data rows of one MIME type together with
 * their contact_id, while /raw_contacts and all other paths read the base tables. Inserting a raw
 * contact sets its contact_id to its own id, and inserting a structured name copies it into
 * display_name, so each raw contact also serves as one contact. Tests seed people with addPerson
 * and read back results with count and value.
 */
package com.pa.modelreleaseapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The phone's address book, played by the tests: raw contacts and their data rows in the columns
 * of ContactsContract, with the contacts, phones, emails and postal addresses read through them.
 */
public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // deleted defaults to 0, so an inserted raw contact appears in the contacts view until
        // something sets deleted to a nonzero value.
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, display_name TEXT)");
        // Builds the data table with data1 to data14 as text and data15 as a blob, the generic
        // data columns that ContactsContract data kinds map onto.
        StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, is_super_primary INTEGER");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        return true;
    }

    // A person in the address book with a phone number and an email address.
    long addPerson(String name, String phone, String email) {
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        // The id exists only after the insert, so contact_id is set by a second write, making each
        // raw contact its own contact.
        long id = db.insert("raw_contacts", null, raw);
        raw.put("contact_id", id);
        db.update("raw_contacts", raw, "_id=?", new String[]{String.valueOf(id)});
        // Each value becomes its own data row, held in data1 under its MIME type, which is where
        // the phones and emails queries find it.
        addData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
        addData(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email);
        return id;
    }

    private void addData(long rawId, String mimetype, String value) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", mimetype);
        values.put("data1", value);
        db.insert("data", null, values);
    }

    /**
     * Counts rows of any table or view name that the database accepts, filtered by selection and
     * args.
     */
    int count(String table, String selection, String... args) {
        try (Cursor rows = db.query(table, null, selection, args, null, null, null)) {
            return rows.getCount();
        }
    }

    // A column of the first row that matches.
    String value(String table, String column, String selection) {
        // Rows are sorted by _id, so the earliest inserted match wins; null comes back when
        // nothing matches, and there are no args, so values must be written into selection itself.
        try (Cursor rows = db.query(table, new String[]{column}, selection, null, null, null, "_id")) {
            return rows.moveToFirst() ? rows.getString(0) : null;
        }
    }

    /**
     * Returns null for any other path, which lets query fall through to the plain data table.
     */
    private static String kind(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/data/phones")) return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        if (path.startsWith("/data/emails")) return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        if (path.startsWith("/data/postals")) return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        String table;
        String tableArg = null;
        if (path.startsWith("/contacts")) {
            // Photo lookups under /contacts return null instead of a cursor.
            if (path.contains("photo")) {
                return null;
            }
            // The subquery exposes contact_id as _id and sets has_phone_number to 1 when the raw
            // contact has at least one data row whose mimetype matches the ? bound to the phone
            // type.
            table = "(SELECT contact_id AS _id, display_name, EXISTS(SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = ?) AS has_phone_number FROM raw_contacts WHERE deleted = 0)";
            tableArg = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        } else if (path.startsWith("/raw_contacts")) {
            table = "raw_contacts";
        } else if (kind(uri) != null) {
            // Joins each data row to its raw contact so that callers can filter the phones, emails
            // or postal addresses by contact_id.
            table = "(SELECT data.*, raw_contacts.contact_id AS contact_id FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id WHERE mimetype = ?)";
            tableArg = kind(uri);
        } else {
            table = "data";
        }
        // Paths without a placeholder in the table run a plain query with the caller's args
        // unchanged.
        if (tableArg == null) {
            return db.query(table, projection, selection, args, null, null, sortOrder);
        }
        // The table's own placeholder comes first in the statement, then the selection's.
        List<String> allArgs = new ArrayList<>(Collections.singletonList(tableArg));
        if (args != null) {
            allArgs.addAll(Arrays.asList(args));
        }
        // buildQueryString puts the subquery in FROM, ahead of WHERE, so the merged arguments line
        // up: a phones query with selection contact_id=? and args {"5"} runs with {phone MIME
        // type, "5"}.
        return db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, table, projection, selection, null, null, sortOrder, null),
                allArgs.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A raw contact insert ignores any contact_id passed in and overwrites it with the new row
        // id.
        if (uri.getPath().startsWith("/raw_contacts")) {
            long id = db.insert("raw_contacts", null, values);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id=?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(uri, id);
        }
        long id = db.insert("data", null, values);
        // When a structured name is inserted, its data1 is copied into the display_name of the raw
        // contact named by raw_contact_id, and the contacts view reads the name from there.
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString("data1"));
            db.update("raw_contacts", name, "_id=?", new String[]{values.getAsString("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Every path other than /raw_contacts, /contacts included, updates the data table using
        // the caller's own selection.
        return db.update(uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
