/*
 * Stores the app's data in one SQLite database (a password hash, profiles, per-profile drafts,
 * signed releases, templates, contacts, calendar events and notifications) and returns most reads
 * as open Cursors that the caller has to close. Writes arrive as long parameter lists that map
 * one-to-one onto ContentValues. A -1 id usually selects "insert a new row", and -1 or 0 in some
 * int fields means "leave unchanged". Contact and calendar methods scope rows by the static
 * MainActivity.selectedProfileId, so that value has to be set before they run. Saving a contact
 * can also copy it into the device's contacts through ContentProviderOperation batches, and the
 * resulting raw contact id is kept so a later save updates that entry rather than adding another.
 */
package com.pa.modelreleaseapp.helpers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * SQLiteOpenHelper opens the database lazily: the first getWritableDatabase or getReadableDatabase
 * call is the one that runs onCreate or onUpgrade. Every public method here obtains the database
 * that way, so nothing needs to be opened up front.
 */
public class ReleaseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept for three kinds of lookup: default shared preferences (template language,
     * contact-backup settings), string and array resources (default templates, countries), and the
     * ContentResolver used for device contacts.
     */
    private Context context;

    /**
     * The database file is named "modelReleaser" at schema version 5. Raising this number makes
     * SQLiteOpenHelper call onUpgrade with the old number, so every new version needs a matching
     * case appended at the end of that switch.
     */
    public ReleaseDatabaseHelper(Context context) {
        super(context, "modelReleaser", null, 5);
        this.context = context;
    }

    /**
     * Runs only when no database file exists, and builds every table directly in its version-5
     * shape, so a fresh install never passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Has no key and no id column. setPassword empties the table before inserting, so it holds
        // zero or one row. hasPassword and checkPassword rely on that row count.
        db.execSQL("CREATE TABLE password(password_hash TEXT)");
        // profile_country holds an int, not a name. The postal code column is spelled
        // preofile_postal, and insertProfile and updateProfile write it under exactly that
        // spelling, so a renamed column would need both methods changed too.
        db.execSQL("CREATE TABLE profiles(profile_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,profile_name TEXT,profile_business TEXT,logo BLOB,profile_signature BLOB,profile_phone TEXT,profile_email TEXT,profile_street TEXT,profile_city TEXT,profile_state TEXT,profile_country int,preofile_postal TEXT,company_name TEXT,company_address TEXT,company_email TEXT,company_phone TEXT,company_site TEXT)");
        // Holds the unsigned form together with the template's title, text and custom_fields and
        // an edit_template_id, so a draft carries its own copy of the template text. saveDraft
        // keeps at most one row per profile_id.
        db.execSQL("CREATE TABLE draft(release_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,template_id int,name TEXT,image BLOB,model_name TEXT,model_phone TEXT,model_email TEXT,model_year int,model_month int,model_day int,model_gender int,model_street TEXT,model_city TEXT,model_state TEXT,model_country TEXT,model_postal_code TEXT,guardian_name TEXT,witness_name TEXT,witness_street TEXT,witness_city TEXT,witness_state TEXT,witness_country TEXT,witness_postal_code TEXT,property_info TEXT,profile_id int,use_logo int,use_witness int,custom_fields_values TEXT,edit_template_id int,title TEXT,text TEXT,custom_fields TEXT,use_extra_info int,other_gender TEXT,ethnicity int,use_header int,shoot_date TEXT,include_shoot_date int)");
        // Signed releases: the three signature images are BLOBs next to the model's details,
        // date_stamp is filled by insertRelease, and event_id links a release to a calendar row
        // through setReleaseEvent.
        db.execSQL("CREATE TABLE releases(release_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,template_id int,name TEXT,image BLOB,model_name TEXT,model_phone TEXT,model_email TEXT,model_year int,model_month int,model_day int,model_gender int,model_street TEXT,model_city TEXT,model_state TEXT,model_country TEXT,model_postal_code TEXT,guardian_name TEXT,witness_name TEXT,witness_street TEXT,witness_city TEXT,witness_state TEXT,witness_country TEXT,witness_postal_code TEXT,property_info TEXT,profile_id int,use_logo int,use_witness TEXT,model_sign BLOB,guardian_sign BLOB,witness_sign BLOB,date_stamp TEXT,custom_fields_values TEXT,use_extra_info int,other_gender TEXT,ethnicity int,use_header int,include_compensation int,amount int,tax_id TEXT,event_id int,shoot_date TEXT,include_shoot_date int,title TEXT)");

        // template_type separates user templates, stored as "custom" by saveTemplate, from
        // defaults loaded out of resources. Only non-custom rows are wiped when the defaults are
        // reloaded.
        db.execSQL("CREATE TABLE templates(template_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,title TEXT,text TEXT,custom_fields TEXT,template_type TEXT,template_language TEXT)");
        // raw_contact_id is TEXT and holds the id of the matching raw contact in the device's
        // contacts provider, or an empty string when there is none. saveContact reads it back by
        // position, at index 15 of this column order.
        db.execSQL("CREATE TABLE contacts(contact_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,profile_id int,contact_image BLOB,contact_name TEXT,contact_phone TEXT,contact_email TEXT,contact_street TEXT,contact_city TEXT,contact_state TEXT,contact_country int,contact_postal_code TEXT,contact_year int,contact_month int,contact_day int,contact_gender int,raw_contact_id text,other_gender TEXT,ethnicity int)");

        // The start time is split into separate day, month, year, hour and minute ints, which lets
        // getEventDates and getEventsOnDate filter on them directly. google_id is matched by
        // saveEvent to update a row instead of inserting a duplicate.
        db.execSQL("CREATE TABLE calendar(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,profile_id int,title TEXT,starting_day int,starting_month int,starting_year int,starting_hour int,starting_minute int,google_id TEXT,location TEXT,fee_collected TEXT,tax_rate TEXT,notes TEXT)");

        // notification_id is a plain primary key without AUTOINCREMENT, because ids come from the
        // caller. save relies on that key to replace a row that has the same id.
        db.execSQL("CREATE TABLE notifications(notification_id INTEGER PRIMARY KEY NOT NULL ,notification_title TEXT,notification_text TEXT)");

    }

    /**
     * The cases have no break, so each upgrade falls through every later step. For example,
     * oldVersion 3 runs the shoot_date columns of case 3 and then the releases title column of
     * case 4, while oldVersion 1 runs all four blocks in order. newVersion is not read; the last
     * case reached must leave the tables matching onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE releases ADD COLUMN other_gender TEXT;");
                db.execSQL("ALTER TABLE draft ADD COLUMN other_gender TEXT;");
                db.execSQL("ALTER TABLE contacts ADD COLUMN other_gender TEXT;");
                db.execSQL("ALTER TABLE releases ADD COLUMN ethnicity int;");
                db.execSQL("ALTER TABLE draft ADD COLUMN ethnicity int;");
                db.execSQL("ALTER TABLE contacts ADD COLUMN ethnicity int;");
                // Passes the db handed to onUpgrade on to the template reset, so that the default
                // templates are rebuilt inside the same upgrade.
                resetDefaultTemplates(db);
            case 2:
                db.execSQL("ALTER TABLE profiles ADD COLUMN company_name TEXT;");
                db.execSQL("ALTER TABLE profiles ADD COLUMN company_address TEXT;");
                db.execSQL("ALTER TABLE profiles ADD COLUMN company_phone TEXT;");
                db.execSQL("ALTER TABLE profiles ADD COLUMN company_email TEXT;");
                db.execSQL("ALTER TABLE profiles ADD COLUMN company_site TEXT;");

                db.execSQL("ALTER TABLE draft ADD COLUMN use_header int;");
                db.execSQL("ALTER TABLE releases ADD COLUMN use_header int;");
                db.execSQL("ALTER TABLE releases ADD COLUMN include_compensation  int;");
                db.execSQL("ALTER TABLE releases ADD COLUMN amount TEXT;");
                db.execSQL("ALTER TABLE releases ADD COLUMN tax_id TEXT;");
                db.execSQL("ALTER TABLE releases ADD COLUMN event_id int;");

                db.execSQL("ALTER TABLE calendar ADD COLUMN location TEXT;");
                db.execSQL("ALTER TABLE calendar ADD COLUMN fee_collected TEXT;");
                db.execSQL("ALTER TABLE calendar ADD COLUMN tax_rate TEXT;");
                db.execSQL("ALTER TABLE calendar ADD COLUMN notes TEXT;");
            case 3:
                db.execSQL("ALTER TABLE releases ADD COLUMN shoot_date TEXT;");
                db.execSQL("ALTER TABLE releases ADD COLUMN include_shoot_date int;");
                db.execSQL("ALTER TABLE draft ADD COLUMN shoot_date TEXT;");
                db.execSQL("ALTER TABLE draft ADD COLUMN include_shoot_date int;");
            // The last step of the chain, covering 4 to 5. A version 6 would add a case 5 after
            // it, so that older databases also fall through into the new step.
            case 4:
                db.execSQL("ALTER TABLE releases ADD COLUMN title TEXT;");

        }
    }

    /**
     * Reloads the default templates in the user's chosen language. The language comes from default
     * shared preferences and falls back to the default string resource when no value is stored.
     * User templates marked "custom" survive, because the delete only matches other types.
     */
    private void resetDefaultTemplates(SQLiteDatabase db) {
        db.delete("templates", "template_type<>?", new String[]{"custom"});
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.NAL_pref_language_key), context.getString(R.string.NAL_pref_language_default));
        insertDefaultTemplates(db, language);
    }

    /**
     * Public entry point for reloading the default templates outside an upgrade. It opens the
     * writable database itself and then runs the same reset used by onUpgrade.
     */
    public void restoreDefaultTemplates() {
        SQLiteDatabase db = this.getWritableDatabase();
        resetDefaultTemplates(db);
    }

    /**
     * Keeps one draft per profile: any existing draft rows for profile_id are deleted, and then a
     * single new row is inserted from the parameters. All parameters are written as given, nulls
     * included, so a field left out of the form is cleared rather than kept from the previous
     * draft.
     */
    public void saveDraft(int profile_id, int template_id, String release_name, byte[] logo, String person_name, String person_phone, String person_email, int person_year, int person_month, int person_day, int gender, String person_street, String person_city, String person_state, int person_country, String person_postal_code, String guardian_name, String witness_name, String witness_street, String witness_city, String witness_state, int witness_country, String witness_postal_code, String property_info, int use_logo, int use_witness, int use_extra_info, String custom_fields_values, int edit_template_id, String code_title, String code_text, String code_custom_fields, String other_gender, int ethnicity_id, int use_header, String shoot_date, int use_shoot_date) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // A failure in this delete is printed and ignored, and the insert below still runs. If
            // the delete did fail, the profile would then have two draft rows and getDrafts would
            // return both.
            db.delete("draft", "profile_id=?", new String[]{String.valueOf(profile_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }


        ContentValues values = new ContentValues();
        values.put("template_id", template_id);
        values.put("name", release_name);
        values.put("image", logo);
        values.put("model_name", person_name);
        values.put("model_phone", person_phone);
        values.put("model_email", person_email);
        values.put("model_year", person_year);
        values.put("model_month", person_month);
        values.put("model_day", person_day);
        values.put("model_gender", gender);
        values.put("model_street", person_street);
        values.put("model_city", person_city);
        values.put("model_state", person_state);
        values.put("model_country", person_country);
        values.put("model_postal_code", person_postal_code);
        values.put("guardian_name", guardian_name);
        values.put("witness_name", witness_name);
        values.put("witness_street", witness_street);
        values.put("witness_city", witness_city);
        values.put("witness_state", witness_state);
        values.put("witness_country", witness_country);
        values.put("witness_postal_code", witness_postal_code);
        values.put("property_info", property_info);
        values.put("profile_id", profile_id);
        values.put("use_logo", use_logo);
        values.put("use_witness", use_witness);
        values.put("custom_fields_values", custom_fields_values);
        values.put("edit_template_id", edit_template_id);
        values.put("title", code_title);
        values.put("text", code_text);
        values.put("custom_fields", code_custom_fields);
        values.put("use_extra_info", use_extra_info);
        values.put("other_gender", other_gender);
        values.put("ethnicity", ethnicity_id);
        values.put("use_header", use_header);
        values.put("shoot_date", shoot_date);
        values.put("include_shoot_date", use_shoot_date);
        // The new row id is discarded. Callers find the draft again only through getDrafts with
        // the same profile_id.
        db.insert("draft", null, values);
    }

    /**
     * Inserts a completed release and returns its new release_id. The timestamp is generated here
     * rather than passed in. event_id is not set, so a new release stays NULL there until
     * setReleaseEvent links it to an event.
     */
    public int insertRelease(int template_id, int profile_id, String release_name, byte[] logo, String person_name, String person_phone, String person_email, int person_year, int person_month, int person_day, int gender, String person_street, String person_city, String person_state, int person_country, String person_postal_code, String guardian_name, String witness_name, String witness_street, String witness_city, String witness_state, int witness_country, String witness_postal_code, String property_info, byte[] model_signature, byte[] guardian_signature, byte[] witness_signature, int use_logo, int use_witness, int use_extra_info, String custom_fields_values, String other_gender, int ethnicity_id, int use_header, int include_compensation, String amount, String tax_id, String shoot_date, int use_shoot_date, String code_title) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("template_id", template_id);
        values.put("name", release_name);
        values.put("image", logo);
        values.put("model_name", person_name);
        values.put("model_phone", person_phone);
        values.put("model_email", person_email);
        values.put("model_year", person_year);
        values.put("model_month", person_month);
        values.put("model_day", person_day);
        values.put("model_gender", gender);
        values.put("model_street", person_street);
        values.put("model_city", person_city);
        values.put("model_state", person_state);
        values.put("model_country", person_country);
        values.put("model_postal_code", person_postal_code);
        values.put("guardian_name", guardian_name);
        values.put("witness_name", witness_name);
        values.put("witness_street", witness_street);
        values.put("witness_city", witness_city);
        values.put("witness_state", witness_state);
        values.put("witness_country", witness_country);
        values.put("witness_postal_code", witness_postal_code);
        values.put("property_info", property_info);
        values.put("profile_id", profile_id);
        values.put("model_sign", model_signature);
        values.put("guardian_sign", guardian_signature);
        values.put("witness_sign", witness_signature);
        Calendar cal = Calendar.getInstance();
        // The stamp joins AppUtils' long-date text and time text with a literal "T", both taken
        // from the same Calendar instant. Its exact form depends on those helpers and the device
        // locale.
        String date_stamp = AppUtils.formatLongDate(context, cal) + "T" + AppUtils.formatTime(context, cal);
        values.put("date_stamp", date_stamp);
        values.put("use_logo", use_logo);
        values.put("use_header", use_header);
        values.put("use_witness", use_witness);
        values.put("custom_fields_values", custom_fields_values);
        values.put("use_extra_info", use_extra_info);
        values.put("other_gender", other_gender);
        values.put("ethnicity", ethnicity_id);
        values.put("include_compensation", include_compensation);
        values.put("amount", amount);
        values.put("tax_id", tax_id);
        values.put("shoot_date", shoot_date);
        values.put("include_shoot_date", use_shoot_date);
        values.put("title", code_title);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so callers get -1
        // rather than an exception. The long row id is narrowed to int.
        return (int) db.insert("releases", null, values);
    }

    /**
     * Inserts every profile field as given and returns the new profile_id, or -1 if the insert
     * failed, in the same way as insertRelease.
     */
    public int insertProfile(String profile_name, byte[] logo, String profile_business, byte[] signature, String profile_phone, String profile_email, String profile_street, String profile_city, String profile_state, int profile_country, String profile_postal, String companyName, String companyAddress, String companyEmail, String companyPhone, String companySite) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("profile_name", profile_name);
        values.put("profile_business", profile_business);
        values.put("logo", logo);
        values.put("profile_signature", signature);
        values.put("profile_phone", profile_phone);
        values.put("profile_email", profile_email);
        values.put("profile_street", profile_street);
        values.put("profile_city", profile_city);
        values.put("profile_state", profile_state);
        values.put("profile_country", profile_country);
        values.put("preofile_postal", profile_postal);
        values.put("company_name", companyName);
        values.put("company_address", companyAddress);
        values.put("company_email", companyEmail);
        values.put("company_phone", companyPhone);
        values.put("company_site", companySite);
        return (int) db.insert("profiles", null, values);
    }

    /**
     * Partial update: only non-null arguments, and a profile_country other than -1, are written,
     * and all other columns keep their stored values. For example, passing just a new phone and -1
     * for the country changes profile_phone alone. At least one field has to be supplied, because
     * SQLiteDatabase.update rejects an empty ContentValues.
     */
    public void updateProfile(int profile_id, String profile_name, byte[] logo, String profile_business, byte[] signature, String profile_phone, String profile_email, String profile_street, String profile_city, String profile_state, int profile_country, String profile_postal, String companyName, String companyAddress, String companyEmail, String companyPhone, String companySite) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (profile_name != null)
            values.put("profile_name", profile_name);
        if (profile_business != null)
            values.put("profile_business", profile_business);
        if (logo != null)
            values.put("logo", logo);
        if (signature != null)
            values.put("profile_signature", signature);
        if (profile_phone != null)
            values.put("profile_phone", profile_phone);
        if (profile_email != null)
            values.put("profile_email", profile_email);
        if (profile_street != null)
            values.put("profile_street", profile_street);
        if (profile_city != null)
            values.put("profile_city", profile_city);
        if (profile_state != null)
            values.put("profile_state", profile_state);
        // Unlike the nullable String and byte[] parameters, the int country cannot be null, so -1
        // serves as the "unchanged" marker. Country index 0 is therefore a value that is written.
        if (profile_country != -1)
            values.put("profile_country", profile_country);
        if (profile_postal != null)
            values.put("preofile_postal", profile_postal);
        if (companyName != null)
            values.put("company_name", companyName);
        if (companyAddress != null)
            values.put("company_address", companyAddress);
        if (companyEmail != null)
            values.put("company_email", companyEmail);
        if (companyPhone != null)
            values.put("company_phone", companyPhone);
        if (companySite != null)
            values.put("company_site", companySite);

        db.update("profiles", values, "profile_id=" + profile_id, null);
    }

    /**
     * Returns all columns of at most one profile. The id is an int, so concatenating it into the
     * SQL yields a plain numeric comparison.
     */
    public Cursor getProfile(int profile_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from profiles where profile_id=" + profile_id, null);
    }

    public Cursor getAllProfiles() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from profiles", null);
    }

    /**
     * Returns the draft rows for one profile, normally one, since saveDraft deletes the old draft
     * before inserting.
     */
    public Cursor getDrafts(int profile_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from draft where profile_id=" + profile_id, null);
    }

    /**
     * Lists every template without its text column, so that a template list avoids loading full
     * bodies. getTemplate fetches the text for a single id.
     */
    public Cursor getTemplateList() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select template_id,title,template_type,template_language,custom_fields from templates", null);
    }

    public Cursor getTemplate(int template_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from templates where template_id=" + template_id, null);
    }

    public Cursor getTemplateTitle(int template_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select title from templates where template_id=" + template_id, null);
    }

    /**
     * Fetches only what a release list needs (id, template, name, image and stamp) and leaves out
     * the signatures and personal fields, which getRelease returns in full.
     */
    public Cursor getReleasesByProfile(int profile_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select release_id,template_id,name,image,date_stamp from releases where profile_id=" + profile_id, null);
    }

    public Cursor getRelease(int release_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from releases where release_id=" + release_id, null);
    }

    /**
     * Deletes any template, default or custom. A deleted default template comes back on the next
     * restoreDefaultTemplates, but a deleted custom one does not.
     */
    public void deleteTemplate(int template_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from templates where template_id=" + template_id);
    }

    /**
     * Removes the release row only. Drafts and calendar events are not touched.
     */
    public void deleteRelease(int release_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from releases where release_id=" + release_id);
    }

    /**
     * A template_id above -1 updates that row's title, text and fields and leaves its type and
     * language as they are. Any other id inserts a new user template, which is always tagged
     * "custom" and given the current language preference.
     */
    public void saveTemplate(int template_id, String code_title, String code_text, String code_fields) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", code_title);
        values.put("text", code_text);
        values.put("custom_fields", code_fields);
        if (template_id > -1)
            db.update("templates", values, "template_id=" + template_id, null);
        else {
            // The "custom" type is what protects this row from the deletes in
            // insertDefaultTemplates and resetDefaultTemplates.
            values.put("template_type", "custom");
            String language = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.NAL_pref_language_key), context.getString(R.string.NAL_pref_language_default));
            values.put("template_language", language);
            db.insert("templates", null, values);
        }


    }

    /**
     * Public overload for callers outside this class. It obtains the writable database and
     * delegates to the private version.
     */
    public void insertDefaultTemplates(String language) {
        insertDefaultTemplates(this.getWritableDatabase(), language);
    }

    // Takes the database so that an upgrade, which may not open it again, can write to it.
    private void insertDefaultTemplates(SQLiteDatabase db, String language) {
        // Clears the existing defaults before inserting, so that repeated calls, such as after a
        // language change, replace the default rows instead of adding more copies.
        db.delete("templates", "template_type<>?", new String[]{"custom"});

        String[] titles = context.getResources().getStringArray(R.array.templates_titles);
        String[] text = context.getResources().getStringArray(R.array.templates_text);
        String[] types = context.getResources().getStringArray(R.array.templates_types);

        // Treats the three resource arrays as parallel: entry i of titles, texts and types form
        // one template. The loop runs over titles.length, so the text and type arrays need at
        // least that many entries or the indexing throws.
        for (int i = 0; i < titles.length; i++) {
            ContentValues values = new ContentValues();
            values.put("title", titles[i]);
            values.put("text", text[i]);
            // Default templates start with an empty custom_fields string rather than NULL, which
            // is the same kind of value that saveTemplate stores for user templates.
            values.put("custom_fields", "");
            values.put("template_type", types[i]);
            values.put("template_language", language);
            db.insert("templates", null, values);
        }
    }

    /**
     * Deletes a profile together with its releases, draft, contacts and calendar events, one table
     * at a time. The statements are not wrapped in a transaction, so a failure partway leaves the
     * earlier deletes applied. Templates, notifications and the password are not per profile and
     * are left as they are.
     */
    public void deleteProfile(int profile_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from releases where profile_id=" + profile_id);
        db.execSQL("delete from draft where profile_id=" + profile_id);
        db.execSQL("delete from profiles where profile_id=" + profile_id);
        db.execSQL("delete from contacts where profile_id=" + profile_id);
        db.execSQL("delete from calendar where profile_id=" + profile_id);
    }

    /**
     * Deletes the stored hash, after which hasPassword reports false.
     */
    void clearPassword() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from password");
    }

    /**
     * Replaces whatever hash is stored with the md5Hex form of the new password, so the table ends
     * with exactly one row. The plain password itself is never written.
     */
    void setPassword(String password) {
        String md5password = AppUtils.md5Hex(password);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from password");
        ContentValues values = new ContentValues();
        values.put("password_hash", md5password);
        db.insert("password", null, values);
    }

    /**
     * Reports whether the password table has any row at all. The stored value is not read.
     */
    public boolean hasPassword() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from password", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Hashes the candidate with the same md5Hex call used by setPassword and compares it with the
     * first column of the first row. It needs a stored row: on an empty table, moveToFirst fails
     * and getString throws, so hasPassword is the check to run first.
     */
    boolean checkPassword(String password) {
        String md5password = AppUtils.md5Hex(password);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from password", null);
        cursor.moveToFirst();
        if (cursor.getString(0).equals(md5password)) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * Saves a contact in one of three ways. A contact_id above -1 updates that row. Otherwise a
     * non-empty raw_contact_id either updates the existing row for that raw id in the selected
     * profile or inserts a new one. Otherwise a new row is inserted. raw_contact_id has length()
     * called on it, so pass an empty string, never null, when there is no device link. Afterwards
     * the row may be copied into the device's contacts.
     */
    public void saveContact(byte[] contactImage, String contactName, String phone, String contactEmail, String contactStreet, String contactCity, String contactState, int contactCountry, String contactPostalCode, int contactYear, int contactMonth, int contactDay, int contactGender, int contact_id, String raw_contact_id, String otherGender, int ethnicity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Null strings and images are skipped in every branch, so on an update they leave the
        // stored value as it is, and on an insert the column stays NULL.
        if (contactImage != null)
            values.put("contact_image", contactImage);
        if (contactName != null)
            values.put("contact_name", contactName);
        if (phone != null)
            values.put("contact_phone", phone);
        if (contactEmail != null)
            values.put("contact_email", contactEmail);
        if (contactStreet != null)
            values.put("contact_street", contactStreet);
        if (contactCity != null)
            values.put("contact_city", contactCity);
        if (contactState != null)
            values.put("contact_state", contactState);
        if (contactPostalCode != null)
            values.put("contact_postal_code", contactPostalCode);
        if (otherGender != null)
            values.put("other_gender", otherGender);
        // When updating an existing row, an int of 0 or less is treated as "not given". For
        // example, contactGender 0 leaves the stored gender as it was, while 2 overwrites it.
        if (contact_id > -1) {
            if (contactYear > 0)
                values.put("contact_year", contactYear);
            if (contactMonth > 0)
                values.put("contact_month", contactMonth);
            if (contactDay > 0)
                values.put("contact_day", contactDay);
            if (contactGender > 0)
                values.put("contact_gender", contactGender);
            if (ethnicity > 0)
                values.put("ethnicity", ethnicity);
            if (contactCountry > 0)
                values.put("contact_country", contactCountry);
            db.update("contacts", values, "contact_id=" + contact_id, null);
        } else {
            // No local id was given, but the contact has a device raw id, so an existing row for
            // the same device contact in this profile is reused rather than duplicated.
            if (raw_contact_id.length() > 0) {
                // The raw id goes in as a bound argument. The profile filter comes from the static
                // selected profile, so a contact picked again under a different profile gets a row
                // of its own.
                Cursor cursor = db.rawQuery("select contact_id from contacts where raw_contact_id=? AND profile_id=" + MainActivity.selectedProfileId, new String[]{raw_contact_id});
                if (cursor.getCount() > 0) {
                    if (contactYear > 0)
                        values.put("contact_year", contactYear);
                    if (contactMonth > 0)
                        values.put("contact_month", contactMonth);
                    if (contactDay > 0)
                        values.put("contact_day", contactDay);
                    if (contactGender > 0)
                        values.put("contact_gender", contactGender);
                    if (ethnicity > 0)
                        values.put("ethnicity", ethnicity);
                    if (contactCountry > 0)
                        values.put("contact_country", contactCountry);

                    // If several rows share the raw id, the first is updated. contact_id itself
                    // stays -1 on this path, which is why the backup step below finds the row
                    // again by raw id.
                    cursor.moveToFirst();
                    db.update("contacts", values, "contact_id=" + cursor.getString(0), null);
                } else {
                    // A new row stores every int as given, including zeros, and assigns it to the
                    // selected profile. contact_id becomes the new row id, or -1 if the insert
                    // failed.
                    values.put("contact_year", contactYear);
                    values.put("contact_month", contactMonth);
                    values.put("contact_day", contactDay);
                    values.put("contact_gender", contactGender);
                    values.put("profile_id", MainActivity.selectedProfileId);
                    values.put("raw_contact_id", raw_contact_id);
                    values.put("ethnicity", ethnicity);
                    values.put("contact_country", contactCountry);
                    contact_id = (int) db.insert("contacts", null, values);
                }
                cursor.close();
            } else {
                // A contact with no device link is always inserted as a new row. Its
                // raw_contact_id is stored as the empty string passed in, which the backup step
                // later reads as "no device contact yet".
                values.put("contact_year", contactYear);
                values.put("contact_month", contactMonth);
                values.put("contact_day", contactDay);
                values.put("contact_gender", contactGender);
                values.put("profile_id", MainActivity.selectedProfileId);
                values.put("raw_contact_id", raw_contact_id);
                values.put("ethnicity", ethnicity);
                values.put("contact_country", contactCountry);
                contact_id = (int) db.insert("contacts", null, values);
            }

        }
        // The copy to device contacts happens only when the auto-backup preference is on and a
        // contacts account name is stored. With either one missing, the method ends after the
        // local write.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(context.getString(R.string.NAL_pref_auto_contact_backup_key), false) && sharedPreferences.getString(context.getString(R.string.NAL_pref_contacts_account_key), "").length() > 0) {
            Cursor c;
            // Re-reads the saved row, so that the device copy reflects what is stored locally,
            // including values kept from earlier saves. The lookup uses contact_id when it is
            // known, and the raw id when only that path was taken. If both are missing, which
            // happens after a failed insert with no raw id, there is nothing to copy.
            if (contact_id > -1)
                c = db.rawQuery("select * from contacts where contact_id=" + contact_id, null);
            else if (raw_contact_id.length() > 0)
                c = db.rawQuery("select * from contacts where raw_contact_id=? AND profile_id=" + MainActivity.selectedProfileId, new String[]{raw_contact_id});
            else
                return;
            // All index reads below follow the onCreate column order of contacts: 0 id, 2 image, 3
            // name, 4 phone, 5 email, 6 to 8 street, city and state, 9 country index, 10 postal
            // code, 15 raw id.
            if (c != null && c.getCount() >= 1) {
                c.moveToFirst();
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Boolean newUserUpdate = false;


                // This stored device raw id decides between updating an existing device contact
                // and creating a new one.
                String rawContactId = c.getString(15);

                // An empty raw id skips the lookup, so newUserUpdate stays false and a new device
                // contact is created.
                if (rawContactId.length() > 0) {
                    Cursor oldRawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, RawContacts._ID
                            + "=?", new String[]{rawContactId}, null);
                    if (oldRawContactCursor != null && oldRawContactCursor.getCount() > 0) {
                        oldRawContactCursor.moveToFirst();
                        // The contacts provider can keep rows flagged DELETED = 1 until a sync
                        // removes them. Such a row, or a raw id that no longer exists, is handled
                        // like a missing one, and a fresh raw contact is created.
                        if (oldRawContactCursor.getInt(oldRawContactCursor.getColumnIndex(ContactsContract.RawContacts.DELETED)) != 1)
                            newUserUpdate = true;
                    }
                    if (oldRawContactCursor != null) {
                        oldRawContactCursor.close();
                    }
                }


                // Update path: the device contact exists. Its account name is set to the stored
                // preference, but only if its account type is "com.google". Then each data kind is
                // updated if a row of that MIME type already exists for the raw contact, or
                // inserted if not, and everything runs in a single batch.
                if (newUserUpdate) {
                    //Контакт существует и нужно обновить однозначные данные

                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts._ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[]{rawContactId, "com.google"})
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, sharedPreferences.getString(context.getString(R.string.NAL_pref_contacts_account_key), ""))
                            .build());

                    // The photo is touched only when the local row has an image, so clearing the
                    // local image leaves any existing device photo in place.
                    if (c.getBlob(2) != null) {
                        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{rawContactId,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                                null);
                        // An update is used when some photo row exists. Its selection matches
                        // every photo row of this raw contact, so more than one would all receive
                        // the same image.
                        if (cursor != null && cursor.moveToFirst()) {
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                            + ContactsContract.Data.MIMETYPE + " = ?", new String[]{rawContactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
                                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, c.getBlob(2))
                                    .build());
                        } else {
                            ops.add(ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, c.getBlob(2))
                                    .build());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The display name always syncs, even when null. An update with a null name
                    // clears the device value rather than keeping it.
                    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{rawContactId,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?", new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c.getString(3))
                                .build());
                    } else {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c.getString(3))
                                .build());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Phone sync uses the same update-or-insert pattern. With several phone rows
                    // on the device, the update selection rewrites each of them to the one local
                    // number.
                    cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{rawContactId,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?", new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getString(4))
                                .build());
                    } else {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getString(4))
                                .build());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Email is handled in the same way as phone: every email row of this raw
                    // contact receives the single local address.
                    cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{rawContactId,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?", new String[]{rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, c.getString(5))
                                .build());
                    } else {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, c.getString(5))
                                .build());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{rawContactId,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                            null);
                    // Postal data writes street, city, region and postcode as stored. The country
                    // int is turned back into a name by indexing R.array.countries, so stored
                    // index 0 becomes that array's first entry. An index past the end of the array
                    // throws.
                    if (cursor != null && cursor.moveToFirst()) {
                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?", new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.STREET, c.getString(6))
                                .withValue(StructuredPostal.CITY, c.getString(7))
                                .withValue(StructuredPostal.REGION, c.getString(8))
                                .withValue(StructuredPostal.COUNTRY, context.getResources().getStringArray(R.array.countries)[c.getInt(9)])
                                .withValue(StructuredPostal.POSTCODE, c.getString(10))
                                .build());
                    } else {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                .withValue(Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.STREET, c.getString(6))
                                .withValue(StructuredPostal.CITY, c.getString(7))
                                .withValue(StructuredPostal.REGION, c.getString(8))
                                .withValue(StructuredPostal.COUNTRY, context.getResources().getStringArray(R.array.countries)[c.getInt(9)])
                                .withValue(StructuredPostal.POSTCODE, c.getString(10))
                                .build());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }


                    // All operations built above are applied in one batch. A failure is printed
                    // and swallowed, so the local save still stands while the device copy may be
                    // left unchanged.
                    try {
                        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Creation path: a new raw contact is inserted directly, outside the batch,
                    // under the "com.google" account type and the stored account name, because the
                    // following data rows need its id.
                    ContentValues contactValues = new ContentValues();
                    contactValues.put(RawContacts.ACCOUNT_TYPE, "com.google");
                    contactValues.put(RawContacts.ACCOUNT_NAME, sharedPreferences.getString(context.getString(R.string.NAL_pref_contacts_account_key), ""));
                    Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI,
                            contactValues);
                    // If the provider refuses the raw contact, the method returns at once, and no
                    // data rows are built and no raw id is stored locally.
                    if (rawContactUri == null)
                        //not created
                        return;
                    // The new raw contact id is the last segment of the returned URI. For example,
                    // a URI ending in /raw_contacts/42 gives 42.
                    int rawContactID = Integer.parseInt(rawContactUri.getLastPathSegment());

                    // A new photo is marked IS_SUPER_PRIMARY, making it the default photo of the
                    // aggregated contact. It is added only when the local row has an image.
                    if (c.getBlob(2) != null) {
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                                .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, c.getBlob(2))
                                .build());
                    }

                    // Name, phone, email and postal rows are always inserted for a new device
                    // contact, including null values, so the entry has every kind from the start.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c.getString(3))
                            .build());

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getString(4))
                            .build());
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, c.getString(5))
                            .build());
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                            .withValue(Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.STREET, c.getString(6))
                            .withValue(StructuredPostal.CITY, c.getString(7))
                            .withValue(StructuredPostal.REGION, c.getString(8))
                            .withValue(StructuredPostal.COUNTRY, context.getResources().getStringArray(R.array.countries)[c.getInt(9)])
                            .withValue(StructuredPostal.POSTCODE, c.getString(10))
                            .build());
                    // The new raw id is written back to the local row only after the batch
                    // succeeds. If the batch throws, the row keeps its old raw id, and the next
                    // save finds no usable device contact and creates another.
                    try {
                        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                        ContentValues newRawContactValues = new ContentValues();
                        newRawContactValues.put("raw_contact_id", String.valueOf(rawContactID));
                        // The row is addressed by the id read from the re-read cursor, which stays
                        // correct even on the raw-id path where contact_id was left at -1.
                        db.update("contacts", newRawContactValues, "contact_id=" + c.getInt(0), null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The re-read cursor is closed only on this path. The early return after a failed
                // raw contact insert leaves before reaching it.
                c.close();
            }
        }
    }

    /**
     * Overwrites only the device link of a contact row, for example after it has been matched to a
     * device contact elsewhere. An empty string takes the row back to "not linked".
     */
    public void setContactRawId(int contact_id, String raw_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", raw_id);
        db.update("contacts", values, "contact_id=" + contact_id, null);

    }

    /**
     * Removes the local row only. Any device contact made from it by saveContact stays in the
     * contacts provider.
     */
    public void deleteContact(int contact_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from contacts where contact_id=" + contact_id);
    }

    /**
     * Returns just id, image and name for a contact list. getContact returns every column for one
     * row.
     */
    public Cursor getContactsByProfile(int profile_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select contact_id,contact_image,contact_name from contacts where profile_id=" + profile_id, null);
    }

    public Cursor getContact(int contact_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from contacts where contact_id=" + contact_id, null);
    }


    /**
     * Collects a [day, month, year] triple for each event of the selected profile, in cursor
     * order. An event on 3 March 2024 stored with month 3 would come back as {3, 3, 2024}, with
     * the numbers exactly as saved. The cursor is closed here, so the caller receives only the
     * list.
     */
    public ArrayList<int[]> getEventDates() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select starting_day,starting_month,starting_year from calendar where profile_id=" + MainActivity.selectedProfileId, null);
        ArrayList<int[]> dates = new ArrayList<>();
        while (c.moveToNext()) {
            dates.add(new int[]{c.getInt(0), c.getInt(1), c.getInt(2)});
        }
        c.close();
        return dates;
    }

    /**
     * Matches on all three stored date parts within the selected profile. The hour and minute are
     * not filtered, so every event of that day is returned.
     */
    public Cursor getEventsOnDate(int starting_day, int starting_month, int starting_year) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from calendar where profile_id=" + MainActivity.selectedProfileId + " AND starting_day=" + starting_day + " AND starting_month=" + starting_month + " AND starting_year=" + starting_year, null);
    }

    public void deleteEvent(int event_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from calendar where event_id=" + event_id);
    }

    public Cursor getEvent(int event_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from calendar where event_id=" + event_id, null);
    }

    public Cursor getAllEvents() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from calendar", null);
    }

    /**
     * Sets the event's Google id, but only if the event belongs to the currently selected profile.
     * If not, no row changes.
     */
    public void setEventGoogleId(int id, String google) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("google_id", google);
        db.update("calendar", values, "event_id=" + id + " AND profile_id=" + MainActivity.selectedProfileId, null);
    }

    /**
     * An event_id above -1 updates that row and keeps its profile. Otherwise a non-empty google_id
     * first tries to update an existing row with that Google id in the selected profile, and
     * inserts only if none matched, so re-importing the same Google event does not duplicate it.
     * google_id is dereferenced with length() on this path, so it cannot be null.
     */
    public void saveEvent(int event_id, String google_id, String title, int day, int month, int year, int hour, int min, String location, String fee, String taxRate, String notes) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("starting_day", day);
        values.put("starting_month", month);
        values.put("starting_year", year);
        values.put("starting_hour", hour);
        values.put("starting_minute", min);
        values.put("google_id", google_id);
        values.put("location", location);
        values.put("fee_collected", fee);
        values.put("tax_rate", taxRate);
        values.put("notes", notes);
        if (event_id > -1)
            db.update("calendar", values, "event_id=" + event_id, null);
        else {
            if (google_id.length() > 0) {
                // update returns the number of rows changed. Zero means there is no local copy of
                // this Google event yet, and only then is a new row inserted.
                int amount = db.update("calendar", values, "google_id=? AND profile_id=" + MainActivity.selectedProfileId, new String[]{google_id});
                if (amount == 0) {
                    values.put("profile_id", MainActivity.selectedProfileId);
                    db.insert("calendar", null, values);
                }
            } else {
                // Events without a Google id are always inserted as new rows in the selected
                // profile.
                values.put("profile_id", MainActivity.selectedProfileId);
                db.insert("calendar", null, values);
            }
        }

    }

    /**
     * Returns every stored notification, since this table is not scoped by profile.
     */
    public Cursor getNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from notifications", null);
    }

    // True when no notification with this id has been stored yet.
    public boolean isNew(int notification_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select notification_id from notifications where notification_id=?",
                new String[]{String.valueOf(notification_id)});
        boolean isNew = c.getCount() == 0;
        c.close();
        return isNew;
    }

    /**
     * CONFLICT_REPLACE turns a second save with the same notification_id into a replacement of
     * title and text rather than a failed insert. isNew can be checked first to tell whether that
     * id had been seen before.
     */
    public void save(int notification_id, String title, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notification_id", notification_id);
        values.put("notification_title", title);
        values.put("notification_text", text);
        db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Releases that were never linked keep a NULL event_id, which "event_id=" does not match even
     * for -1. Releases unlinked through clearReleaseEvent hold -1 and do match a request for -1.
     */
    public Cursor getReleasesByEvent(int event_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from releases where event_id=" + event_id, null);
    }

    /**
     * Links a release to a calendar event by writing the event's id into the release row. The
     * event row itself is not checked or changed.
     */
    public void setReleaseEvent(int event_id, int release_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("event_id", event_id);
        db.update("releases", values, "release_id=" + release_id, null);
    }

    /**
     * Uses -1 as the "no event" marker instead of NULL.
     */
    public void clearReleaseEvent(int release_id) {
        setReleaseEvent(-1, release_id);
    }

    /**
     * Counts releases across all profiles by materialising a full select, then closes the cursor.
     */
    public int countReleases() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from releases", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Counts every template row, defaults and custom, regardless of language.
     */
    public int countTemplates() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from templates", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns every template id in cursor order, or an empty array when the table is empty.
     */
    public Integer[] getTemplateIds() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select template_id from templates", null);
        if (c.getCount() > 0) {
            Integer[] ids = new Integer[c.getCount()];
            c.moveToFirst();
            // The first id is read after moveToFirst and the rest by moveToNext, so i walks 1 to
            // count-1. For example, three rows fill ids[0], ids[1] and ids[2].
            ids[0] = c.getInt(0);
            int i = 1;
            while (c.moveToNext()) {
                ids[i] = c.getInt(0);
                i++;
            }
            return ids;
        } else
            return new Integer[]{};
    }
}
