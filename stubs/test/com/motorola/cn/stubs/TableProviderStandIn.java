// Base of the stand-ins for system providers that hold one table: the table lives in an in-memory
// SQLite database and is read and written at one path of the provider's authority.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

abstract class TableProviderStandIn extends ContentProvider {
    private final String table;
    private final String path;
    private final String createSql;
    private SQLiteDatabase db;

    /** A {@code path} of "" is the authority's root URI. */
    TableProviderStandIn(String table, String path, String createSql) {
        this.table = table;
        this.path = path;
        this.createSql = createSql;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL(createSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private void check(Uri uri) {
        boolean known = path.isEmpty() ? uri.getPathSegments().isEmpty() : path.equals(uri.getPath());
        if (!known) throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        check(uri);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        // Insert, update and delete here notify no ContentObserver, whereas the platform SMS
        // provider calls notifyChange on writes, so observers of these URIs hear nothing.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, while the platform SMS provider returns a MIME type for its URIs.
        return null;
    }
}
