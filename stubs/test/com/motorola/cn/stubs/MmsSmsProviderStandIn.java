// Stands in for the thread part of the Telephony provider (authority mms-sms):
// content://mms-sms/threadID?recipient=..&recipient=.. gives the id of the conversation with exactly
// those recipients, made the first time it is asked for, as Telephony.Threads.getOrCreateThreadId
// expects. Threads are kept in an in-memory SQLite table (content://mms-sms/threads lists them).
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.TreeSet;

public class MmsSmsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " recipients TEXT UNIQUE NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if ("/threads".equals(uri.getPath())) {
            return db.query("threads", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (!"/threadID".equals(uri.getPath())) throw new IllegalArgumentException("Unknown URI " + uri);
        // The same recipients in any order are one thread.
        String recipients = String.join(" ", new TreeSet<>(uri.getQueryParameters("recipient")));
        long id;
        try (Cursor c = db.query("threads", new String[] {"_id"}, "recipients = ?",
                new String[] {recipients}, null, null, null)) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("recipients", recipients);
                id = db.insertOrThrow("threads", null, values);
            }
        }
        MatrixCursor result = new MatrixCursor(new String[] {"_id"});
        result.addRow(new Object[] {id});
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unknown URI " + uri);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
