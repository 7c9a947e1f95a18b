/*
 * Gives coroutine-based access to transfer_list_table, a SQLite table in which each row carries a
 * category, a file name, a path, a size, an added date, four boolean flags, a working state, an
 * error type and two counters. Writes go through one insertion adapter and seven partial-update
 * adapters, all built in the constructor, and each write runs inside its own transaction through
 * CoroutinesRoom.execute. Reads come in two forms. Suspend queries bind their arguments, run once
 * on a cancellable cursor and then release the pooled statement. Flow queries re-run whenever Room
 * reports a change to the table and keep their statement until the callable is finalized. Booleans
 * are stored as the integers 1 and 0, two private helpers map FileCategory values to and from
 * their constant names, and every method shares the single RoomDatabase handle passed to the
 * constructor.
 */
package com.motorola.cn.migrate.universal.room;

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

import com.motorola.cn.migrate.universal.models.FileCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every method that takes a Continuation returns Object because it hands that Continuation to
 * CoroutinesRoom, which either finishes with the result or returns the coroutine suspension
 * marker. Kotlin callers therefore see these methods as ordinary suspend functions with the
 * declared result type, while the Flow methods return at once and do no work until collected.
 */
public final class TransferItemDao_Impl implements TransferItemDao {
  /**
   * The one database handle used by every adapter, transaction and query here. Flow queries also
   * subscribe to this database's invalidation tracker, so commits that touch transfer_list_table
   * through this database are what make them emit again.
   */
  private final RoomDatabase __db;

  /**
   * Shared by every insertItem call. The adapter compiles its INSERT statement once and reuses it
   * whenever no other call is holding it at that moment.
   */
  private final EntityInsertionAdapter<TransferItem> __insertionAdapterOfTransferItem;

  /**
   * Each update adapter writes only the columns its POJO carries and finds the row by id, so every
   * other column of that row keeps its stored value. This one writes category, isSelected and
   * isApplied and serves updateSelectedByCategory.
   */
  private final EntityDeletionOrUpdateAdapter<CategorySelectStatePOJO> __updateAdapterOfCategorySelectStatePOJOAsTransferItem;

  /**
   * Writes fileName, size, isSelected and category on the row whose id matches.
   * updateItemSelection is its only user and always passes a list.
   */
  private final EntityDeletionOrUpdateAdapter<DetailSelectionPOJO> __updateAdapterOfDetailSelectionPOJOAsTransferItem;

  /**
   * Writes only isTransferred. updateTransferredState is its single user and passes one POJO at a
   * time.
   */
  private final EntityDeletionOrUpdateAdapter<IsTransferredPOJO> __updateAdapterOfIsTransferredPOJOAsTransferItem;

  /**
   * Writes isTransferred and errorType in one statement, so both change or neither does.
   * updateSendingState is its user.
   */
  private final EntityDeletionOrUpdateAdapter<SendingStatePOJO> __updateAdapterOfSendingStatePOJOAsTransferItem;

  /**
   * Writes isApplied and errorType. updateItemAppliedState uses it for one row and
   * updateApplyStateList for a list.
   */
  private final EntityDeletionOrUpdateAdapter<ApplyStatePOJO> __updateAdapterOfApplyStatePOJOAsTransferItem;

  /**
   * Writes only errorType. setErrorType uses it for one row and setErrorTypeBatch for a list.
   */
  private final EntityDeletionOrUpdateAdapter<ErrorTypePOJO> __updateAdapterOfErrorTypePOJOAsTransferItem;

  /**
   * Writes totalCount and transferredCount. updateTransferredCount is its single user.
   */
  private final EntityDeletionOrUpdateAdapter<CategoryCountPOJO> __updateAdapterOfCategoryCountPOJOAsTransferItem;

