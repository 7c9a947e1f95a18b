/*
 * Stores reminders in calendar_reminder_table and reads them back through suspending calls. The
 * constructor builds one insertion adapter over the shared RoomDatabase. insertItem binds a
 * ReminderItem into that adapter's INSERT OR IGNORE statement inside a write transaction.
 * completeQueryByEventID binds the event id into a pooled query, walks the cursor and rebuilds
 * ReminderItem objects column by column. Both calls hand a Callable to CoroutinesRoom.execute,
 * which suspends the caller until the database work finishes.
 */
package com.motorola.cn.devicemigration.brcommon.calendar;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for calendar_reminder_table: inserts reminders and reads them back by event id.
 */
public final class ReminderDao_Impl implements ReminderDao {
    /**
     * The database every statement runs against; the transaction in insertItem and the query in
     * completeQueryByEventID both go through it.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT text and the binding rule; it is created once in the constructor and shared
     * by every insertItem call.
     */
    private final EntityInsertionAdapter<ReminderItem> __insertionAdapterOfReminderItem;

    public ReminderDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReminderItem = new EntityInsertionAdapter<ReminderItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid.
                return "INSERT OR IGNORE INTO `calendar_reminder_table` (`id`,`eventId`,`minutes`,`method`) VALUES (nullif(?, 0),?,?,?)";
            }

            // Parameters are bound in the column order of the INSERT: 1 id, 2 eventId, 3 minutes,
            // 4 method. Each nullable field binds SQL NULL instead of a value.
            @Override
            public void bind(SupportSQLiteStatement stmt, ReminderItem value) {
                // An id of 0, the ReminderItem default, hits nullif and becomes NULL, so the table
                // assigns the next rowid. Any other id is stored as given, and if that id is
                // already taken the row is ignored.
                stmt.bindLong(1, value.getId());
                if (value.getEventId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getEventId());
                }
                if (value.getMinutes() == null) {
                    stmt.bindNull(3);
                } else {
                    // minutes is stored as TEXT, exactly the string given, with no numeric
                    // conversion.
                    stmt.bindString(3, value.getMinutes());
                }
                if (value.getMethod() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMethod());
                }
            }
        };
    }

    /**
     * Passing true sends the Callable to Room's transaction executor. The suspended caller resumes
     * with the new row id, or with -1 when OR IGNORE skipped the row.
     */
    @Override
    public Object insertItem(final ReminderItem item,
            Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The explicit transaction makes the insert atomic: if insertAndReturnId throws,
                // endTransaction runs without setTransactionSuccessful and the insert is rolled
                // back.
                __db.beginTransaction();
                try {
                    long _result = __insertionAdapterOfReminderItem.insertAndReturnId(item);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * The id is bound once, before execution. The Callable then runs off the caller's thread, and
     * cancelling the coroutine fires the CancellationSignal, which aborts the running query.
     */
    @Override
    public Object completeQueryByEventID(final long originEventID,
            Continuation<? super List<ReminderItem>> continuation) {
        // An event with no reminders yields an empty list, not null.
        final String _sql = "SELECT * FROM calendar_reminder_table WHERE eventId = ?";
        // Taken from Room's statement pool with room for one argument; it is returned to the pool
        // with release once the cursor is finished.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, originEventID);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReminderItem>>() {
            @Override
            public List<ReminderItem> call() throws Exception {
                // Passing false means the cursor is used as returned rather than copied into
                // memory first.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop. A missing
                    // column throws instead of silently reading the wrong one.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
                    final int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
                    final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
                    // Sized to the row count, so for an event with 3 reminders the list starts
                    // with capacity 3.
                    final List<ReminderItem> _result = new ArrayList<ReminderItem>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ReminderItem _item;
                        final int _tmpId;
                        // id needs no NULL check because it is the non-null primary key.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmpEventId;
                        if (_cursor.isNull(_cursorIndexOfEventId)) {
                            _tmpEventId = null;
                        } else {
                            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
                        }
                        final String _tmpMinutes;
                        if (_cursor.isNull(_cursorIndexOfMinutes)) {
                            _tmpMinutes = null;
                        } else {
                            _tmpMinutes = _cursor.getString(_cursorIndexOfMinutes);
                        }
                        final String _tmpMethod;
                        if (_cursor.isNull(_cursorIndexOfMethod)) {
                            _tmpMethod = null;
                        } else {
                            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                        }
                        _item = new ReminderItem(_tmpId,_tmpEventId,_tmpMinutes,_tmpMethod);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Both steps sit in finally, so the cursor and the pooled statement are freed
                    // even when reading a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Empty because every ReminderItem field maps directly to an SQLite type.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
