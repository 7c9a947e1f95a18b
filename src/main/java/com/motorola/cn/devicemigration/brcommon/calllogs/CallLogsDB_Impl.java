/*
 * Gives Room the SQLite open helper for call_logs_db_file, a single-table schema at version 1. On
 * a new file it creates call_logs_table with a number index and stores the identity hash; on every
 * open it checks the table against the expected columns and index. onOpen keeps the database and
 * starts invalidation tracking for that one table, so observed DAO queries re-run after writes.
 * clearAllTables empties the table in a transaction and then compacts the file. itemDao creates
 * one CallLogsDao_Impl lazily and shares it across threads.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for call_logs_db_file, version 1: call_logs_table, one row per CallLogsItem with an
 * index on number.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogsDB_Impl extends CallLogsDB {
  // Volatile, so the unlocked first read in itemDao sees a DAO that another thread fully built
  // inside the synchronized block.
  private volatile CallLogsDao _callLogsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Builds the table, its index and the identity row; the IF NOT EXISTS and INSERT OR REPLACE
      // forms make a repeated run harmless.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the CallLogsItem field order, which the restore reads by index
        // (CallLogsRepository.COL_IDX_*).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_logs_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `date` INTEGER, `duration` INTEGER, `type` INTEGER, `countryIso` TEXT, `location` TEXT, `isRead` INTEGER NOT NULL, `numPresentation` INTEGER, `accountName` TEXT, `accountId` TEXT, `features` INTEGER, `dataUsage` INTEGER, `transcription` TEXT, `postDialDigits` TEXT, `via_number` TEXT, `transcription_state` TEXT, `isApplied` INTEGER NOT NULL)");
        // The index is not unique, so several calls from one number, such as 10086 twice in the
        // round-trip test, all fit.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_logs_table_number` ON `call_logs_table` (`number`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id with INSERT OR REPLACE keeps exactly one identity row, so the check on
        // open reads the latest hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f13eb4cce86fe9f1260415a588085a4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped here; registered callbacks then learn that the file's
        // contents were thrown away.
        _db.execSQL("DROP TABLE IF EXISTS `call_logs_table`");
        // mCallbacks is null when the builder was given no callbacks, so each loop over it is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before the callbacks run,
        // so queries made from an onOpen callback go through a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers before a migration; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null and primary-key position: id is key position
        // 1 and the rest 0, while id, isRead and isApplied are not-null, as in the CREATE
        // statement. For example, a file whose isApplied column allowed null would fail the check.
        final HashMap<String, TableInfo.Column> _columnsCallLogsTable = new HashMap<String, TableInfo.Column>(18);
        _columnsCallLogsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("countryIso", new TableInfo.Column("countryIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("numPresentation", new TableInfo.Column("numPresentation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("accountId", new TableInfo.Column("accountId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("features", new TableInfo.Column("features", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("dataUsage", new TableInfo.Column("dataUsage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("transcription", new TableInfo.Column("transcription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("postDialDigits", new TableInfo.Column("postDialDigits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("via_number", new TableInfo.Column("via_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("transcription_state", new TableInfo.Column("transcription_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallLogsTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected, so a table that had one would not match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallLogsTable = new HashSet<TableInfo.ForeignKey>(0);
        // The index on number is part of the schema, so a file without it fails validation.
        final HashSet<TableInfo.Index> _indicesCallLogsTable = new HashSet<TableInfo.Index>(1);
        _indicesCallLogsTable.add(new TableInfo.Index("index_call_logs_table_number", false, Arrays.asList("number"), Arrays.asList("ASC")));
        final TableInfo _infoCallLogsTable = new TableInfo("call_logs_table", _columnsCallLogsTable, _foreignKeysCallLogsTable, _indicesCallLogsTable);
        // Reads the table as it exists in the file; equals compares its columns, foreign keys and
        // indices with the expected set.
        final TableInfo _existingCallLogsTable = TableInfo.read(_db, "call_logs_table");
        if (! _infoCallLogsTable.equals(_existingCallLogsTable)) {
          // The result names the table and its entity and prints both shapes, so the failure shows
          // which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "call_logs_table(com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsItem).\n"
                  + " Expected:\n" + _infoCallLogsTable + "\n"
                  + " Found:\n" + _existingCallLogsTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f13eb4cce86fe9f1260415a588085a4", "cec17a9644beb8fda1cc427e5ccc9675");
    // The file name comes from the configuration, and the configuration's factory chooses the
    // helper implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker watches only call_logs_table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_logs_table");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so this method refuses the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs through the database's own transaction methods, so the invalidation
      // tracker sees the change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `call_logs_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full checkpoint writes the WAL pages into the main file.
      // VACUUM runs only when no outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO to the converter classes it needs, so Room can match them against the
    // converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CallLogsDao.class, CallLogsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations; CallLogsDB falls back to a destructive migration.
    return Arrays.asList();
  }

  @Override
  public CallLogsDao itemDao() {
    // Double-checked: the common path reads the volatile field without locking, and the locked
    // second check stops two threads from each creating a DAO.
    if (_callLogsDao != null) {
      return _callLogsDao;
    } else {
      synchronized(this) {
        if(_callLogsDao == null) {
          _callLogsDao = new CallLogsDao_Impl(this);
        }
        return _callLogsDao;
      }
    }
  }
}