  /**
   * Only stores the handle and creates the adapters. No SQL is compiled or run here, because each
   * adapter asks for its createQuery text only when a write first needs its statement.
   */
  public TransferItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferItem = new EntityInsertionAdapter<TransferItem>(__db) {
      @Override
      public String createQuery() {
        // The fourteen placeholders map one to one onto the column list. nullif turns an id of 0
        // into NULL so SQLite assigns a fresh key, and any other id is stored as given. OR ABORT
        // makes a clash with an existing id fail with a constraint error instead of replacing that
        // row.
        return "INSERT OR ABORT INTO `transfer_list_table` (`id`,`category`,`fileName`,`path`,`size`,`addedDate`,`isSelected`,`isTransferred`,`isApplied`,`isCacheCleaned`,`workingState`,`errorType`,`totalCount`,`transferredCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TransferItem value) {
        // Bind positions must follow the column order in createQuery: 1 is id, 5 is size, 7 to 10
        // are the four flags and 14 is transferredCount. Inserting a column in the middle would
        // shift every position after it, in both places.
        stmt.bindLong(1, value.getId());
        // A null string is bound with bindNull because the platform's bindString does not accept
        // null. category, fileName and path can therefore be stored as SQL NULL.
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        // size and addedDate are longs and are bound unchanged. The SUM(size) queries further down
        // add up these stored values.
        stmt.bindLong(5, value.getSize());
        stmt.bindLong(6, value.getAddedDate());
        // The four flags are stored as integers, true as 1 and false as 0. This matches the 1 or 0
        // that every query below binds for its boolean filters, so a row inserted with isSelected
        // true is found by a filter with selected true.
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isTransferred() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2 = value.isApplied() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3 = value.isCacheCleaned() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        // workingState, errorType and both counters are ints widened to long for binding. Their
        // values are stored as given, with no mapping.
        stmt.bindLong(11, value.getWorkingState());
        stmt.bindLong(12, value.getErrorType());
        stmt.bindLong(13, value.getTotalCount());
        stmt.bindLong(14, value.getTransferredCount());
      }
    };
    this.__updateAdapterOfCategorySelectStatePOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<CategorySelectStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // id appears twice: position 1 sets it to its own value and position 5 matches it, so the
        // key never changes. A POJO whose id is in no row updates nothing and raises no error.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`category` = ?,`isSelected` = ?,`isApplied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CategorySelectStatePOJO value) {
        stmt.bindLong(1, value.getId());
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        // Both flags are written as 1 or 0. For example, isSelected true with isApplied false
        // binds 1 at position 3 and 0 at position 4.
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1 = value.isApplied() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getId());
      }
    };
    this.__updateAdapterOfDetailSelectionPOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<DetailSelectionPOJO>(__db) {
      @Override
      public String createQuery() {
        // This adapter rewrites category as well. A DetailSelectionPOJO with a null category
        // therefore stores NULL there, and that row then matches no category == ? filter in this
        // class.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`fileName` = ?,`size` = ?,`isSelected` = ?,`category` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DetailSelectionPOJO value) {
        stmt.bindLong(1, value.getId());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        // size is written as given, so a changed value here changes every later SUM(size) total
        // that includes this row.
        stmt.bindLong(3, value.getSize());
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        stmt.bindLong(6, value.getId());
      }
    };
    this.__updateAdapterOfIsTransferredPOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<IsTransferredPOJO>(__db) {
      @Override
      public String createQuery() {
        // Only the flag changes. An IsTransferredPOJO with id 7 and isTransferred true sets row
        // 7's isTransferred to 1 and leaves errorType, the counters and the other flags as they
        // were.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`isTransferred` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final IsTransferredPOJO value) {
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isTransferred() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
    this.__updateAdapterOfSendingStatePOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<SendingStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // Positions 2 and 3 carry the new flag and errorType. Positions 1 and 4 both carry the id,
        // so the statement can only change the row it names.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`isTransferred` = ?,`errorType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SendingStatePOJO value) {
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isTransferred() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // errorType is bound as a plain number, with no translation between the POJO and the
        // column.
        stmt.bindLong(3, value.getErrorType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfApplyStatePOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<ApplyStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // Same shape as the sending-state update, but writes isApplied where that one writes
        // isTransferred.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`isApplied` = ?,`errorType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ApplyStatePOJO value) {
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getErrorType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfErrorTypePOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<ErrorTypePOJO>(__db) {
      @Override
      public String createQuery() {
        // Three placeholders only: the id, the new errorType, then the id again for the WHERE
        // clause.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`errorType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ErrorTypePOJO value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getErrorType());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__updateAdapterOfCategoryCountPOJOAsTransferItem = new EntityDeletionOrUpdateAdapter<CategoryCountPOJO>(__db) {
      @Override
      public String createQuery() {
        // Both counters are overwritten with the POJO's values and no arithmetic happens in SQL. A
        // caller that counts progress must pass the already updated totals, for example totalCount
        // 10 with transferredCount 4.
        return "UPDATE OR ABORT `transfer_list_table` SET `id` = ?,`totalCount` = ?,`transferredCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CategoryCountPOJO value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTotalCount());
        stmt.bindLong(3, value.getTransferredCount());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  /**
   * Inserts one row and resumes with the key SQLite gave it. The true flag tells CoroutinesRoom
   * that the work is a transaction, so it runs on the database's transaction dispatcher rather
   * than the caller's thread.
   */
  @Override
  public Object insertItem(final TransferItem item, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert sits between beginTransaction and endTransaction. If insertAndReturnId
        // throws, for example on a duplicate id, setTransactionSuccessful is skipped, the finally
        // block rolls the insert back, and the exception then reaches the suspended caller.
        __db.beginTransaction();
        try {
          // Yields the rowid SQLite assigned. With an item id of 0 and a table whose highest id is
          // 41, this is normally 42. With an explicit nonzero id, it is that id.
          final Long _result = __insertionAdapterOfTransferItem.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Must run on every path, or the transaction would stay open on this connection and hold
          // back later writes.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Applies a list of selection changes in one transaction. handleMultiple runs the UPDATE once
   * per element in list order, so a failure partway also undoes the rows before it, and an empty
   * list commits without touching the table.
   */
  @Override
  public Object updateSelectedByCategory(final List<CategorySelectStatePOJO> updateList,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple returns the number of changed rows, and this method does not pass that
          // number on. Ids that match no row add nothing to it and cause no error.
          __updateAdapterOfCategorySelectStatePOJOAsTransferItem.handleMultiple(updateList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Writes fileName, size, isSelected and category for each POJO in appList inside one
   * transaction. Flow observers are notified after the commit, so they see the whole batch in one
   * re-run rather than one row at a time.
   */
  @Override
  public Object updateItemSelection(final List<DetailSelectionPOJO> appList,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfDetailSelectionPOJOAsTransferItem.handleMultiple(appList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Updates one row's isTransferred. A POJO whose id matches no row leaves the table unchanged and
   * the transaction still commits.
   */
  @Override
  public Object updateTransferredState(final IsTransferredPOJO transferItem,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfIsTransferredPOJOAsTransferItem.handle(transferItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Writes isTransferred and errorType for one row in a single UPDATE, so a reader sees either
   * both old values or both new ones.
   */
  @Override
  public Object updateSendingState(final SendingStatePOJO item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSendingStatePOJOAsTransferItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Single-row form of the apply-state update. updateApplyStateList below runs the same adapter
   * over a list.
   */
  @Override
  public Object updateItemAppliedState(final ApplyStatePOJO applyState,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfApplyStatePOJOAsTransferItem.handle(applyState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Runs the apply-state update for every element of applyState in one transaction. With POJOs for
   * ids 3 and 5, both rows change when the transaction commits, and if either statement throws,
   * neither does.
   */
  @Override
  public Object updateApplyStateList(final List<ApplyStatePOJO> applyState,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfApplyStatePOJOAsTransferItem.handleMultiple(applyState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Single-row errorType write. setErrorTypeBatch below is the list form over the same adapter.
   */
  @Override
  public Object setErrorType(final ErrorTypePOJO errorTypePOJO, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfErrorTypePOJOAsTransferItem.handle(errorTypePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Writes errorType for every POJO in list order inside one transaction. If the list holds id 4
   * twice, the later element's errorType is the one left in the row.
   */
  @Override
  public Object setErrorTypeBatch(final List<ErrorTypePOJO> errorTypePOJO,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfErrorTypePOJOAsTransferItem.handleMultiple(errorTypePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Replaces both counters of one row. Because the SQL does not add anything, an increment means
   * reading the current values first, for example with queryCountData, and passing the new totals
   * here.
   */
  @Override
  public Object updateTransferredCount(final CategoryCountPOJO countPOJO,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCategoryCountPOJOAsTransferItem.handle(countPOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Emits size, fileName and isSelected for every row in one category, and emits again after each
   * change to the table.
   */
  @Override
  public Flow<List<CategorySelectionPOJO>> observeCategory(final String categoryName) {
    final String _sql = "SELECT size, fileName, isSelected FROM transfer_list_table WHERE category == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null categoryName binds NULL, and category == NULL is never true in SQL, so the Flow then
    // emits only empty lists. The same holds for every nullable string bound this way further
    // down.
    if (categoryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryName);
    }
    // Arguments are bound once, before any collection, so every re-run of call() reuses these
    // values. The table-name array tells Room which invalidations trigger a re-run, and false
    // means each run is a plain read outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<CategorySelectionPOJO>>() {
      @Override
      public List<CategorySelectionPOJO> call() throws Exception {
        // Flow runs pass no cancellation signal, and the cursor is not copied into memory first. A
        // run that has started reads to the end of its rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the cursor's row count. A query that matches nothing therefore
          // gives an empty list, never null.
          final List<CategorySelectionPOJO> _result = new ArrayList<CategorySelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategorySelectionPOJO _item;
            final long _tmpSize;
            // Columns are read by position in SELECT order: 0 is size, 1 is fileName and 2 is
            // isSelected. Changing the SELECT list means changing these indexes too.
            _tmpSize = _cursor.getLong(0);
            final String _tmpFileName;
            // A NULL fileName stays null here instead of being read as a string.
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
            _tmpIsSelected = _tmp != 0;
            _item = new CategorySelectionPOJO(_tmpSize,_tmpFileName,_tmpIsSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but the statement is kept, because the next
          // invalidation calls call() again with the same bound statement.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, since the
      // Flow can re-run the query any number of times before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits rows whose category equals either argument. With apk "A" and data "B", the rows of both
   * categories arrive together in one list, in whatever order SQLite returns them.
   */
  @Override
  public Flow<List<CategorySelectionPOJO>> observeAppData(final String apk, final String data) {
    final String _sql = "SELECT size, fileName, isSelected FROM transfer_list_table WHERE (category == ? OR category==?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (apk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apk);
    }
    // The second placeholder takes data. Swapping the two arguments returns the same rows, because
    // the OR treats them alike.
    _argIndex = 2;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<CategorySelectionPOJO>>() {
      @Override
      public List<CategorySelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategorySelectionPOJO> _result = new ArrayList<CategorySelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategorySelectionPOJO _item;
            final long _tmpSize;
            _tmpSize = _cursor.getLong(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            _tmpIsSelected = _tmp != 0;
            _item = new CategorySelectionPOJO(_tmpSize,_tmpFileName,_tmpIsSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns id, fileName, size, isSelected and category for every row in queryCategory.
   * DetailSelectionPOJO is also the type the item-selection update writes back, so results can be
   * edited and passed to updateItemSelection.
   */
  @Override
  public Object querySelectDetailsByCategory(final String queryCategory,
      final Continuation<? super List<DetailSelectionPOJO>> continuation) {
    final String _sql = "SELECT id, fileName, size, isSelected, category FROM transfer_list_table WHERE category == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (queryCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryCategory);
    }
    // When the calling coroutine is cancelled, this signal lets Room abort the running SQLite
    // query instead of finishing a read nobody will use.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This read runs once, unlike the Flow methods, so the statement can be released in the
    // finally block below.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DetailSelectionPOJO>>() {
      @Override
      public List<DetailSelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DetailSelectionPOJO> _result = new ArrayList<DetailSelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DetailSelectionPOJO _item;
            final int _tmpId;
            // Positions follow the SELECT list: 0 is id, 1 is fileName, 2 is size, 3 is isSelected
            // and 4 is category. The id is read with getInt into the POJO's int field.
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(2);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(3);
            _tmpIsSelected = _tmp != 0;
            final String _tmpCategory;
            if (_cursor.isNull(4)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(4);
            }
            _item = new DetailSelectionPOJO(_tmpId,_tmpFileName,_tmpSize,_tmpIsSelected,_tmpCategory);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query object to Room's pool right after the cursor closes. _statement must
          // not be used after this line.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the rows of one category whose isSelected equals selected, each carrying its id,
   * category and both flags, in the shape updateSelectedByCategory accepts.
   */
  @Override
  public Object querySelectedByCategory(final String category, final boolean selected,
      final Continuation<? super List<CategorySelectStatePOJO>> continuation) {
    final String _sql = "SELECT id, category, isSelected, isApplied FROM transfer_list_table WHERE category == ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    // selected becomes 1 or 0 to match the stored flags, so selected true finds only rows stored
    // with isSelected 1.
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategorySelectStatePOJO>>() {
      @Override
      public List<CategorySelectStatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategorySelectStatePOJO> _result = new ArrayList<CategorySelectStatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategorySelectStatePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpCategory;
            if (_cursor.isNull(1)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(1);
            }
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpIsSelected = _tmp_1 != 0;
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(3);
            // isApplied at position 3 is read the same way, with nonzero meaning true.
            _tmpIsApplied = _tmp_2 != 0;
            _item = new CategorySelectStatePOJO(_tmpId,_tmpCategory,_tmpIsSelected,_tmpIsApplied);
            _result.add(_item);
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
   * Same columns as observeCategory, but read once and also filtered on isSelected. With selected
   * false, it returns the rows left unselected in that category.
   */
  @Override
  public Object querySelectedApks(final String category, final boolean selected,
      final Continuation<? super List<CategorySelectionPOJO>> continuation) {
    final String _sql = "SELECT size, fileName, isSelected FROM transfer_list_table WHERE category == ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategorySelectionPOJO>>() {
      @Override
      public List<CategorySelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategorySelectionPOJO> _result = new ArrayList<CategorySelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategorySelectionPOJO _item;
            final long _tmpSize;
            _tmpSize = _cursor.getLong(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpIsSelected = _tmp_1 != 0;
            _item = new CategorySelectionPOJO(_tmpSize,_tmpFileName,_tmpIsSelected);
            _result.add(_item);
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
   * Narrows querySelectedByCategory to one fileName within the category. The mix of = and == in
   * the SQL makes no difference, because SQLite treats both as equality.
   */
  @Override
  public Object querySelectedData(final String category, final String pkgName,
      final boolean selected, final Continuation<? super List<CategorySelectStatePOJO>> continuation) {
    final String _sql = "SELECT id, category, isSelected, isApplied FROM transfer_list_table WHERE (category == ? AND fileName = ?) AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    // The third placeholder is the selection flag, after category and pkgName.
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategorySelectStatePOJO>>() {
      @Override
      public List<CategorySelectStatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategorySelectStatePOJO> _result = new ArrayList<CategorySelectStatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategorySelectStatePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpCategory;
            if (_cursor.isNull(1)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(1);
            }
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpIsSelected = _tmp_1 != 0;
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(3);
            _tmpIsApplied = _tmp_2 != 0;
            _item = new CategorySelectStatePOJO(_tmpId,_tmpCategory,_tmpIsSelected,_tmpIsApplied);
            _result.add(_item);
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
   * Resumes with the size of the first row that matches category and fileName, or null if none
   * matches. There is no ORDER BY, so when several rows match, SQLite decides which one comes
   * first.
   */
  @Override
  public Object queryAppDataSize(final String category, final String pkgName,
      final Continuation<? super Long> continuation) {
    final String _sql = "SELECT size FROM transfer_list_table WHERE category == ? AND fileName == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // moveToFirst is false only when the result is empty, and that case becomes null rather
          // than 0.
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // A NULL size column also gives null, so the result looks the same as when no row
            // matches.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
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
   * Returns id, path and errorType for the rows of one category that match both flags. With
   * selected true and applied false, it finds rows stored with isSelected 1 and isApplied 0.
   */
  @Override
  public Object queryApplyFailedMedia(final String category, final boolean selected,
      final boolean applied, final Continuation<? super List<FailedMediaPOJO>> continuation) {
    final String _sql = "SELECT id, path, errorType FROM transfer_list_table WHERE category == ? AND isSelected == ? AND isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = applied ? 1 : 0;
    // applied is bound third, after category and the selection flag, following the placeholder
    // order in the SQL.
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedMediaPOJO>>() {
      @Override
      public List<FailedMediaPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedMediaPOJO> _result = new ArrayList<FailedMediaPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedMediaPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpPath;
            if (_cursor.isNull(1)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(1);
            }
            final int _tmpErrorType;
            // errorType is read as a plain int, with no mapping.
            _tmpErrorType = _cursor.getInt(2);
            _item = new FailedMediaPOJO(_tmpId,_tmpPath,_tmpErrorType);
            _result.add(_item);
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
   * Same filter as queryApplyFailedMedia, but returns fileName and the isTransferred and isApplied
   * flags instead of path.
   */
  @Override
  public Object queryApplyFailedApks(final String category, final boolean selected,
      final boolean applied, final Continuation<? super List<FailedApkPOJO>> continuation) {
    final String _sql = "SELECT id, fileName, isTransferred, errorType, isApplied FROM transfer_list_table WHERE category == ? AND isSelected == ? AND isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedApkPOJO>>() {
      @Override
      public List<FailedApkPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedApkPOJO> _result = new ArrayList<FailedApkPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedApkPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsTransferred;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(2);
            _tmpIsTransferred = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(3);
            final boolean _tmpIsApplied;
            final int _tmp_3;
            // Position 4 is isApplied. It is read back even though the WHERE clause has already
            // fixed its value, so every row carries the applied argument.
            _tmp_3 = _cursor.getInt(4);
            _tmpIsApplied = _tmp_3 != 0;
            _item = new FailedApkPOJO(_tmpId,_tmpFileName,_tmpIsTransferred,_tmpErrorType,_tmpIsApplied);
            _result.add(_item);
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
   * Like queryApplyFailedApks, but also returns each row's category converted to FileCategory.
   */
  @Override
  public Object queryFailedApks(final String category, final boolean selected,
      final boolean applied, final Continuation<? super List<FailedApkAndData>> continuation) {
    final String _sql = "SELECT id, fileName, category, isTransferred, errorType, isApplied FROM transfer_list_table WHERE category == ? AND isSelected == ? AND isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedApkAndData>>() {
      @Override
      public List<FailedApkAndData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedApkAndData> _result = new ArrayList<FailedApkAndData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedApkAndData _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final FileCategory _tmpCategory;
            final String _tmp_2;
            // category is read without a null check. A NULL in this column comes back from
            // getString as null, reaches the converter as null, and becomes a null FileCategory.
            _tmp_2 = _cursor.getString(2);
            // A stored category that is not exactly a FileCategory constant name makes the
            // converter throw IllegalArgumentException. That ends the whole query and fails the
            // suspended call instead of skipping the row.
            _tmpCategory = __FileCategory_stringToEnum(_tmp_2);
            final boolean _tmpIsTransferred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(3);
            _tmpIsTransferred = _tmp_3 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(4);
            final boolean _tmpIsApplied;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(5);
            _tmpIsApplied = _tmp_4 != 0;
            _item = new FailedApkAndData(_tmpId,_tmpFileName,_tmpCategory,_tmpIsTransferred,_tmpErrorType,_tmpIsApplied);
            _result.add(_item);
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
   * Same columns and conversion as queryFailedApks, narrowed to one fileName. The four
   * placeholders are, in order, category, fileName, selected and applied.
   */
  @Override
  public Object queryFailedData(final String category, final String fileName, final boolean selected,
      final boolean applied, final Continuation<? super List<FailedApkAndData>> continuation) {
    final String _sql = "SELECT id, fileName, category, isTransferred, errorType, isApplied FROM transfer_list_table WHERE category == ? AND fileName = ? AND isSelected == ? AND isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedApkAndData>>() {
      @Override
      public List<FailedApkAndData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedApkAndData> _result = new ArrayList<FailedApkAndData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedApkAndData _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final FileCategory _tmpCategory;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(2);
            // Same conversion rule as queryFailedApks: null stays null and an unknown name throws.
            _tmpCategory = __FileCategory_stringToEnum(_tmp_2);
            final boolean _tmpIsTransferred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(3);
            _tmpIsTransferred = _tmp_3 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(4);
            final boolean _tmpIsApplied;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(5);
            _tmpIsApplied = _tmp_4 != 0;
            _item = new FailedApkAndData(_tmpId,_tmpFileName,_tmpCategory,_tmpIsTransferred,_tmpErrorType,_tmpIsApplied);
            _result.add(_item);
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
   * Adds an exact errorType match to the queryApplyFailedApks filter. error is bound as a number,
   * so error 2 matches only rows whose errorType is 2.
   */
  @Override
  public Object queryWaitingApks(final String category, final boolean selected,
      final boolean applied, final int error, final Continuation<? super List<FailedApkPOJO>> continuation) {
    final String _sql = "SELECT id, fileName, isTransferred, errorType, isApplied FROM transfer_list_table WHERE category == ? AND isSelected == ? AND isApplied == ? AND errorType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    // error goes in unchanged as the fourth placeholder, with no translation from the int.
    _statement.bindLong(_argIndex, error);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedApkPOJO>>() {
      @Override
      public List<FailedApkPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedApkPOJO> _result = new ArrayList<FailedApkPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedApkPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsTransferred;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(2);
            _tmpIsTransferred = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(3);
            final boolean _tmpIsApplied;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(4);
            _tmpIsApplied = _tmp_3 != 0;
            _item = new FailedApkPOJO(_tmpId,_tmpFileName,_tmpIsTransferred,_tmpErrorType,_tmpIsApplied);
            _result.add(_item);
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
   * Returns only id, isTransferred and errorType for the rows of one category that match both
   * flags.
   */
  @Override
  public Object queryFailedDBs(final String category, final boolean selected, final boolean applied,
      final Continuation<? super List<FailedFilePOJO>> continuation) {
    final String _sql = "SELECT id, isTransferred, errorType FROM transfer_list_table WHERE category == ? AND isSelected == ? AND isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedFilePOJO>>() {
      @Override
      public List<FailedFilePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedFilePOJO> _result = new ArrayList<FailedFilePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedFilePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsTransferred;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(1);
            // isTransferred at position 1 becomes true for any nonzero stored value.
            _tmpIsTransferred = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new FailedFilePOJO(_tmpId,_tmpIsTransferred,_tmpErrorType);
            _result.add(_item);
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
   * Like queryFailedDBs, but filters only on category and isSelected, so rows come back whatever
   * their isApplied value.
   */
  @Override
  public Object querySelectedSent(final String category, final boolean selected,
      final Continuation<? super List<FailedFilePOJO>> continuation) {
    final String _sql = "SELECT id, isTransferred, errorType FROM transfer_list_table WHERE category == ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedFilePOJO>>() {
      @Override
      public List<FailedFilePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedFilePOJO> _result = new ArrayList<FailedFilePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedFilePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(1);
            _tmpIsTransferred = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new FailedFilePOJO(_tmpId,_tmpIsTransferred,_tmpErrorType);
            _result.add(_item);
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
   * Adds a fileName match to querySelectedSent. wechatPKG is bound as that fileName, in the second
   * position.
   */
  @Override
  public Object querySelectedSentData(final String category, final String wechatPKG,
      final boolean selected, final Continuation<? super List<FailedFilePOJO>> continuation) {
    final String _sql = "SELECT id, isTransferred, errorType FROM transfer_list_table WHERE category == ? AND fileName = ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (wechatPKG == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wechatPKG);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FailedFilePOJO>>() {
      @Override
      public List<FailedFilePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FailedFilePOJO> _result = new ArrayList<FailedFilePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FailedFilePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(1);
            _tmpIsTransferred = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new FailedFilePOJO(_tmpId,_tmpIsTransferred,_tmpErrorType);
            _result.add(_item);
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
   * Covers two categories at once, apk or app, for the given selection flag. The parentheses keep
   * the OR from swallowing the isSelected test, so a row of either category must still match
   * selected.
   */
  @Override
  public Object queryAppSelectedSent(final String apk, final String app, final boolean selected,
      final Continuation<? super List<ReportInfoPOJO>> continuation) {
    final String _sql = "SELECT id, isTransferred, errorType, fileName FROM transfer_list_table WHERE (category == ? OR category = ?) AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (apk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apk);
    }
    _argIndex = 2;
    if (app == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, app);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReportInfoPOJO>>() {
      @Override
      public List<ReportInfoPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReportInfoPOJO> _result = new ArrayList<ReportInfoPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReportInfoPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(1);
            _tmpIsTransferred = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            final String _tmpFileName;
            if (_cursor.isNull(3)) {
              _tmpFileName = null;
            } else {
              // fileName sits at position 3 here, after errorType, following this query's SELECT
              // order.
              _tmpFileName = _cursor.getString(3);
            }
            _item = new ReportInfoPOJO(_tmpId,_tmpIsTransferred,_tmpErrorType,_tmpFileName);
            _result.add(_item);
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
   * Returns the ids of rows across all categories that match both flags. With selected true and
   * transferred false, it lists the selected rows not yet marked as transferred.
   */
  @Override
  public Object queryNotTransferred(final boolean selected, final boolean transferred,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE isSelected = ? AND isTransferred == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Flow form of queryTransferredByCategory. It emits id, fileName, isApplied, errorType and both
   * counters for one category and transfer flag, and re-emits after every table change, including
   * counter updates from updateTransferredCount.
   */
  @Override
  public Flow<List<CategoryTransferredPOJO>> observeTransferredByCategory(final String thisCategory,
      final boolean transferred) {
    final String _sql = "SELECT id, fileName, isApplied, errorType, totalCount, transferredCount FROM transfer_list_table WHERE category = ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<CategoryTransferredPOJO>>() {
      @Override
      public List<CategoryTransferredPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategoryTransferredPOJO> _result = new ArrayList<CategoryTransferredPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategoryTransferredPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpIsApplied = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(3);
            final int _tmpTotalCount;
            // The two counters are read as ints from positions 4 and 5, in the order the SELECT
            // lists them.
            _tmpTotalCount = _cursor.getInt(4);
            final int _tmpTransferredCount;
            _tmpTransferredCount = _cursor.getInt(5);
            _item = new CategoryTransferredPOJO(_tmpId,_tmpFileName,_tmpIsApplied,_tmpErrorType,_tmpTotalCount,_tmpTransferredCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Kept until finalization for the same reason as in observeCategory: the statement must
        // outlive each run.
        _statement.release();
      }
    });
  }

  /**
   * Emits size, isTransferred and fileName for the selected or unselected rows of one category,
   * refreshed after each change to the table.
   */
  @Override
  public Flow<List<SendingDataPOJO>> observeTransferStateByCategory(final String thisCategory,
      final boolean selected) {
    final String _sql = "SELECT size, isTransferred, fileName FROM transfer_list_table WHERE category = ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<SendingDataPOJO>>() {
      @Override
      public List<SendingDataPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SendingDataPOJO> _result = new ArrayList<SendingDataPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SendingDataPOJO _item;
            final long _tmpSize;
            _tmpSize = _cursor.getLong(0);
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(1);
            // isTransferred is converted from its stored 1 or 0 before fileName is read at
            // position 2.
            _tmpIsTransferred = _tmp_1 != 0;
            final String _tmpFileName;
            if (_cursor.isNull(2)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(2);
            }
            _item = new SendingDataPOJO(_tmpSize,_tmpIsTransferred,_tmpFileName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Two-category version of observeTransferStateByCategory. Rows of apk and of appData arrive
   * mixed in one list, with no marker saying which category each came from.
   */
  @Override
  public Flow<List<SendingDataPOJO>> observeAppState(final String apk, final String appData,
      final boolean selected) {
    final String _sql = "SELECT size, isTransferred, fileName FROM transfer_list_table WHERE (category == ? OR category == ?) AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (apk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apk);
    }
    _argIndex = 2;
    if (appData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appData);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<SendingDataPOJO>>() {
      @Override
      public List<SendingDataPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SendingDataPOJO> _result = new ArrayList<SendingDataPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SendingDataPOJO _item;
            final long _tmpSize;
            _tmpSize = _cursor.getLong(0);
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(1);
            _tmpIsTransferred = _tmp_1 != 0;
            final String _tmpFileName;
            if (_cursor.isNull(2)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(2);
            }
            _item = new SendingDataPOJO(_tmpSize,_tmpIsTransferred,_tmpFileName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Resumes with the total size of rows whose isSelected equals selected. Sizes 100 and 250 give
   * 350. SQLite's SUM over no rows is NULL, so an empty match gives null, not 0.
   */
  @Override
  public Object querySelectedAmount(final boolean selected, final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE isSelected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate query always yields one row, so this branch runs in practice and the null
          // result comes from a NULL sum. The else branch only covers an empty cursor.
          if(_cursor.moveToFirst()) {
            final Long _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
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
   * Runs the same SUM(size) query as querySelectedAmount and so returns the same value for the
   * same argument.
   */
  @Override
  public Object querySelectedTotalCount(final boolean selected, final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE isSelected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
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
   * Sums size over rows that match the category, both flags and one fileName. If no row matches,
   * the result is null.
   */
  @Override
  public Object queryWechatDataSize(final String dataCategory, final boolean selected,
      final boolean transferred, final String wechatPKG, final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND fileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (dataCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    // The fileName argument binds last, at position 4, after both flags, following the WHERE
    // clause order rather than the parameter order.
    if (wechatPKG == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wechatPKG);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_2;
            if (_cursor.isNull(0)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(0);
            }
            _result = _tmp_2;
          } else {
            _result = null;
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
   * Same SQL and bind order as queryWechatDataSize, with settingsCategory in the category position
   * and pkbPkg in the fileName position.
   */
  @Override
  public Object queryPkbDataSize(final String settingsCategory, final boolean selected,
      final boolean transferred, final String pkbPkg, final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND fileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (settingsCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingsCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    if (pkbPkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkbPkg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_2;
            if (_cursor.isNull(0)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(0);
            }
            _result = _tmp_2;
          } else {
            _result = null;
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
   * Sums size over every row with this fileName in any category, limited to the selection flag.
   * Rows of one name spread over several categories are all added together.
   */
  @Override
  public Object queryApkItemSize(final String fname, final boolean selected,
      final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE fileName = ? AND isSelected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fname == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fname);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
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
   * Sums size across all categories for one pair of flag values. With selected true and
   * transferred true, this is the total size of selected rows already marked as transferred.
   */
  @Override
  public Object queryTotalTransferred(final boolean selected, final boolean transferred,
      final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE isSelected = ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_2;
            if (_cursor.isNull(0)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(0);
            }
            _result = _tmp_2;
          } else {
            _result = null;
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
   * Per-category form of querySelectedAmount. A null or unknown category gives null, because SUM
   * finds no rows.
   */
  @Override
  public Object querySelectedAmountByCategory(final String thisCategory, final boolean selected,
      final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE category = ? AND isSelected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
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
   * Sums size over rows that match all three flags, across every category.
   */
  @Override
  public Object queryTotalApplied(final boolean selected, final boolean transferred,
      final boolean applied, final Continuation<? super Long> continuation) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE isSelected = ? AND isTransferred = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    final int _tmp_2 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_3;
            if (_cursor.isNull(0)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(0);
            }
            _result = _tmp_3;
          } else {
            _result = null;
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
   * Flow form of queryTotalApplied. It emits a new total, or null when nothing matches, after each
   * change to the table.
   */
  @Override
  public Flow<Long> observeTotalApplied(final boolean selected, final boolean transferred,
      final boolean applied) {
    final String _sql = "SELECT SUM(size) FROM transfer_list_table WHERE isSelected = ? AND isTransferred = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    final int _tmp_2 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_3;
            if (_cursor.isNull(0)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(0);
            }
            _result = _tmp_3;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only on finalization because the Flow re-runs this aggregate after every table
        // change.
        _statement.release();
      }
    });
  }

  /**
   * Returns category, fileName and path for every row that matches both flags. Each string stays
   * null when its column holds NULL.
   */
  @Override
  public Object querySendingItems(final boolean selected, final boolean transferred,
      final Continuation<? super List<SendingItemPOJO>> continuation) {
    final String _sql = "SELECT category, fileName, path FROM transfer_list_table WHERE isSelected == ? AND isTransferred == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SendingItemPOJO>>() {
      @Override
      public List<SendingItemPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SendingItemPOJO> _result = new ArrayList<SendingItemPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SendingItemPOJO _item;
            final String _tmpCategory;
            if (_cursor.isNull(0)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(0);
            }
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final String _tmpPath;
            if (_cursor.isNull(2)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(2);
            }
            _item = new SendingItemPOJO(_tmpCategory,_tmpFileName,_tmpPath);
            _result.add(_item);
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
   * Returns the ids of all rows whose path equals fullPath. Several ids come back if rows share
   * the path, and a null fullPath matches none.
   */
  @Override
  public Object queryItemByPath(final String fullPath,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE path == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fullPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullPath);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Same as queryItemByPath, restricted to one category. The lowercase and in the SQL has the same
   * meaning as AND.
   */
  @Override
  public Object queryItemByPathAndCategory(final String fullPath, final String queryCategory,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE path == ? and category == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fullPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullPath);
    }
    _argIndex = 2;
    if (queryCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryCategory);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Emits one IsAppliedPOJO per row in the category whose isApplied equals applied. The filter
   * fixes the flag, so every element carries that same value and only the list's size varies.
   */
  @Override
  public Flow<List<IsAppliedPOJO>> observeAppliedByCategory(final String thisCategory,
      final boolean applied) {
    final String _sql = "SELECT isApplied FROM transfer_list_table WHERE category = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<IsAppliedPOJO>>() {
      @Override
      public List<IsAppliedPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IsAppliedPOJO> _result = new ArrayList<IsAppliedPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IsAppliedPOJO _item;
            final boolean _tmpIsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _tmpIsApplied = _tmp_1 != 0;
            _item = new IsAppliedPOJO(_tmpIsApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the isApplied values for all rows of category apk plus the rows of category apkData with
   * one fileName, limited to the applied flag.
   */
  @Override
  public Flow<List<IsAppliedPOJO>> observeApkAndData(final String apk, final String apkData,
      final String pkgName, final boolean applied) {
    // Parentheses group the filter as apk OR (apkData AND pkgName). Every row of category apk
    // matches, but a row of apkData matches only for that pkgName, and all rows must then match
    // isApplied.
    final String _sql = "SELECT isApplied FROM transfer_list_table WHERE (category = ? OR (category = ? AND fileName = ?)) AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (apk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apk);
    }
    _argIndex = 2;
    if (apkData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apkData);
    }
    _argIndex = 3;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    _argIndex = 4;
    final int _tmp = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<IsAppliedPOJO>>() {
      @Override
      public List<IsAppliedPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IsAppliedPOJO> _result = new ArrayList<IsAppliedPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IsAppliedPOJO _item;
            final boolean _tmpIsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _tmpIsApplied = _tmp_1 != 0;
            _item = new IsAppliedPOJO(_tmpIsApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the isApplied value of each row in a category that has the given selection flag and an
   * exact errorType.
   */
  @Override
  public Flow<List<IsAppliedPOJO>> observeNotHandledApks(final String thisCategory,
      final boolean selected, final int eType) {
    final String _sql = "SELECT isApplied FROM transfer_list_table WHERE category = ? AND isSelected = ? AND errorType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // eType is bound as a plain number, so only rows with exactly that errorType match.
    _statement.bindLong(_argIndex, eType);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<IsAppliedPOJO>>() {
      @Override
      public List<IsAppliedPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IsAppliedPOJO> _result = new ArrayList<IsAppliedPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IsAppliedPOJO _item;
            final boolean _tmpIsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _tmpIsApplied = _tmp_1 != 0;
            _item = new IsAppliedPOJO(_tmpIsApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits id, isApplied and errorType for every row with this fileName, in any category, that
   * matches both flags.
   */
  @Override
  public Flow<List<ApplyStatePOJO>> observeSettingsFile(final String settingsFile,
      final boolean selected, final boolean transferred) {
    final String _sql = "SELECT id, isApplied, errorType FROM transfer_list_table WHERE fileName = ? AND isSelected == ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (settingsFile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingsFile);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<ApplyStatePOJO>>() {
      @Override
      public List<ApplyStatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ApplyStatePOJO> _result = new ArrayList<ApplyStatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ApplyStatePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(1);
            _tmpIsApplied = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new ApplyStatePOJO(_tmpId,_tmpIsApplied,_tmpErrorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<ApplyStatePOJO>> observeWechatFiles(final String wechatData,
      final String pmData, final boolean selected, final boolean transferred,
      final String appData) {
    // A row must match either fileName, then both flags and the category appData. The parentheses
    // keep the OR limited to the two names.
    final String _sql = "SELECT id, isApplied, errorType FROM transfer_list_table WHERE (fileName = ? OR fileName = ?) AND isSelected == ? AND isTransferred = ? AND category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (wechatData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wechatData);
    }
    _argIndex = 2;
    if (pmData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pmData);
    }
    _argIndex = 3;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    // appData is the fifth placeholder, so it is bound last even though it follows the flags in
    // the parameter list.
    _argIndex = 5;
    if (appData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appData);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<ApplyStatePOJO>>() {
      @Override
      public List<ApplyStatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ApplyStatePOJO> _result = new ArrayList<ApplyStatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ApplyStatePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(1);
            _tmpIsApplied = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new ApplyStatePOJO(_tmpId,_tmpIsApplied,_tmpErrorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot form of observeSettingsFile that keeps only the first matching row. With no match it
   * resumes with null, and when several rows match, SQLite decides which one comes first.
   */
  @Override
  public Object querySettingsFile(final String settingsFile, final boolean selected,
      final boolean transferred, final Continuation<? super ApplyStatePOJO> continuation) {
    final String _sql = "SELECT id, isApplied, errorType FROM transfer_list_table WHERE fileName = ? AND isSelected == ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (settingsFile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingsFile);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ApplyStatePOJO>() {
      @Override
      public ApplyStatePOJO call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ApplyStatePOJO _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(1);
            _tmpIsApplied = _tmp_2 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _result = new ApplyStatePOJO(_tmpId,_tmpIsApplied,_tmpErrorType);
          } else {
            // An empty result gives a null ApplyStatePOJO, so callers must handle null.
            _result = null;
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
   * Returns the ids of rows whose fileName equals pkgName, in every category.
   */
  @Override
  public Object queryApkRowID(final String pkgName,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE fileName == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Binds categoryName to the first placeholder and pkgName to the second, the reverse of the
   * parameter order, because the SQL tests category before fileName.
   */
  @Override
  public Object queryDataRowID(final String pkgName, final String categoryName,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND fileName == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (categoryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryName);
    }
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Flow of ids across all categories that match both flags. An empty emission means no row
   * matches both flags at that moment.
   */
  @Override
  public Flow<List<UniSimplePOJO>> observeOverallNotTransferred(final boolean selected,
      final boolean transferred) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE isSelected = ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Per-category form of observeOverallNotTransferred. It re-emits whenever any write touches the
   * table, even if this category's rows did not change.
   */
  @Override
  public Flow<List<UniSimplePOJO>> observeNotTransferredByCategory(final String category,
      final boolean selected, final boolean transferred) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Flow of ids, across all categories, of rows that match the selection and isApplied flags.
   */
  @Override
  public Flow<List<UniSimplePOJO>> observeOverallNotApplied(final boolean selected,
      final boolean applied) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE isSelected = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transfer_list_table"}, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot form of observeOverallNotApplied with the same SQL. Its statement is released as soon
   * as the read ends.
   */
  @Override
  public Object queryOverallNotApplied(final boolean selected, final boolean applied,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE isSelected = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Takes a FileCategory and binds its constant name. FileCategory.APKS binds "APKS", so only rows
   * stored with exactly that name match, and a null category binds NULL and matches nothing.
   */
  @Override
  public Object queryNotAppliedApks(final FileCategory thisCategory, final boolean selected,
      final boolean transferred, final boolean applied,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __FileCategory_enumToString(thisCategory));
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    final int _tmp_2 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Returns the ids of rows that match the category, three flags and one fileName. fileName is
   * bound last, at position 5, after the flags.
   */
  @Override
  public Object wechatNotApplied(final String thisCategory, final String wechatPKG,
      final boolean selected, final boolean transferred, final boolean applied,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND isApplied = ? AND fileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    final int _tmp_2 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    _argIndex = 5;
    if (wechatPKG == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wechatPKG);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Same SQL and bind order as wechatNotApplied, with pkbPkg in the fileName position.
   */
  @Override
  public Object pkbNotApplied(final String thisCategory, final String pkbPkg,
      final boolean selected, final boolean transferred, final boolean applied,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND isApplied = ? AND fileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    final int _tmp_2 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    _argIndex = 5;
    if (pkbPkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkbPkg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Like pkbNotApplied, but the isApplied test is replaced by an exact errorType match. fileName
   * is the fourth placeholder and error the fifth.
   */
  @Override
  public Object pkbFailed(final String thisCategory, final String pkbPkg, final boolean selected,
      final boolean transferred, final int error,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND fileName = ? AND errorType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    if (pkbPkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkbPkg);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, error);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Same SQL and bind order as pkbFailed, with wechatPKG in the fileName position.
   */
  @Override
  public Object wechatFailed(final String thisCategory, final String wechatPKG,
      final boolean selected, final boolean transferred, final int error,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND isTransferred = ? AND fileName = ? AND errorType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    if (wechatPKG == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wechatPKG);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, error);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Returns the ids of rows with the given selection flag and errorType. The category is bound by
   * constant name, as in queryNotAppliedApks.
   */
  @Override
  public Object queryNotHandledApks(final FileCategory thisCategory, final boolean selected,
      final int eType, final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category = ? AND isSelected = ? AND errorType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __FileCategory_enumToString(thisCategory));
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    _statement.bindLong(_argIndex, eType);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Returns id and addedDate for every row with this path. addedDate is read as a long, the way
   * the insertion adapter wrote it.
   */
  @Override
  public Object queryAddedDate(final String fullPath,
      final Continuation<? super List<AddedDatePOJO>> continuation) {
    final String _sql = "SELECT id, addedDate FROM transfer_list_table WHERE path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fullPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullPath);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AddedDatePOJO>>() {
      @Override
      public List<AddedDatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AddedDatePOJO> _result = new ArrayList<AddedDatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AddedDatePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final long _tmpAddedDate;
            _tmpAddedDate = _cursor.getLong(1);
            _item = new AddedDatePOJO(_tmpId,_tmpAddedDate);
            _result.add(_item);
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
   * Reads whole TransferItem rows for the entire table, with no filter and no ORDER BY.
   */
  @Override
  public Object queryAll(final Continuation<? super List<TransferItem>> continuation) {
    final String _sql = "SELECT * FROM transfer_list_table";
    // There are no arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TransferItem>>() {
      @Override
      public List<TransferItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // With SELECT *, the SQL does not fix the column order, so each index is looked up by
          // name once per run. A missing column throws IllegalArgumentException before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addedDate");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "isTransferred");
          final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
          final int _cursorIndexOfIsCacheCleaned = CursorUtil.getColumnIndexOrThrow(_cursor, "isCacheCleaned");
          final int _cursorIndexOfWorkingState = CursorUtil.getColumnIndexOrThrow(_cursor, "workingState");
          final int _cursorIndexOfErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "errorType");
          final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
          final int _cursorIndexOfTransferredCount = CursorUtil.getColumnIndexOrThrow(_cursor, "transferredCount");
          final List<TransferItem> _result = new ArrayList<TransferItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransferItem _item;
            final int _tmpId;
            // Each field is read through its looked-up index, so a table whose columns are stored
            // in another order still maps correctly.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpAddedDate;
            _tmpAddedDate = _cursor.getLong(_cursorIndexOfAddedDate);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            final boolean _tmpIsTransferred;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTransferred);
            _tmpIsTransferred = _tmp_1 != 0;
            final boolean _tmpIsApplied;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsApplied);
            _tmpIsApplied = _tmp_2 != 0;
            final boolean _tmpIsCacheCleaned;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsCacheCleaned);
            _tmpIsCacheCleaned = _tmp_3 != 0;
            final int _tmpWorkingState;
            _tmpWorkingState = _cursor.getInt(_cursorIndexOfWorkingState);
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(_cursorIndexOfErrorType);
            final int _tmpTotalCount;
            _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
            final int _tmpTransferredCount;
            _tmpTransferredCount = _cursor.getInt(_cursorIndexOfTransferredCount);
            // The constructor arguments follow the same fourteen-column order that the insertion
            // adapter binds.
            _item = new TransferItem(_tmpId,_tmpCategory,_tmpFileName,_tmpPath,_tmpSize,_tmpAddedDate,_tmpIsSelected,_tmpIsTransferred,_tmpIsApplied,_tmpIsCacheCleaned,_tmpWorkingState,_tmpErrorType,_tmpTotalCount,_tmpTransferredCount);
            _result.add(_item);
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
   * One-shot form of observeTransferredByCategory with identical SQL and column mapping.
   */
  @Override
  public Object queryTransferredByCategory(final String thisCategory, final boolean transferred,
      final Continuation<? super List<CategoryTransferredPOJO>> continuation) {
    final String _sql = "SELECT id, fileName, isApplied, errorType, totalCount, transferredCount FROM transfer_list_table WHERE category = ? AND isTransferred = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    final int _tmp = transferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategoryTransferredPOJO>>() {
      @Override
      public List<CategoryTransferredPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategoryTransferredPOJO> _result = new ArrayList<CategoryTransferredPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategoryTransferredPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final boolean _tmpIsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpIsApplied = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(3);
            final int _tmpTotalCount;
            _tmpTotalCount = _cursor.getInt(4);
            final int _tmpTransferredCount;
            _tmpTransferredCount = _cursor.getInt(5);
            _item = new CategoryTransferredPOJO(_tmpId,_tmpFileName,_tmpIsApplied,_tmpErrorType,_tmpTotalCount,_tmpTransferredCount);
            _result.add(_item);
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
   * Returns id and both counters for the selected or unselected rows of one category. The result
   * is in the shape updateTransferredCount writes back.
   */
  @Override
  public Object queryCountData(final String category, final boolean selected,
      final Continuation<? super List<CategoryCountPOJO>> continuation) {
    final String _sql = "SELECT id, totalCount, transferredCount FROM transfer_list_table WHERE category == ? AND isSelected == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategoryCountPOJO>>() {
      @Override
      public List<CategoryCountPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CategoryCountPOJO> _result = new ArrayList<CategoryCountPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategoryCountPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final int _tmpTotalCount;
            _tmpTotalCount = _cursor.getInt(1);
            final int _tmpTransferredCount;
            _tmpTransferredCount = _cursor.getInt(2);
            _item = new CategoryCountPOJO(_tmpId,_tmpTotalCount,_tmpTransferredCount);
            _result.add(_item);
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
   * Same query as queryDataRowID, except that here category comes first in both the parameter list
   * and the binding.
   */
  @Override
  public Object queryApksByPkgName(final String thisCategory, final String pkgName,
      final Continuation<? super List<UniSimplePOJO>> continuation) {
    final String _sql = "SELECT id FROM transfer_list_table WHERE category == ? AND fileName == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    _argIndex = 2;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UniSimplePOJO>>() {
      @Override
      public List<UniSimplePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UniSimplePOJO> _result = new ArrayList<UniSimplePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UniSimplePOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            _item = new UniSimplePOJO(_tmpId);
            _result.add(_item);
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
   * Same columns as querySelectDetailsByCategory, narrowed to one fileName. The app argument is
   * bound as the category.
   */
  @Override
  public Object queryByName(final String app, final String fileName,
      final Continuation<? super List<DetailSelectionPOJO>> continuation) {
    final String _sql = "SELECT id, fileName, size, isSelected, category FROM transfer_list_table WHERE category = ? AND fileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (app == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, app);
    }
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DetailSelectionPOJO>>() {
      @Override
      public List<DetailSelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DetailSelectionPOJO> _result = new ArrayList<DetailSelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DetailSelectionPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpFileName;
            if (_cursor.isNull(1)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(1);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(2);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(3);
            _tmpIsSelected = _tmp != 0;
            final String _tmpCategory;
            if (_cursor.isNull(4)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(4);
            }
            _item = new DetailSelectionPOJO(_tmpId,_tmpFileName,_tmpSize,_tmpIsSelected,_tmpCategory);
            _result.add(_item);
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
   * No TypeConverter classes are needed, because FileCategory is mapped by the two private helpers
   * below.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * null gives null. Any other value must spell a constant name exactly, case included, so "SMS"
   * gives FileCategory.SMS while "sms" throws.
   */
  private FileCategory __FileCategory_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "CONTACTS": return FileCategory.CONTACTS;
      case "SMS": return FileCategory.SMS;
      case "CALL_LOG": return FileCategory.CALL_LOG;
      case "SETTINGS": return FileCategory.SETTINGS;
      case "CALENDAR": return FileCategory.CALENDAR;
      case "VIDEO": return FileCategory.VIDEO;
      case "AUDIO": return FileCategory.AUDIO;
      case "IMAGE": return FileCategory.IMAGE;
      case "RECORDING": return FileCategory.RECORDING;
      case "DOCUMENTS": return FileCategory.DOCUMENTS;
      case "APKS": return FileCategory.APKS;
      case "MOVER_APK": return FileCategory.MOVER_APK;
      case "APP_DATA": return FileCategory.APP_DATA;
      case "TRANSFER_LIST_DB": return FileCategory.TRANSFER_LIST_DB;
      case "APP_DATA_DB": return FileCategory.APP_DATA_DB;
      case "IOS_TRANSFER_LIST_DB": return FileCategory.IOS_TRANSFER_LIST_DB;
      case "IOS_CONTACT": return FileCategory.IOS_CONTACT;
      case "IOS_CALENDAR": return FileCategory.IOS_CALENDAR;
      case "IOS_IMAGE": return FileCategory.IOS_IMAGE;
      case "IOS_VIDEO": return FileCategory.IOS_VIDEO;
      case "IOS_AUDIO": return FileCategory.IOS_AUDIO;
      case "IOS_DOC": return FileCategory.IOS_DOC;
      case "IOS_NOTES": return FileCategory.IOS_NOTES;
      case "IOS_BOOKMARK": return FileCategory.IOS_BOOKMARK;
      case "IOS_WALLPAPER": return FileCategory.IOS_WALLPAPER;
      case "IOS_ALARM": return FileCategory.IOS_ALARM;
      case "IOS_MESSAGE": return FileCategory.IOS_MESSAGE;
      case "IOS_SETTINGS": return FileCategory.IOS_SETTINGS;
      case "ETC_WECHAT": return FileCategory.ETC_WECHAT;
      case "UNKNOWN": return FileCategory.UNKNOWN;
      // Any text that is not listed above lands here, and the exception ends the query that was
      // converting the row.
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }}
  }

  /**
   * Inverse of the string-to-enum helper. Each listed constant returns its own name, so a value
   * written through here reads back as the same constant, and null gives null.
   */
  private String __FileCategory_enumToString(final FileCategory _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case CONTACTS: return "CONTACTS";
      case SMS: return "SMS";
      case CALL_LOG: return "CALL_LOG";
      case SETTINGS: return "SETTINGS";
      case CALENDAR: return "CALENDAR";
      case IMAGE: return "IMAGE";
      case VIDEO: return "VIDEO";
      case AUDIO: return "AUDIO";
      case RECORDING: return "RECORDING";
      case DOCUMENTS: return "DOCUMENTS";
      case APKS: return "APKS";
      case MOVER_APK: return "MOVER_APK";
      case APP_DATA: return "APP_DATA";
      case TRANSFER_LIST_DB: return "TRANSFER_LIST_DB";
      case APP_DATA_DB: return "APP_DATA_DB";
      case IOS_TRANSFER_LIST_DB: return "IOS_TRANSFER_LIST_DB";
      case IOS_CONTACT: return "IOS_CONTACT";
      case IOS_CALENDAR: return "IOS_CALENDAR";
      case IOS_IMAGE: return "IOS_IMAGE";
      case IOS_VIDEO: return "IOS_VIDEO";
      case IOS_AUDIO: return "IOS_AUDIO";
      case IOS_DOC: return "IOS_DOC";
      case IOS_NOTES: return "IOS_NOTES";
      case IOS_BOOKMARK: return "IOS_BOOKMARK";
      case IOS_WALLPAPER: return "IOS_WALLPAPER";
      case IOS_ALARM: return "IOS_ALARM";
      case IOS_MESSAGE: return "IOS_MESSAGE";
      case IOS_SETTINGS: return "IOS_SETTINGS";
      case ETC_WECHAT: return "ETC_WECHAT";
      case UNKNOWN: return "UNKNOWN";
      // Reached only by a FileCategory constant that is not listed in this switch.
      default: {
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }}
  }
}
