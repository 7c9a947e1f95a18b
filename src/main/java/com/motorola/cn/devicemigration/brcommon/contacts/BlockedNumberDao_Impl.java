/*
 * Stores, lists and wipes rows of the blocked_numbers table through Room, each row being an id, an
 * original string and an e164 string. Both write methods are suspending calls that run their SQL
 * inside a database transaction. getAll reads every row back into BlockedNumberEntity objects. The
 * insertion adapter and the shared delete statement are built once in the constructor and reused
 * on every call against the same RoomDatabase.
 */
package com.motorola.cn.devicemigration.brcommon.contacts;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class BlockedNumberDao_Impl implements BlockedNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BlockedNumberEntity> __insertionAdapterOfBlockedNumberEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BlockedNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedNumberEntity = new EntityInsertionAdapter<BlockedNumberEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so with an integer primary key SQLite picks a fresh
        // key. Any other id that already has a row is overwritten by OR REPLACE instead of
        // failing.
        return "INSERT OR REPLACE INTO `blocked_numbers` (`id`,`original`,`e164`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedNumberEntity value) {
        // The id is always bound, even when it is 0. The two strings are bound as SQL NULL when
        // absent.
        stmt.bindLong(1, value.getId());
        if (value.getOriginal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOriginal());
        }
        if (value.getE164() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getE164());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM blocked_numbers";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<BlockedNumberEntity> list,
      final Continuation<? super Unit> continuation) {
    // The true flag marks this as a transaction call for Room's coroutine dispatch. The explicit
    // begin and end keep the whole list in one transaction, so a failing row rolls back the rows
    // already written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBlockedNumberEntity.insert(list);
          // This is reached only when every insert returned; otherwise endTransaction rolls
          // everything back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is borrowed from the shared holder and handed back in finally, so the next
        // clear can reuse it even after a failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<BlockedNumberEntity>> continuation) {
    final String _sql = "SELECT * FROM blocked_numbers";
    // The query takes no arguments, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BlockedNumberEntity>>() {
      @Override
      public List<BlockedNumberEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfE164 = CursorUtil.getColumnIndexOrThrow(_cursor, "e164");
          // The list is presized to the row count, so an empty table yields an empty list, not
          // null.
          final List<BlockedNumberEntity> _result = new ArrayList<BlockedNumberEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BlockedNumberEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpOriginal;
            if (_cursor.isNull(_cursorIndexOfOriginal)) {
              _tmpOriginal = null;
            } else {
              _tmpOriginal = _cursor.getString(_cursorIndexOfOriginal);
            }
            final String _tmpE164;
            if (_cursor.isNull(_cursorIndexOfE164)) {
              _tmpE164 = null;
            } else {
              _tmpE164 = _cursor.getString(_cursorIndexOfE164);
            }
            _item = new BlockedNumberEntity(_tmpId,_tmpOriginal,_tmpE164);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released back to Room's pool whether mapping
          // succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list because every column maps directly to int or String, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
