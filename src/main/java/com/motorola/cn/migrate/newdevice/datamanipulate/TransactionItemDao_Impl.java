/*
 * Carries out TransactionItemDao's suspend calls against the TransactionItem table. The
 * constructor prepares one statement adapter each for insert, delete and update. Each write method
 * wraps its adapter in beginTransaction and endTransaction inside CoroutinesRoom.execute, which
 * suspends the caller while Room's executor runs the work. queryAll reads every row through a
 * pooled RoomSQLiteQuery and maps the columns back into TransactionItem objects, turning stored
 * 0/1 integers into booleans.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the TransactionItem table: each write runs in its own transaction, and update/delete
 * match the row by its primary key.
 */
public final class TransactionItemDao_Impl implements TransactionItemDao {
  /**
   * The database that all adapters and queries run against; its transactions are what
   * beginTransaction and endTransaction below control.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TransactionItem> __insertionAdapterOfTransactionItem;

  private final EntityDeletionOrUpdateAdapter<TransactionItem> __deletionAdapterOfTransactionItem;

  private final EntityDeletionOrUpdateAdapter<TransactionItem> __updateAdapterOfTransactionItem;

  public TransactionItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter compiles its statement once and reuses it for every call.
    this.__insertionAdapterOfTransactionItem = new EntityInsertionAdapter<TransactionItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0): an item built with id 0 gets its key from the table.
        return "INSERT OR ABORT INTO `TransactionItem` (`id`,`date`,`oldDeviceModel`,`oldDeviceBrand`,`isComplete`,`isTransferComplete`,`totalDataSize`,`transferredSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TransactionItem value) {
        // Placeholders are bound in the column order of the INSERT, and the two booleans are
        // stored as 1 or 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDate());
        stmt.bindString(3, value.getOldDeviceModel());
        stmt.bindString(4, value.getOldDeviceBrand());
        final int _tmp = value.isComplete() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isTransferComplete() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getTotalDataSize());
        stmt.bindLong(8, value.getTransferredSize());
      }
    };
    // The delete and update adapters both find the row only by id.
    this.__deletionAdapterOfTransactionItem = new EntityDeletionOrUpdateAdapter<TransactionItem>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is bound, so a row missing from the table deletes nothing and
        // raises no error.
        return "DELETE FROM `TransactionItem` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TransactionItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTransactionItem = new EntityDeletionOrUpdateAdapter<TransactionItem>(__db) {
      @Override
      public String createQuery() {
        // id is both set and matched with the same value, so an update never moves a row to
        // another key; OR ABORT fails the statement on a constraint conflict.
        return "UPDATE OR ABORT `TransactionItem` SET `id` = ?,`date` = ?,`oldDeviceModel` = ?,`oldDeviceBrand` = ?,`isComplete` = ?,`isTransferComplete` = ?,`totalDataSize` = ?,`transferredSize` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TransactionItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDate());
        stmt.bindString(3, value.getOldDeviceModel());
        stmt.bindString(4, value.getOldDeviceBrand());
        final int _tmp = value.isComplete() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isTransferComplete() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getTotalDataSize());
        stmt.bindLong(8, value.getTransferredSize());
        // The ninth placeholder is the id in the WHERE clause.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public Object insert(final TransactionItem item, final Continuation<? super Long> continuation) {
    // The true flag tells Room that this work opens a transaction, so Room runs it on the executor
    // it keeps for transactions.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The rowid of the new row, which is the key assigned to an item with id 0.
          final Long _result = __insertionAdapterOfTransactionItem.insertAndReturnId(item);
          // Reached only when the insert succeeded; an INSERT OR ABORT conflict on an existing id
          // throws before this line, and endTransaction then rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final TransactionItem item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows from handle is not returned, so the call completes the same
          // way whether zero or one row matched.
          __deletionAdapterOfTransactionItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final TransactionItem item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Matches by id: an item whose id is not in the table changes nothing, and the call
          // still completes normally.
          __updateAdapterOfTransactionItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAll(final Continuation<? super List<TransactionItem>> continuation) {
    final String _sql = "select * from TransactionItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag makes this a plain read that does not open a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TransactionItem>>() {
      @Override
      public List<TransactionItem> call() throws Exception {
        // The cursor is read directly rather than copied first, and it is closed in the finally
        // block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfOldDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "oldDeviceModel");
          final int _cursorIndexOfOldDeviceBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "oldDeviceBrand");
          final int _cursorIndexOfIsComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isComplete");
          final int _cursorIndexOfIsTransferComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isTransferComplete");
          final int _cursorIndexOfTotalDataSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDataSize");
          final int _cursorIndexOfTransferredSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferredSize");
          // Presized to the row count; an empty table returns an empty list, never null.
          final List<TransactionItem> _result = new ArrayList<TransactionItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionItem _item;
            final int _tmpId;
            // getInt reads id as an int to match the entity constructor.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpOldDeviceModel;
            _tmpOldDeviceModel = _cursor.getString(_cursorIndexOfOldDeviceModel);
            final String _tmpOldDeviceBrand;
            _tmpOldDeviceBrand = _cursor.getString(_cursorIndexOfOldDeviceBrand);
            final boolean _tmpIsComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
            // Any nonzero stored value reads back as true, matching the 1 or 0 that the adapters
            // write.
            _tmpIsComplete = _tmp != 0;
            final boolean _tmpIsTransferComplete;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTransferComplete);
            _tmpIsTransferComplete = _tmp_1 != 0;
            final long _tmpTotalDataSize;
            _tmpTotalDataSize = _cursor.getLong(_cursorIndexOfTotalDataSize);
            final long _tmpTransferredSize;
            _tmpTransferredSize = _cursor.getLong(_cursorIndexOfTransferredSize);
            _item = new TransactionItem(_tmpId,_tmpDate,_tmpOldDeviceModel,_tmpOldDeviceBrand,_tmpIsComplete,_tmpIsTransferComplete,_tmpTotalDataSize,_tmpTransferredSize);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the statement to Room's shared pool; it happens after the cursor
          // closes, whether or not reading threw.
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    // No column here needs a type converter, because booleans and numbers are bound directly.
    return Collections.emptyList();
  }
}
