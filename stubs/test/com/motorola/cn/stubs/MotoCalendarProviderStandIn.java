// Stand-in for the vendor Moto calendar provider (authority com.zui.app.calendar): reminder-like
// events under event/... (the path names the kind: event/reminder, event/remember,
// event/countdown, event/pasttime, event/analytical/<plane_ticket|credit_card|train|health_check|hotel>)
// and birthdays under birthday, over an in-memory SQLite store. An insert into a kind's path
// stores the row with that kind's type code; an insert into event itself keeps the type given.
package com.motorola.cn.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MotoCalendarProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.zui.app.calendar";
    private static final Map<String, Integer> KINDS = new HashMap<>();

    static {
        KINDS.put("event/reminder", 1);
        KINDS.put("event/remember", 4);
        KINDS.put("event/countdown", 5);
        KINDS.put("event/pasttime", 6);
        KINDS.put("event/analytical/plane_ticket", 7);
        KINDS.put("event/analytical/credit_card", 8);
        KINDS.put("event/analytical/train", 9);
        KINDS.put("event/analytical/health_check", 10);
        KINDS.put("event/analytical/hotel", 11);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,"
                        + " StartDate INTEGER, DayOfMonth INTEGER, HasAlarm INTEGER, Description TEXT,"
                        + " OtherDescription TEXT, card_reminders INTEGER, alarm_time INTEGER,"
                        + " alarm_type INTEGER, type INTEGER NOT NULL, SkipCount INTEGER, flight_id TEXT,"
                        + " from_location TEXT, to_location TEXT, state INTEGER, next_alarm_time INTEGER,"
                        + " org INTEGER, alert_type INTEGER, tag TEXT,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
                db.execSQL("CREATE TABLE birthday (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT,"
                        + " birthday_reminders TEXT, IsLunar INTEGER, ignoreYear INTEGER, HasAlarm INTEGER,"
                        + " note TEXT, sex INTEGER, year INTEGER, month INTEGER, day INTEGER,"
                        + " is_imported INTEGER, is_deleted INTEGER, is_leap_month INTEGER, AlertTime TEXT,"
                        + " AlertType INTEGER, PhoneNum TEXT, is_system_headicon INTEGER,"
                        + " next_alarm_time INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().substring(1);
        if (path.equals("birthday")) return "birthday";
        if (path.equals("event") || KINDS.containsKey(path)) return "event";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        Integer kind = KINDS.get(uri.getPath().substring(1));
        ContentValues row = new ContentValues(values);
        if (kind != null) row.put("type", kind);
        long id = helper.getWritableDatabase().insertOrThrow(table, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not used");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
