// Stands in for the system Contacts provider (authority com.android.contacts): raw_contacts and
// data, kept in an in-memory SQLite database. Each new raw contact gets a contact of its own
// (contact_id = its _id), as the aggregator does for a contact that matches no other.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_name TEXT, account_type TEXT, aggregation_mode INTEGER DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY"
                        + " AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " is_primary INTEGER DEFAULT 0");
                for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
                d.execSQL(data.append(", data15 BLOB)").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // Only these two paths are served here; the platform provider also serves contacts, URIs
        // ending in a row id and more.
        if ("/raw_contacts".equals(path)) return "raw_contacts";
        if ("/data".equals(path)) return "data";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, "_id", values);
        if (table.equals("raw_contacts")) {
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update(table, contact, "_id = ?", new String[] {String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed at once here; the platform provider can instead mark a synced raw
        // contact deleted=1 until its sync adapter removes it.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the platform provider answers contact MIME types.
        return null;
    }
}
