/*
 * Writes calendar rows into android_calendar_table and reads them back as a raw cursor. insertItem
 * binds one CalendarItem into an INSERT OR IGNORE statement and runs it in a write transaction on
 * a coroutine, returning the new row id. completeQueryAll is synchronous and hands its cursor
 * straight to the caller.
 */
package com.motorola.cn.devicemigration.brcommon.calendar;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class CalendarDao_Impl implements CalendarDao {
    private final RoomDatabase __db;

    /**
     * Created once with the database and reused for every insert. Its bind order must match the
     * fourteen columns listed in createQuery.
     */
    private final EntityInsertionAdapter<CalendarItem> __insertionAdapterOfCalendarItem;

    public CalendarDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCalendarItem = new EntityInsertionAdapter<CalendarItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets an id of 0 auto-generate a rowid. A nonzero id that already
                // exists makes the insert skip the row.
                return "INSERT OR IGNORE INTO `android_calendar_table` (`id`,`rowId`,`accountName`,`accountType`,`name`,`displayName`,`color`,`accessLevel`,`ownerAccount`,`syncEvents`,`timeZone`,`allowedReminders`,`allowedAvail`,`allowedAttendees`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarItem value) {
                // Slot 1 always gets the primitive id, so an id of 0 reaches nullif. Later slots
                // follow the column list in order.
                stmt.bindLong(1, value.getId());
                // A null getter result is bound as SQL NULL, because unboxing a null Long for
                // bindLong would throw.
                if (value.getRowId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getRowId());
                }
                if (value.getAccountName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAccountName());
                }
                if (value.getAccountType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAccountType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDisplayName());
                }
                // color, accessLevel and syncEvents are numeric and are bound with bindLong. The
                // other optional fields are text.
                if (value.getColor() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getColor());
                }
                if (value.getAccessLevel() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getAccessLevel());
                }
                if (value.getOwnerAccount() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOwnerAccount());
                }
                if (value.getSyncEvents() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getSyncEvents());
                }
                if (value.getTimeZone() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTimeZone());
                }
                if (value.getAllowedReminders() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAllowedReminders());
                }
                if (value.getAllowedAvail() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getAllowedAvail());
                }
                if (value.getAllowedAttendees() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getAllowedAttendees());
                }
            }
        };
    }

    @Override
    public Object insertItem(final CalendarItem item, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // Returns the new rowid, or -1 when the row is skipped because its nonzero id
                    // already exists.
                    long _result = __insertionAdapterOfCalendarItem.insertAndReturnId(item);
                    // Reached only when the insert returns normally. Otherwise endTransaction
                    // rolls the transaction back.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Cursor completeQueryAll() {
        // Runs on the calling thread, with no coroutine involved. The returned cursor is still
        // open, and the caller owns it and must close it.
        final String _sql = "SELECT * FROM android_calendar_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    /**
     * No type converters are required for CalendarItem's columns.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
