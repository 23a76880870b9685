/*
 * Opens the database file "MyContractList.db" at version 1 and returns a cursor over all rows of
 * its contacts table. onCreate and onUpgrade do nothing, so the table must already exist in that
 * file.
 */
package com.pa.modelreleaseapp.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public ContactsDatabaseHelper(Context context) {
        super(context, "MyContractList.db", null, 1);
        this.context = context;
    }
    public Cursor queryContacts() {
        SQLiteDatabase myDatabase = getReadableDatabase();
        try { //query all contacts
            return myDatabase.rawQuery("select * from contacts", null);
        }catch(Exception ex){
            // A failing query, such as a missing contacts table, yields null rather than an
            // exception, so callers must check for null.
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
