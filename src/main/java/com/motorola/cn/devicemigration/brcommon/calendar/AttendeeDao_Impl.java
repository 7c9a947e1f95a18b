/*
 * Stores and reads calendar attendee rows in calendar_attendee_table through Room. insertItem
 * binds one AttendeeItem into an INSERT OR IGNORE statement and runs it inside a write transaction
 * on a coroutine, giving back the new row id. completeQueryByEventID binds an event id, runs a
 * cancellable read on a coroutine, and maps each matching row back into an AttendeeItem. Both
 * paths share only the RoomDatabase passed to the constructor and the insertion adapter built from
 * it once.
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

public final class AttendeeDao_Impl implements AttendeeDao {
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for every insert. It owns both the SQL text and the
     * column binding, so the column order in createQuery and the slot numbers in bind must stay in
     * step.
     */
    private final EntityInsertionAdapter<AttendeeItem> __insertionAdapterOfAttendeeItem;

    public AttendeeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAttendeeItem = new EntityInsertionAdapter<AttendeeItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid. For
                // example, an item with id 0 gets the next free id, while an item with id 7 keeps
                // 7 and is ignored if 7 already exists.
                return "INSERT OR IGNORE INTO `calendar_attendee_table` (`id`,`eventId`,`attName`,`attMail`,`attRltship`,`attType`,`attStatus`,`attIdentity`,`attNSpace`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AttendeeItem value) {
                // The id is a primitive and is always bound, so an id of 0 reaches nullif. Slots 2
                // to 9 follow the INSERT column list in order.
                stmt.bindLong(1, value.getId());
                // Unboxing a null Long for bindLong would throw, so a missing eventId is checked
                // first and stored as SQL NULL.
                if (value.getEventId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getEventId());
                }
                // The text columns in slots 3 to 9 follow the same rule: each is written as NULL
                // when its getter returns null.
                if (value.getAttName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAttName());
                }
                if (value.getAttMail() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAttMail());
                }
                if (value.getAttRltship() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAttRltship());
                }
                if (value.getAttType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAttType());
                }
                if (value.getAttStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAttStatus());
                }
                if (value.getAttIdentity() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAttIdentity());
                }
                if (value.getAttNSpace() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAttNSpace());
                }
            }
        };
    }

    @Override
    public Object insertItem(final AttendeeItem item,
            Continuation<? super Long> continuation) {
        // Passing true marks the work as a transaction, so Room runs it on its transaction
        // executor and resumes the caller through continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // Returns the new rowid, or -1 when OR IGNORE skips the row because its
                    // nonzero id already exists. For example, inserting an item with id 7 twice
                    // returns 7 and then -1.
                    long _result = __insertionAdapterOfAttendeeItem.insertAndReturnId(item);
                    // The commit happens only because success is marked before endTransaction. If
                    // the insert throws, this line is skipped and endTransaction rolls back.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object completeQueryByEventID(final long originEventID,
            Continuation<? super List<AttendeeItem>> continuation) {
        // The event id is bound here, before the callable is scheduled, so the statement is
        // complete when Room runs the read.
        final String _sql = "SELECT * FROM calendar_attendee_table WHERE eventId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, originEventID);
        // Lets coroutine cancellation stop the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passing false runs a plain read with no transaction.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttendeeItem>>() {
            @Override
            public List<AttendeeItem> call() throws Exception {
                // The cursor is read fully and closed before the list is returned, so callers
                // never hold it.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, so the order of SELECT * does not matter. A
                    // missing column throws instead of yielding -1.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
                    final int _cursorIndexOfAttName = CursorUtil.getColumnIndexOrThrow(_cursor, "attName");
                    final int _cursorIndexOfAttMail = CursorUtil.getColumnIndexOrThrow(_cursor, "attMail");
                    final int _cursorIndexOfAttRltship = CursorUtil.getColumnIndexOrThrow(_cursor, "attRltship");
                    final int _cursorIndexOfAttType = CursorUtil.getColumnIndexOrThrow(_cursor, "attType");
                    final int _cursorIndexOfAttStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attStatus");
                    final int _cursorIndexOfAttIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "attIdentity");
                    final int _cursorIndexOfAttNSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "attNSpace");
                    // The list is presized to the row count. With no matching rows, the loop body
                    // never runs and an empty list is returned.
                    final List<AttendeeItem> _result = new ArrayList<AttendeeItem>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AttendeeItem _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmpEventId;
                        // Each nullable column is tested with isNull first, so a NULL eventId
                        // stays null in the AttendeeItem instead of becoming a number.
                        if (_cursor.isNull(_cursorIndexOfEventId)) {
                            _tmpEventId = null;
                        } else {
                            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
                        }
                        final String _tmpAttName;
                        if (_cursor.isNull(_cursorIndexOfAttName)) {
                            _tmpAttName = null;
                        } else {
                            _tmpAttName = _cursor.getString(_cursorIndexOfAttName);
                        }
                        final String _tmpAttMail;
                        if (_cursor.isNull(_cursorIndexOfAttMail)) {
                            _tmpAttMail = null;
                        } else {
                            _tmpAttMail = _cursor.getString(_cursorIndexOfAttMail);
                        }
                        final String _tmpAttRltship;
                        if (_cursor.isNull(_cursorIndexOfAttRltship)) {
                            _tmpAttRltship = null;
                        } else {
                            _tmpAttRltship = _cursor.getString(_cursorIndexOfAttRltship);
                        }
                        final String _tmpAttType;
                        if (_cursor.isNull(_cursorIndexOfAttType)) {
                            _tmpAttType = null;
                        } else {
                            _tmpAttType = _cursor.getString(_cursorIndexOfAttType);
                        }
                        final String _tmpAttStatus;
                        if (_cursor.isNull(_cursorIndexOfAttStatus)) {
                            _tmpAttStatus = null;
                        } else {
                            _tmpAttStatus = _cursor.getString(_cursorIndexOfAttStatus);
                        }
                        final String _tmpAttIdentity;
                        if (_cursor.isNull(_cursorIndexOfAttIdentity)) {
                            _tmpAttIdentity = null;
                        } else {
                            _tmpAttIdentity = _cursor.getString(_cursorIndexOfAttIdentity);
                        }
                        final String _tmpAttNSpace;
                        if (_cursor.isNull(_cursorIndexOfAttNSpace)) {
                            _tmpAttNSpace = null;
                        } else {
                            _tmpAttNSpace = _cursor.getString(_cursorIndexOfAttNSpace);
                        }
                        // Values are passed to the constructor in table column order.
                        _item = new AttendeeItem(_tmpId,_tmpEventId,_tmpAttName,_tmpAttMail,_tmpAttRltship,_tmpAttType,_tmpAttStatus,_tmpAttIdentity,_tmpAttNSpace);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and returning the statement to Room's pool happen even if
                    // mapping throws. The statement must not be reused after this point.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Reports that no type converters are needed, because every field maps directly to an SQLite
     * integer or text value.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
