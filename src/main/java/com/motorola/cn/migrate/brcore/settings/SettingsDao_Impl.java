/*
 * Moves SettingsItem rows and the partial POJOs in and out of settings_table for the SettingsDao
 * interface. Each suspending method builds a Callable and hands it, with its Continuation, to
 * CoroutinesRoom.execute. Writes ask for a transaction and also open one inside. Reads bind their
 * arguments up front into a pooled RoomSQLiteQuery and release it once the cursor is read. The two
 * Flow methods instead keep their bound statement for the life of the flow and re-query whenever
 * the tracker reports settings_table changed, while readSelection and readItems turn cursor rows
 * into objects for several queries.
 */
package com.motorola.cn.migrate.brcore.settings;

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

import kotlinx.coroutines.flow.Flow;

/**
 * DAO for settings_table. Writes run inside a transaction; one-shot reads return on completion of
 * the suspending call, and Flow reads re-run their query each time the table is invalidated.
 */
public final class SettingsDao_Impl implements SettingsDao {
  /**
   * Every adapter and query runs on this database, whose invalidation tracker also drives the Flow
   * methods.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO, so every insertItem call reuses the same adapter and its INSERT statement.
   */
  private final EntityInsertionAdapter<SettingsItem> __insertionAdapterOfSettingsItem;

  /**
   * Partial-entity update adapters: each writes only the columns of its POJO into the row with the
   * same id.
   */
  private final EntityDeletionOrUpdateAdapter<SettingsApplyPOJO> __updateAdapterOfSettingsApplyPOJOAsSettingsItem;

  private final EntityDeletionOrUpdateAdapter<SettingsSelectionPOJO> __updateAdapterOfSettingsSelectionPOJOAsSettingsItem;

