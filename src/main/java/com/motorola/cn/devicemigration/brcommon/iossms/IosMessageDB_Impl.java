/*
 * Builds the ios_message Room database and gives out its single DAO. Through the RoomOpenHelper
 * delegate in createOpenHelper it creates the IosMessageItem table for a new file, drops it on
 * destructive migration, checks on every open that the stored table matches the expected columns,
 * and forwards create, open and drop events to registered callbacks. The invalidation tracker
 * watches IosMessageItem so flows over that table refresh after writes. clearAllTables wipes every
 * staged message and compacts the file; Room calls the remaining methods itself.
 */
package com.motorola.cn.devicemigration.brcommon.iossms;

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
 * Room database for ios_message, version 1: the IosMessageItem table (one row per message read
 * from the iPhone's sms.db, staged before it is written to the SMS/MMS providers).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IosMessageDB_Impl extends IosMessageDB {
  // Set lazily by iosMessageDao; volatile so the first unlocked read sees a completely built DAO.
  private volatile IosMessageDao _iosMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file has no schema; IF NOT EXISTS makes a repeat harmless.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the IosMessageItem fields in order: the constructor fields, then the id and
        // the fields set after construction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IosMessageItem` (`messageId` INTEGER NOT NULL, `text` TEXT NOT NULL, `account` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `isFromMe` INTEGER NOT NULL, `hasAttachment` INTEGER NOT NULL, `date` INTEGER NOT NULL, `subject` TEXT NOT NULL, `isApplied` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attachmentFilename` TEXT, `attachmentMimeType` TEXT, `attachmentFilePath` TEXT, `attachmentFileLength` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `handleId` INTEGER NOT NULL, `threadId` INTEGER NOT NULL, `address` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that later opens compare against; the replace keeps exactly one
        // row for that id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c824c365b2a0e2b4fa1286ba450f5fd7')");
      }

      // On destructive migration every staged message is lost, and each callback then hears of it
      // through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `IosMessageItem`");
        // The callback list may be null, hence the guard before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called once for a newly created file, after the table exists.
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
        // The database handle and invalidation tracker are set before the callbacks run, so
        // callbacks find both ready.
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
        // Drops any Room FTS sync triggers ahead of a migration; this schema defines none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty, as there are no FTS tables whose triggers would need restoring.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns agree with the CREATE statement above in type, nullability and
        // primary-key position.
        final HashMap<String, TableInfo.Column> _columnsIosMessageItem = new HashMap<String, TableInfo.Column>(18);
        // Arguments are name, declared type, not-null, primary-key position and default. No column
        // expects a default, so isApplied must always be given a value on insert.
        _columnsIosMessageItem.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("isFromMe", new TableInfo.Column("isFromMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("hasAttachment", new TableInfo.Column("hasAttachment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("subject", new TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the only key column, at position 1, even though it sits tenth in the column list.
        _columnsIosMessageItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The four columns marked false here (the attachment name, type and path, and address) are
        // the only nullable ones; attachmentFileLength still has to be non-null.
        _columnsIosMessageItem.put("attachmentFilename", new TableInfo.Column("attachmentFilename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("attachmentMimeType", new TableInfo.Column("attachmentMimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("attachmentFilePath", new TableInfo.Column("attachmentFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("attachmentFileLength", new TableInfo.Column("attachmentFileLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("handleId", new TableInfo.Column("handleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("threadId", new TableInfo.Column("threadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosMessageItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets require the stored table to have no foreign keys and no indices either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysIosMessageItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIosMessageItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIosMessageItem = new TableInfo("IosMessageItem", _columnsIosMessageItem, _foreignKeysIosMessageItem, _indicesIosMessageItem);
        // Reads the real table from the file; a missing table yields no columns and fails the
        // check.
        final TableInfo _existingIosMessageItem = TableInfo.read(_db, "IosMessageItem");
        // Any difference, for example address declared NOT NULL in the file, returns a failed
        // result with both descriptions, and the database is not opened.
        if (! _infoIosMessageItem.equals(_existingIosMessageItem)) {
          return new RoomOpenHelper.ValidationResult(false, "IosMessageItem(com.motorola.cn.devicemigration.brcommon.iossms.IosMessageItem).\n"
                  + " Expected:\n" + _infoIosMessageItem + "\n"
                  + " Found:\n" + _existingIosMessageItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c824c365b2a0e2b4fa1286ba450f5fd7", "cf9de06afb0ca15ee86da4552bb6c6c3");
    // The file name comes from the Room builder, and events reach the delegate above through this
    // callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory chooses the SQLite implementation; nothing is opened until a database
    // is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // queryNotApplied's flow observes IosMessageItem through this tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "IosMessageItem");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the work below is synchronous disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete is transactional, so the table is either fully emptied or left unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `IosMessageItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if the delete failed; the full checkpoint folds the write-ahead log
      // into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is not allowed within a transaction, so it is skipped while an outer transaction
      // the caller opened is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists the converters the DAO requires; the empty list means none have to be supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IosMessageDao.class, IosMessageDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No automatic migration specs are needed at version 1.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No migration steps exist for this schema.
    return Arrays.asList();
  }

  @Override
  public IosMessageDao iosMessageDao() {
    // Returns the existing DAO without locking. Inside the lock the check is repeated, so
    // concurrent first calls still share one instance.
    if (_iosMessageDao != null) {
      return _iosMessageDao;
    } else {
      synchronized(this) {
        if(_iosMessageDao == null) {
          _iosMessageDao = new IosMessageDao_Impl(this);
        }
        return _iosMessageDao;
      }
    }
  }
}
