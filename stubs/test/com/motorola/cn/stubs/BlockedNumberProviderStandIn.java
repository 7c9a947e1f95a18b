// Stands in for the system blocked-numbers provider (authority com.android.blockednumber): the
// blocked table in an in-memory SQLite database, and the call that asks whether the current user
// may block numbers (only the system user may, as on a phone).
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;

public class BlockedNumberProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " original_number TEXT NOT NULL UNIQUE, e164_number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static void check(Uri uri) {
        if (!"/blocked".equals(uri.getPath())) throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        check(uri);
        return db.query("blocked", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        return ContentUris.withAppendedId(uri, db.insertOrThrow("blocked", null, values));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"can_current_user_block_numbers".equals(method)) return super.call(method, arg, extras);
        Bundle result = new Bundle();
        result.putBoolean("can_block", getContext().getSystemService(UserManager.class).isSystemUser());
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        return db.update("blocked", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        return db.delete("blocked", selection, selectionArgs);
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
