/*
 * Builds and opens the SQLite database behind MigrationTransactionDB, which holds the single
 * TransactionItem table. createOpenHelper gives Room a delegate that creates, drops and validates
 * that table and passes lifecycle events on to registered callbacks. The invalidation tracker
 * watches the same table, so observers learn of writes. itemDao lazily builds one
 * TransactionItemDao_Impl bound to this database, and clearAllTables empties the table off the
 * main thread.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class MigrationTransactionDB_Impl extends MigrationTransactionDB {
  // Volatile, so the unsynchronized first read in itemDao sees a DAO that another thread has fully
  // built.
  private volatile TransactionItemDao _transactionItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; one row per migration in `TransactionItem` (the entity's class name, as
    // it sets no tableName).
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TransactionItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `oldDeviceModel` TEXT NOT NULL, `oldDeviceBrand` TEXT NOT NULL, `isComplete` INTEGER NOT NULL, `isTransferComplete` INTEGER NOT NULL, `totalDataSize` INTEGER NOT NULL, `transferredSize` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here is the same one passed to RoomOpenHelper below, and Room compares
        // them on open to detect a stored schema that no longer matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4c633249bcf4db1dd0e5016cd2368ec9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during a destructive migration, after which createAllTables rebuilds the table
        // empty, so every stored transaction is lost.
        _db.execSQL("DROP TABLE IF EXISTS `TransactionItem`");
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
        // Assigned before the invalidation tracker is initialized and before user callbacks run,
        // so both can already use the opened database.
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
        // Clears Room's FTS sync triggers before a migration; with no FTS tables here, it has
        // nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, affinity, NOT NULL flag and primary-key position, where 1
        // marks id as the only key column and 0 means a column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTransactionItem = new HashMap<String, TableInfo.Column>(8);
        _columnsTransactionItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("oldDeviceModel", new TableInfo.Column("oldDeviceModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("oldDeviceBrand", new TableInfo.Column("oldDeviceBrand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("isComplete", new TableInfo.Column("isComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("isTransferComplete", new TableInfo.Column("isTransferComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("totalDataSize", new TableInfo.Column("totalDataSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionItem.put("transferredSize", new TableInfo.Column("transferredSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionItem = new TableInfo("TransactionItem", _columnsTransactionItem, _foreignKeysTransactionItem, _indicesTransactionItem);
        final TableInfo _existingTransactionItem = TableInfo.read(_db, "TransactionItem");
        // Any difference in a column, foreign key or index from what TableInfo.read finds fails
        // validation, and the message prints both shapes so they can be compared.
        if (! _infoTransactionItem.equals(_existingTransactionItem)) {
          return new RoomOpenHelper.ValidationResult(false, "TransactionItem(com.motorola.cn.migrate.newdevice.datamanipulate.TransactionItem).\n"
                  + " Expected:\n" + _infoTransactionItem + "\n"
                  + " Found:\n" + _existingTransactionItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4c633249bcf4db1dd0e5016cd2368ec9", "f6c3b828aad33add2418d2202fb0503b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configuration's factory; this class supplies only the database
    // name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so the tracker watches only TransactionItem itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TransactionItem");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TransactionItem`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when the delete throws; without setTransactionSuccessful, the
      // delete rolls back.
      super.endTransaction();
      // A full WAL checkpoint writes the deleted pages back into the main file before VACUUM
      // shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped when this call is nested in an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // TransactionItemDao_Impl returns an empty list, so no type converters are required.
    _typeConvertersMap.put(TransactionItemDao.class, TransactionItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // This set is empty, and so are the auto migrations below, because schema version 1 has
    // nothing to migrate from.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public TransactionItemDao itemDao() {
    // Double-checked locking: after the first call, the DAO is returned without taking the lock,
    // and the check inside the lock keeps two threads from each building one.
    if (_transactionItemDao != null) {
      return _transactionItemDao;
    } else {
      synchronized(this) {
        if(_transactionItemDao == null) {
          _transactionItemDao = new TransactionItemDao_Impl(this);
        }
        return _transactionItemDao;
      }
    }
  }
}
