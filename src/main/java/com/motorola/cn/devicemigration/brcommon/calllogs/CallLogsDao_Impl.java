/*
 * Reads and writes call_logs_table for the call-log backup. insertItem binds every CallLogsItem
 * field into an INSERT OR REPLACE statement inside a write transaction, and updateApplyState
 * changes only the isApplied flag of one row, found by id. The read side offers a suspending list
 * query, a raw cursor over all columns for the caller to walk, and a Flow that re-runs whenever
 * the table changes. The insert and update adapters are built once in the constructor and share
 * the same RoomDatabase as the queries.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs;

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

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;
import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO;
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for call_logs_table; each row holds one call copied from CallLog.Calls together with
 * whether it has already been written back.
 */
public final class CallLogsDao_Impl implements CallLogsDao {
  /**
   * The database shared by both adapters and every query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Binding rules for the 18-column insert; the order of the bind calls must match the column list
   * in createQuery.
   */
  private final EntityInsertionAdapter<CallLogsItem> __insertionAdapterOfCallLogsItem;

  /**
   * Writes through AppliedStatePOJO rather than a full CallLogsItem, so only id and isApplied are
   * touched.
   */
  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsCallLogsItem;

  public CallLogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLogsItem = new EntityInsertionAdapter<CallLogsItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE together with the unique index on number: a call whose number is already
        // stored deletes that row and is inserted under a new id.
        return "INSERT OR REPLACE INTO `call_logs_table` (`id`,`number`,`date`,`duration`,`type`,`countryIso`,`location`,`isRead`,`numPresentation`,`accountName`,`accountId`,`features`,`dataUsage`,`transcription`,`postDialDigits`,`via_number`,`transcription_state`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogsItem value) {
        // An id of 0 becomes NULL through nullif, so the row gets a fresh key. A non-zero id
        // replaces the row that already has that id.
        stmt.bindLong(1, value.getId());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getDate());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getDuration());
        }
        // Several getter names differ from their columns: getCallType feeds type, getViaNumber
        // feeds via_number and getTransState feeds transcription_state.
        if (value.getCallType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCallType());
        }
        if (value.getCountryIso() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryIso());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocation());
        }
        // Booleans are stored as integers: true binds 1 and false binds 0.
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.getNumPresentation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getNumPresentation());
        }
        if (value.getAccountName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAccountName());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAccountId());
        }
        if (value.getFeatures() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getFeatures());
        }
        if (value.getDataUsage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDataUsage());
        }
        if (value.getTranscription() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTranscription());
        }
        if (value.getPostDialDigits() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPostDialDigits());
        }
        if (value.getViaNumber() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getViaNumber());
        }
        if (value.getTransState() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTransState());
        }
        final int _tmp_1;
        _tmp_1 = value.isApplied() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
      }
    };
    this.__updateAdapterOfAppliedStatePOJOAsCallLogsItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // The id is set to itself, so only isApplied changes; an unknown id updates nothing.
        return "UPDATE OR REPLACE `call_logs_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // id is bound twice, at 1 for the SET and at 3 for the WHERE, so the row keeps its key.
        // For example, applying isApplied true to the row with id 5 leaves that row with isApplied
        // 1.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
  }

  /**
   * The result is the rowid of the stored row; after a replace it is a new id, not the id of the
   * row that was removed.
   */
  @Override
  public Object insertItem(final CallLogsItem item, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If binding or inserting throws, the transaction ends without being marked successful and
        // the insert is rolled back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfCallLogsItem.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateApplyState(final AppliedStatePOJO appliedStatePOJO,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this one POJO; the affected-row count is not passed back to
          // the caller.
          __updateAdapterOfAppliedStatePOJOAsCallLogsItem.handle(appliedStatePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAll(final Continuation<? super List<CommSimplePOJO>> continuation) {
    final String _sql = "select  number, date, duration from call_logs_table";
    // The query has no placeholders, so the pooled statement is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the query runs without a transaction; the cancellation signal aborts it if the
    // coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CommSimplePOJO>>() {
      @Override
      public List<CommSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CommSimplePOJO> _result = new ArrayList<CommSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // None of the selected columns is a field of CommSimplePOJO: each row gives one.
            _result.add(new CommSimplePOJO());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Not suspending: the query runs on the calling thread and returns the open cursor at once.
   */
  @Override
  public Cursor completeQueryAll() {
    final String _sql = "select * from call_logs_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The caller owns the returned cursor and must close it; its columns come in table order.
    return __db.query(_statement);
  }

  @Override
  public Flow<List<CommAppliedPOJO>> queryApplied(final boolean applied) {
    // DESC puts the newest date first; rows with a NULL date come last because SQLite sorts NULL
    // below every value.
    final String _sql = "SELECT * FROM call_logs_table where isApplied = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = applied ? 1 : 0;
    // applied true binds 1 and false binds 0, matching how isApplied is written.
    _statement.bindLong(_argIndex, _tmp);
    // Each change to call_logs_table reruns this Callable and emits a fresh list, so one bound
    // statement serves many runs.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"call_logs_table"}, new Callable<List<CommAppliedPOJO>>() {
      @Override
      public List<CommAppliedPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only isApplied is mapped; the other selected columns are left unread.
          final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
          final List<CommAppliedPOJO> _result = new ArrayList<CommAppliedPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmp_1;
            // Any non-zero stored value reads back as applied.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsApplied);
            _result.add(new CommAppliedPOJO(_tmp_1 != 0));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is kept for reruns of the flow and is returned to the pool only when this
      // Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty because no field needs a type converter; booleans, numbers and strings map directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
