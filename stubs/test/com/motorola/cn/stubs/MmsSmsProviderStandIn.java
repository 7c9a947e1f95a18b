// Stands in for the thread part of the Telephony provider (authority mms-sms):
// content://mms-sms/threadID?recipient=..&recipient=.. gives the id of the conversation with exactly
// those recipients, made the first time it is asked for, as Telephony.Threads.getOrCreateThreadId
// expects. Threads are kept in an in-memory SQLite table (content://mms-sms/threads lists them).
package com.motorola.cn.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.TreeSet;

public class MmsSmsProviderStandIn extends TableProviderStandIn {
    public MmsSmsProviderStandIn() {
        super("threads", "/threads",
                "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE NOT NULL)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"/threadID".equals(uri.getPath())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // The same recipients in any order are one thread.
        String recipients = String.join(" ", new TreeSet<>(uri.getQueryParameters("recipient")));
        Uri threads = uri.buildUpon().path("threads").clearQuery().build();
        long id;
        try (Cursor c = super.query(threads, new String[] {"_id"}, "recipients = ?",
                new String[] {recipients}, null)) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("recipients", recipients);
                id = ContentUris.parseId(insert(threads, values));
            }
        }
        MatrixCursor result = new MatrixCursor(new String[] {"_id"});
        result.addRow(new Object[] {id});
        return result;
    }
}
