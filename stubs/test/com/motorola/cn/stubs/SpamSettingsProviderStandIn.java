// Stands in for the Messages app's spam filter provider (authority
// com.android.messaging.datamodel.MessagingContentProvider): rows of (type, value) in an in-memory
// SQLite database, read through spam_setting_info and written through spam_setting_info_insert.
// Type "0" is the block switch (one row, a new value replaces it), type "1" a keyword (kept once).
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SpamSettingsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE spam_setting_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type TEXT NOT NULL, value TEXT)");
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
        if (!"/spam_setting_info".equals(uri.getPath())) throw new IllegalArgumentException("Unknown URI " + uri);
        return db.query("spam_setting_info", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"/spam_setting_info_insert".equals(uri.getPath())) throw new IllegalArgumentException("Unknown URI " + uri);
        String type = values.getAsString("type");
        if ("0".equals(type)) {
            db.delete("spam_setting_info", "type = '0'", null);
        } else if ("1".equals(type)) {
            try (Cursor c = db.query("spam_setting_info", new String[] {"_id"}, "type = '1' AND value = ?",
                    new String[] {values.getAsString("value")}, null, null, null)) {
                if (c.moveToFirst()) return ContentUris.withAppendedId(uri, c.getLong(0));
            }
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("spam_setting_info", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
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
