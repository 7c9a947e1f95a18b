/*
 * Turns the DAO's calls into SQL on the alarm table. The constructor prepares three things, all
 * bound to the same database: an insertion adapter for whole IosAlarmItem rows, an update adapter
 * that writes only the applied flag from AppliedStatePOJO values, and a reusable delete statement.
 * insert and updateApplyState are suspending calls that CoroutinesRoom runs inside a write
 * transaction, while deleteAll and queryAllAlarms block the calling thread. queryNotApplied
 * returns a Flow that queries the ids once when it is collected and again whenever the alarm table
 * changes.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the alarm table of the ios_alarm database.
 */
public final class IosAlarmDao_Impl implements IosAlarmDao {
  /**
   * Shared by every adapter and query; all transactions and change notifications go through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor, so Room reuses its compiled statement across insert calls.
   */
  private final EntityInsertionAdapter<IosAlarmItem> __insertionAdapterOfIosAlarmItem;

  /**
   * Treats an AppliedStatePOJO as a partial alarm row: it matches on id and writes only
   * is_applied.
   */
  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsIosAlarmItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IosAlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIosAlarmItem = new EntityInsertionAdapter<IosAlarmItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next AUTOINCREMENT value;
        // any other id replaces the row holding it because of OR REPLACE.
        return "INSERT OR REPLACE INTO `alarm` (`enable`,`hour`,`minute`,`vibrate`,`label`,`ringtone`,`repeatSchedule`,`needSnooze`,`snoozeMinute`,`is_applied`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds the eleven placeholders in column order. label is bound with bindString and has no
      // null branch because its column is NOT NULL; ringtone is the only value that may be bound
      // as NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, IosAlarmItem value) {
        // Booleans are stored as 1 for true and 0 for false.
        stmt.bindLong(1, value.getEnable() ? 1 : 0);
        stmt.bindLong(2, value.getHour());
        stmt.bindLong(3, value.getMinute());
        stmt.bindLong(4, value.getVibrate() ? 1 : 0);
        stmt.bindString(5, value.getLabel());
        if (value.getRingtone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRingtone());
        }
        stmt.bindLong(7, value.getRepeatSchedule());
        stmt.bindLong(8, value.getNeedSnooze() ? 1 : 0);
        stmt.bindLong(9, value.getSnoozeMinute());
        stmt.bindLong(10, value.isApplied() ? 1 : 0);
        // Bound last, into nullif(?, 0). An item built with id 0 gets a new id, such as 1 on a
        // table that has never held rows, while an item read back with id 3 overwrites row 3.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__updateAdapterOfAppliedStatePOJOAsIosAlarmItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // The id is written back unchanged, so only is_applied changes; an id with no row is left
        // alone without error.
        return "UPDATE OR ABORT `alarm` SET `id` = ?,`is_applied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // The id is bound twice, once as the value written back and once in the WHERE clause. A
        // POJO with id 7 and applied true therefore sets is_applied to 1 on row 7 only.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.isApplied() ? 1 : 0);
        stmt.bindLong(3, value.getId());
      }
    };
    // Kept as one shared statement, so repeated deleteAll calls reuse it instead of compiling the
    // SQL again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alarm";
        return _query;
      }
    };
  }

  /**
   * Seen from Java this is a suspending call: it returns either Unit or a suspension marker, and
   * the continuation resumes once the transaction has committed or thrown.
   */
  @Override
  public Object insert(final List<IosAlarmItem> list, final Continuation<? super Unit> continuation) {
    // The whole list goes in one transaction, so a failure on any row leaves none of it written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the shared statement once per item. An empty list commits a transaction that
          // writes nothing.
          __insertionAdapterOfIosAlarmItem.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateApplyState(final List<AppliedStatePOJO> appliedStatePOJO,
      final Continuation<? super Unit> continuation) {
    // All updates run in one write transaction, so either every applied flag in the list changes
    // or, on failure, none does.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per element and adds up the changed rows; that
          // count is dropped here.
          __updateAdapterOfAppliedStatePOJOAsIosAlarmItem.handleMultiple(appliedStatePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Blocking call: it must run off the main thread and not inside a suspending transaction, which
   * the assert checks.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row but does not reset AUTOINCREMENT, so later inserts with id 0 keep
        // counting from the highest id ever used.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Rows are picked by equality with applied. Passing false yields the ids still waiting, and
   * passing true yields the ids already applied.
   */
  @Override
  public Flow<List<IdPOJO>> queryNotApplied(final boolean applied) {
    final String _sql = "SELECT id FROM alarm where is_applied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The boolean is bound once as 1 or 0; the flow re-runs the same bound statement whenever the
    // alarm table changes.
    _statement.bindLong(1, applied ? 1 : 0);
    // false means the query is not wrapped in a transaction. The flow emits when it is first
    // collected and again after each change to alarm, even if the id list is unchanged.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"alarm"}, new Callable<List<IdPOJO>>() {
      @Override
      public List<IdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from the cursor count. An empty table yields an empty list, not null.
          final List<IdPOJO> _result = new ArrayList<IdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Column 0 is id, the only selected column.
            _result.add(new IdPOJO(_cursor.getInt(0)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement stays bound for every re-run of the flow, so it is released only here.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking read of every staged alarm with its id and applied flag. No ORDER BY is given, so the
   * rows come back in whatever order SQLite returns them.
   */
  @Override
  public List<IosAlarmItem> queryAllAlarms() {
    final String _sql = "SELECT * FROM alarm";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once, before the loop, and throw if a column is missing; the
      // loop then reads by position.
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfVibrate = CursorUtil.getColumnIndexOrThrow(_cursor, "vibrate");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone");
      final int _cursorIndexOfRepeatSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatSchedule");
      final int _cursorIndexOfNeedSnooze = CursorUtil.getColumnIndexOrThrow(_cursor, "needSnooze");
      final int _cursorIndexOfSnoozeMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeMinute");
      final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "is_applied");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<IosAlarmItem> _result = new ArrayList<IosAlarmItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRingtone;
        // ringtone is the only nullable column, so it alone is checked for NULL; the other getters
        // assume a value is present.
        if (_cursor.isNull(_cursorIndexOfRingtone)) {
          _tmpRingtone = null;
        } else {
          _tmpRingtone = _cursor.getString(_cursorIndexOfRingtone);
        }
        // Integer flags become booleans by comparison with 0, the reverse of the 1 or 0 binding
        // used on insert.
        final IosAlarmItem _item = new IosAlarmItem(
            _cursor.getInt(_cursorIndexOfEnable) != 0,
            _cursor.getInt(_cursorIndexOfHour),
            _cursor.getInt(_cursorIndexOfMinute),
            _cursor.getInt(_cursorIndexOfVibrate) != 0,
            _cursor.getString(_cursorIndexOfLabel),
            _tmpRingtone,
            _cursor.getInt(_cursorIndexOfRepeatSchedule),
            _cursor.getInt(_cursorIndexOfNeedSnooze) != 0,
            _cursor.getInt(_cursorIndexOfSnoozeMinute),
            _cursor.getInt(_cursorIndexOfIsApplied) != 0);
        // The id is not a constructor field, so it is set after the item is built.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally returns the pooled query even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Read by IosAlarmDB_Impl.getRequiredTypeConverters. It is empty because every column maps to a
   * primitive, a String or null.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
