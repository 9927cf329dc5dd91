/*
 * Keeps purchase rows in one SQLite table and offers three operations on it. insert adds a row and
 * returns its new row id. delete removes every row with a given payid. select returns a cursor
 * over all rows sorted by a column. The table is created on first open, and on any version change
 * it is dropped and rebuilt, so rows saved under the old version are lost.
 */
package com.dordetor.softstarsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the Google purchases that the platform has not verified yet, so an interrupted payment
 * can be sent again.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "google_iab.db";
    private static final String TABLE = "purchase";

    public DBHelper(Context context) {
        // Version 1 with the default cursor factory; raising this number makes the framework call
        // onUpgrade on the next open.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packagename TEXT, orderid TEXT, token TEXT, payid TEXT, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long insert(String packagename, String orderid, String token, String payid, String state) {
        ContentValues values = new ContentValues();
        values.put("packagename", packagename);
        values.put("orderid", orderid);
        values.put("token", token);
        values.put("payid", payid);
        values.put("state", state);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public int delete(String payid) {
        // Returns how many rows matched; binding payid as an argument means quotes in it need no
        // escaping.
        return getWritableDatabase().delete(TABLE, "payid = ?", new String[] { payid });
    }

    /** Every row with all its columns, ordered by the given column. */
    public Cursor select(String column) {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, column);
    }
}
