// Stands in for the MMS part of the Telephony provider (authority mms): the pdu table at
// content://mms, a message's parts at content://mms/<id>/part (a new part is content://mms/part/<n>;
// a part without inline text gets a file, written and read through openFile on that URI, as the
// real provider's _data) and its addresses at content://mms/<id>/addr. In-memory SQLite tables
// with the columns of the real ones that the app writes.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MmsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER,"
                        + " ct_t TEXT, ct_l TEXT, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER,"
                        + " pri INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, m_id TEXT,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, text_only INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                        + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT,"
                        + " cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
                d.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                        + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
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
        List<String> s = uri.getPathSegments();
        if (s.isEmpty()) return db.query("pdu", projection, selection, selectionArgs, null, null, sortOrder);
        if (s.size() == 1 && s.get(0).equals("part")) {
            return db.query("part", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (s.size() == 2 && (s.get(1).equals("part") || s.get(1).equals("addr"))) {
            String table = s.get(1);
            String where = (table.equals("part") ? "mid" : "msg_id") + " = " + Long.parseLong(s.get(0));
            if (selection != null) where += " AND (" + selection + ")";
            return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty()) {
            return ContentUris.withAppendedId(Uri.parse("content://mms"), db.insertOrThrow("pdu", null, values));
        }
        if (s.size() == 2 && s.get(1).equals("part")) {
            ContentValues v = new ContentValues(values);
            v.put("mid", Long.parseLong(s.get(0)));
            long id = db.insertOrThrow("part", null, v);
            if (!v.containsKey("text")) {
                ContentValues data = new ContentValues();
                data.put("_data", new File(getContext().getDir("parts", 0), "PART_" + id).getPath());
                db.update("part", data, "_id = " + id, null);
            }
            return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
        }
        if (s.size() == 2 && s.get(1).equals("addr")) {
            ContentValues v = new ContentValues(values);
            v.put("msg_id", Long.parseLong(s.get(0)));
            return ContentUris.withAppendedId(uri, db.insertOrThrow("addr", null, v));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> s = uri.getPathSegments();
        if (s.size() != 2 || !s.get(0).equals("part")) throw new FileNotFoundException(uri.toString());
        try (Cursor c = db.query("part", new String[] {"_data"}, "_id = " + Long.parseLong(s.get(1)),
                null, null, null, null)) {
            if (!c.moveToFirst() || c.isNull(0)) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws for every URI, though the Telephony provider updates messages and parts.
        throw new UnsupportedOperationException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting throws for every URI, though the Telephony provider deletes messages and their
        // parts.
        throw new UnsupportedOperationException("Unknown URI " + uri);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here, unlike the Telephony provider, which types its MMS URIs.
        return null;
    }
}
