/*
 * Opens, creates and validates the contact database file and its two tables. createOpenHelper
 * supplies a version-2 delegate that creates both tables on first run and drops both on a
 * destructive migration. The delegate also records the open handle, starts invalidation tracking,
 * and checks each table against the expected schema in turn, stopping at the first mismatch. The
 * invalidation tracker covers both tables so DAO flows re-query after writes. The two DAO getters
 * each lazily build one instance bound to this database, and clearAllTables empties both tables in
 * one transaction, then checkpoints and vacuums the file.
 */
package com.motorola.cn.devicemigration.brcommon.contacts;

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
 * Room database for contact_db_file, version 2: contact_entity_table (one row per contact data
 * entry) and blocked_numbers (added by ContactDB.MIGRATION_1_2).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDB_Impl extends ContactDB {
  // Declared volatile so the unlocked read in contactEntityDao sees a fully built DAO that another
  // thread published under the lock.
  private volatile ContactEntityDao _contactEntityDao;

  // Follows the same publication rule as _contactEntityDao, guarded by the same lock on this
  // object.
  private volatile BlockedNumberDao _blockedNumberDao;

  // The delegate, the identity hash and a second accepted hash become a RoomOpenHelper, used as
  // the open callback for the file named in configuration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // data15 is the only BLOB column (photos); every other data column is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_entity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactID` TEXT, `rawContactID` TEXT, `accountName` TEXT, `accountType` TEXT, `mimeType` TEXT, `isPrimary` TEXT, `data1` TEXT, `data2` TEXT, `data3` TEXT, `data4` TEXT, `data5` TEXT, `data6` TEXT, `data7` TEXT, `data8` TEXT, `data9` TEXT, `data10` TEXT, `data11` TEXT, `data12` TEXT, `data13` TEXT, `data14` TEXT, `data15` BLOB, `isApplied` INTEGER NOT NULL)");
        // Same layout as the table MIGRATION_1_2 creates, so an upgraded file validates too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blocked_numbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `original` TEXT NOT NULL, `e164` TEXT)");
        // room_master_table holds one row, at id 42, with the schema's identity hash; INSERT OR
        // REPLACE keeps it a single row when tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '617c7a8383bd8f306344b28e30869ca5')");
      }

      // Both tables are dropped before callbacks hear of the destructive migration, so a callback
      // never sees a half-dropped schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `contact_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `blocked_numbers`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once for a new file, after createAllTables, so callbacks see both tables.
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
        // The handle is stored and tracking started before callbacks run, so callbacks can query
        // through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops any full-text sync triggers before a migration such as MIGRATION_1_2 alters the
      // schema; no FTS table is declared here.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks contact_entity_table first and blocked_numbers second. A mismatch in the first
      // returns at once, so the second is never read.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns agree with the CREATE statements above in type, nullability and
        // primary-key position.
        final HashMap<String, TableInfo.Column> _columnsContactEntityTable = new HashMap<String, TableInfo.Column>(23);
        // The Column arguments are name, SQL type, not-null flag and primary-key position; here id
        // is INTEGER, not null, at key position 1.
        _columnsContactEntityTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("contactID", new TableInfo.Column("contactID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("rawContactID", new TableInfo.Column("rawContactID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("isPrimary", new TableInfo.Column("isPrimary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data1", new TableInfo.Column("data1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data2", new TableInfo.Column("data2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data3", new TableInfo.Column("data3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data4", new TableInfo.Column("data4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data5", new TableInfo.Column("data5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data6", new TableInfo.Column("data6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data7", new TableInfo.Column("data7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data8", new TableInfo.Column("data8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data9", new TableInfo.Column("data9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data10", new TableInfo.Column("data10", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data11", new TableInfo.Column("data11", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data12", new TableInfo.Column("data12", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data13", new TableInfo.Column("data13", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactEntityTable.put("data14", new TableInfo.Column("data14", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // data15 is expected as BLOB, so a file that stores it with another type fails the
        // comparison below.
        _columnsContactEntityTable.put("data15", new TableInfo.Column("data15", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isApplied is INTEGER NOT NULL, so every stored contact entry carries a value.
        _columnsContactEntityTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactEntityTable = new TableInfo("contact_entity_table", _columnsContactEntityTable, _foreignKeysContactEntityTable, _indicesContactEntityTable);
        // Reads the real table definition, including columns, foreign keys and indices, from the
        // open file.
        final TableInfo _existingContactEntityTable = TableInfo.read(_db, "contact_entity_table");
        // A difference such as a missing data column or a changed type returns false with Expected
        // and Found text, and opening fails with that message.
        if (! _infoContactEntityTable.equals(_existingContactEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_entity_table(com.motorola.cn.devicemigration.brcommon.contacts.ContactEntityItem).\n"
                  + " Expected:\n" + _infoContactEntityTable + "\n"
                  + " Found:\n" + _existingContactEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockedNumbers = new HashMap<String, TableInfo.Column>(3);
        _columnsBlockedNumbers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // original is the one required column of blocked_numbers; a file whose table allows NULL
        // there fails this check.
        _columnsBlockedNumbers.put("original", new TableInfo.Column("original", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedNumbers.put("e164", new TableInfo.Column("e164", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedNumbers = new TableInfo("blocked_numbers", _columnsBlockedNumbers, _foreignKeysBlockedNumbers, _indicesBlockedNumbers);
        final TableInfo _existingBlockedNumbers = TableInfo.read(_db, "blocked_numbers");
        if (! _infoBlockedNumbers.equals(_existingBlockedNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "blocked_numbers(com.motorola.cn.devicemigration.brcommon.contacts.BlockedNumberEntity).\n"
                  + " Expected:\n" + _infoBlockedNumbers + "\n"
                  + " Found:\n" + _existingBlockedNumbers);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "617c7a8383bd8f306344b28e30869ca5", "181b058b62ed22972adad0e751ab0fc6");
    // The callback is attached to a helper for configuration.name, so every open of that file runs
    // the create, migrate and validate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The shadow-table and view maps are empty because the schema has no FTS tables or views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // queryNotApplied's flow observes contact_entity_table through this tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact_entity_table","blocked_numbers");
  }

  // Clears the rows of both tables but keeps the tables themselves, unlike dropAllTables.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was configured to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      _db.execSQL("DELETE FROM `contact_entity_table`");
      _db.execSQL("DELETE FROM `blocked_numbers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing after the transaction writes WAL pages back into the main file before VACUUM
      // rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it runs only when no outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // One entry per DAO interface, each with its own empty converter list.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactEntityDao.class, ContactEntityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlockedNumberDao.class, BlockedNumberDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no auto-migration spec classes are used.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Version 1 files are upgraded by the manual MIGRATION_1_2 added in ContactDB.getDatabase.
    return Arrays.asList();
  }

  // Double-checked locking on this object: the second null check under the lock keeps two racing
  // threads from creating separate DAOs.
  @Override
  public ContactEntityDao contactEntityDao() {
    if (_contactEntityDao != null) {
      return _contactEntityDao;
    } else {
      synchronized(this) {
        if(_contactEntityDao == null) {
          _contactEntityDao = new ContactEntityDao_Impl(this);
        }
        return _contactEntityDao;
      }
    }
  }

  // Uses the same lazy creation as contactEntityDao; both getters lock on this object.
  @Override
  public BlockedNumberDao blockedNumberDao() {
    if (_blockedNumberDao != null) {
      return _blockedNumberDao;
    } else {
      synchronized(this) {
        if(_blockedNumberDao == null) {
          _blockedNumberDao = new BlockedNumberDao_Impl(this);
        }
        return _blockedNumberDao;
      }
    }
  }
}