  /**
   * The adapters are built eagerly here, so a DAO can be used as soon as
   * SettingsDB_Impl.settingsDao returns it.
   */
  public SettingsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettingsItem = new EntityInsertionAdapter<SettingsItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new item gets the next AUTOINCREMENT key.
        return "INSERT OR ABORT INTO `settings_table` (`id`,`category`,`name`,`value`,`path`,`size`,`title`,`isSelected`,`isApplied`,`extra`,`errorType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SettingsItem value) {
        // An id of 0 becomes NULL through nullif and gets a fresh key. Any other id is inserted as
        // given, and OR ABORT fails the insert if that id already exists.
        stmt.bindLong(1, value.getId());
        // Binding NULL here would break the column's NOT NULL constraint and abort the insert.
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // The Float value widens to double for the REAL column.
        stmt.bindDouble(4, value.getValue());
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        stmt.bindLong(6, value.getSize());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        // Booleans are stored as 1 or 0 in INTEGER columns, and readers treat any nonzero value as
        // true.
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1 = value.isApplied() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getExtra() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtra());
        }
        stmt.bindLong(11, value.getErrorType());
      }
    };
    this.__updateAdapterOfSettingsApplyPOJOAsSettingsItem = new EntityDeletionOrUpdateAdapter<SettingsApplyPOJO>(__db) {
      @Override
      public String createQuery() {
        // Only isApplied and errorType change; the id is written back unchanged.
        return "UPDATE OR ABORT `settings_table` SET `id` = ?,`isApplied` = ?,`errorType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SettingsApplyPOJO value) {
        // id is bound twice: once as the SET value and again at index 4 as the WHERE key.
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getErrorType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfSettingsSelectionPOJOAsSettingsItem = new EntityDeletionOrUpdateAdapter<SettingsSelectionPOJO>(__db) {
      @Override
      public String createQuery() {
        // The partial entity also writes category, size and name back as the caller holds them.
        return "UPDATE OR ABORT `settings_table` SET `id` = ?,`category` = ?,`isSelected` = ?,`size` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SettingsSelectionPOJO value) {
        // Index 1 is the SET id and index 6 the WHERE id, both taken from the same getId.
        stmt.bindLong(1, value.getId());
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getSize());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getId());
      }
    };
  }

  /**
   * Returns the rowid SQLite assigned; for example, an item with id 0 inserted after ids 1 to 6
   * were ever used comes back as 7.
   */
  @Override
  public Object insertItem(final SettingsItem item, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is never reached, and
        // endTransaction in the finally block rolls the insert back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSettingsItem.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateApplyState(final SettingsApplyPOJO appliedState,
      final Continuation<? super Unit> continuation) {
    // Passing true makes CoroutinesRoom run this write on Room's transaction executor rather than
    // the query executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A row whose id does not exist is left untouched and no error is raised.
          __updateAdapterOfSettingsApplyPOJOAsSettingsItem.handle(appliedState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateItemSelection(final List<SettingsSelectionPOJO> itemList,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple updates the list in order inside one transaction, so any failing row
          // rolls back the whole batch. An empty list changes nothing.
          __updateAdapterOfSettingsSelectionPOJOAsSettingsItem.handleMultiple(itemList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns every column of the matching rows but maps only the five that SettingsSelectionPOJO
   * holds.
   */
  @Override
  public Object queryItemBySelectState(final boolean isSelected,
      final Continuation<? super List<SettingsSelectionPOJO>> continuation) {
    // SELECT * gives no fixed column order, so the POJO's columns are looked up by name.
    final String _sql = "SELECT * FROM settings_table WHERE isSelected=?";
    // acquire takes a pooled query with one argument slot, and release in the finally block
    // returns it to the pool after the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // true binds 1 and false binds 0, matching how isSelected is stored.
    final int _tmp = isSelected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsSelectionPOJO>>() {
      @Override
      public List<SettingsSelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if a column is absent, instead of returning -1 and
          // failing later on the read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Sized to the row count; no match gives an empty list, never null.
          final List<SettingsSelectionPOJO> _result = new ArrayList<SettingsSelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readSelection(_cursor, _cursorIndexOfId, _cursorIndexOfCategory, _cursorIndexOfIsSelected, _cursorIndexOfSize, _cursorIndexOfName));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryItemByCategory(final String category,
      final Continuation<? super List<SettingsItem>> continuation) {
    final String _sql = "SELECT * FROM settings_table WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category binds NULL, and category = NULL is never true in SQL, so the result is then
    // empty.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsItem>>() {
      @Override
      public List<SettingsItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readItems(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Both flags are bound as 1 or 0; for example, (true, false) returns the selected rows whose
   * isApplied is 0.
   */
  @Override
  public Object queryNotAppliedSettings(final boolean selected, final boolean applied,
      final Continuation<? super List<SettingsNotAppliedPOJO>> continuation) {
    // Columns are read by position 0, 1 and 2 in select-list order, so reordering the SELECT
    // changes which value lands in which field.
    final String _sql = "SELECT id, category, errorType FROM settings_table WHERE isSelected = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsNotAppliedPOJO>>() {
      @Override
      public List<SettingsNotAppliedPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SettingsNotAppliedPOJO> _result = new ArrayList<SettingsNotAppliedPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SettingsNotAppliedPOJO _item;
            final int _tmpId;
            // The INTEGER id is narrowed to Int, the type the POJO constructor takes.
            _tmpId = _cursor.getInt(0);
            final String _tmpCategory;
            if (_cursor.isNull(1)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(1);
            }
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new SettingsNotAppliedPOJO(_tmpId,_tmpCategory,_tmpErrorType);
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

  @Override
  public Object querySelectItem(final Continuation<? super List<SettingsSelectionPOJO>> continuation) {
    // No WHERE clause, so every row is returned, with columns 0 to 4 in the order readSelection
    // expects for id, category, isSelected, size and name.
    final String _sql = "SELECT id, category, isSelected, size, name FROM settings_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsSelectionPOJO>>() {
      @Override
      public List<SettingsSelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SettingsSelectionPOJO> _result = new ArrayList<SettingsSelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readSelection(_cursor, 0, 1, 2, 3, 4));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAllDetails(final Continuation<? super List<SettingsItem>> continuation) {
    // SELECT * fixes no column order, so readItems looks the columns up by name.
    final String _sql = "SELECT * from settings_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsItem>>() {
      @Override
      public List<SettingsItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readItems(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<SettingsSelectionPOJO>> observeSettingsItem() {
    final String _sql = "SELECT id, category, isSelected, size, name from settings_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow runs the Callable on first collection and again each time the tracker marks
    // settings_table changed; the array lists the tables to watch.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"settings_table"}, new Callable<List<SettingsSelectionPOJO>>() {
      @Override
      public List<SettingsSelectionPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SettingsSelectionPOJO> _result = new ArrayList<SettingsSelectionPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readSelection(_cursor, 0, 1, 2, 3, 4));
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is kept for the next run.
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

  @Override
  public Flow<List<SettingsCategoryPOJO>> observeNotApplied(final boolean selected,
      final boolean applied) {
    // Same filter as queryNotAppliedSettings but without errorType, and emitted again after every
    // change to the table.
    final String _sql = "SELECT DISTINCT id, category from settings_table WHERE isSelected = ? AND isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    // Rows are read by position: 0 for id and 1 for category.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"settings_table"}, new Callable<List<SettingsCategoryPOJO>>() {
      @Override
      public List<SettingsCategoryPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SettingsCategoryPOJO> _result = new ArrayList<SettingsCategoryPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SettingsCategoryPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpCategory;
            if (_cursor.isNull(1)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(1);
            }
            _item = new SettingsCategoryPOJO(_tmpId,_tmpCategory);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in observeSettingsItem, the bound statement is released only when this Callable is
        // finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Object queryLauncherState(final boolean selected, final String thisCategory,
      final Continuation<? super List<SettingsApplyPOJO>> continuation) {
    // Both conditions must hold, and a null thisCategory binds NULL and so matches no row.
    final String _sql = "SELECT id, isApplied, errorType FROM settings_table WHERE isSelected=? AND category=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (thisCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thisCategory);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SettingsApplyPOJO>>() {
      @Override
      public List<SettingsApplyPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SettingsApplyPOJO> _result = new ArrayList<SettingsApplyPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SettingsApplyPOJO _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final boolean _tmpIsApplied;
            final int _tmp_1;
            // isApplied comes back as an int, and any nonzero value reads as true.
            _tmp_1 = _cursor.getInt(1);
            _tmpIsApplied = _tmp_1 != 0;
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(2);
            _item = new SettingsApplyPOJO(_tmpId,_tmpIsApplied,_tmpErrorType);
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
   * One SettingsSelectionPOJO from the current row, at the given column indices.
   */
  private static SettingsSelectionPOJO readSelection(final Cursor _cursor, final int _indexOfId,
      final int _indexOfCategory, final int _indexOfIsSelected, final int _indexOfSize,
      final int _indexOfName) {
    // Reads the row that the caller's moveToNext left the cursor on and never moves it. The index
    // arguments let it serve both SELECT * with name lookups and a fixed list of columns 0 to 4.
    final int _tmpId;
    _tmpId = _cursor.getInt(_indexOfId);
    final String _tmpCategory;
    if (_cursor.isNull(_indexOfCategory)) {
      _tmpCategory = null;
    } else {
      _tmpCategory = _cursor.getString(_indexOfCategory);
    }
    final boolean _tmpIsSelected;
    final int _tmp;
    _tmp = _cursor.getInt(_indexOfIsSelected);
    _tmpIsSelected = _tmp != 0;
    final long _tmpSize;
    // getLong keeps sizes beyond the Int range intact.
    _tmpSize = _cursor.getLong(_indexOfSize);
    final String _tmpName;
    if (_cursor.isNull(_indexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _cursor.getString(_indexOfName);
    }
    return new SettingsSelectionPOJO(_tmpId,_tmpCategory,_tmpIsSelected,_tmpSize,_tmpName);
  }

  /**
   * Every row of a SELECT * cursor as a SettingsItem; columns are looked up by name.
   */
  private static List<SettingsItem> readItems(final Cursor _cursor) {
    // The indices are resolved once before the loop rather than per row.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
    final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
    final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
    final int _cursorIndexOfErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "errorType");
    final List<SettingsItem> _result = new ArrayList<SettingsItem>(_cursor.getCount());
    // Reads from the cursor's current position to its end; callers hand in a fresh cursor, so
    // every row is read.
    while (_cursor.moveToNext()) {
      final SettingsItem _item;
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpCategory;
      if (_cursor.isNull(_cursorIndexOfCategory)) {
        _tmpCategory = null;
      } else {
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
      }
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final float _tmpValue;
      // getFloat narrows the stored REAL back to Float, so a value written as 0.1f comes back as
      // 0.1f.
      _tmpValue = _cursor.getFloat(_cursorIndexOfValue);
      final String _tmpPath;
      if (_cursor.isNull(_cursorIndexOfPath)) {
        _tmpPath = null;
      } else {
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
      }
      final long _tmpSize;
      _tmpSize = _cursor.getLong(_cursorIndexOfSize);
      final String _tmpTitle;
      if (_cursor.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
      }
      final boolean _tmpIsSelected;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
      _tmpIsSelected = _tmp != 0;
      final boolean _tmpIsApplied;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsApplied);
      _tmpIsApplied = _tmp_1 != 0;
      final String _tmpExtra;
      if (_cursor.isNull(_cursorIndexOfExtra)) {
        _tmpExtra = null;
      } else {
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
      }
      final int _tmpErrorType;
      _tmpErrorType = _cursor.getInt(_cursorIndexOfErrorType);
      // The constructor order follows SettingsItem's field order.
      _item = new SettingsItem(_tmpId,_tmpCategory,_tmpName,_tmpValue,_tmpPath,_tmpSize,_tmpTitle,_tmpIsSelected,_tmpIsApplied,_tmpExtra,_tmpErrorType);
      _result.add(_item);
    }
    return _result;
  }

  /**
   * This DAO uses no TypeConverter, so SettingsDB_Impl.getRequiredTypeConverters maps it to this
   * empty list.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
