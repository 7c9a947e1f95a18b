/*
 * Builds the ios_contact Room database and hands out its single DAO. createOpenHelper wires a
 * RoomOpenHelper delegate: on first open it creates the IosContact table, on destructive migration
 * it drops that table, on every open it compares the stored schema with the expected one, and it
 * passes lifecycle events on to registered callbacks. createInvalidationTracker registers
 * IosContact, so flows over that table re-run after writes, and clearAllTables empties the table.
 * Room calls these hooks itself while building and opening the database, so application code
 * reaches the data only through contactEntityDao.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact;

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
 * Room database for ios_contact, version 1: the IosContact table (one row per contact received
 * from the iPhone app, list fields held as JSON text).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IosContactDB_Impl extends IosContactDB {
  // Created on first use by contactEntityDao. It is volatile, so the unlocked first read in that
  // method sees a DAO that another thread has fully constructed.
  private volatile IosContactDao _iosContactDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Called only for a file that has no schema yet; IF NOT EXISTS keeps a repeated run from
      // failing when a table is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the IosContactItem fields in order; thumbnail is the only BLOB column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IosContact` (`personid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `familyName` TEXT NOT NULL, `middleName` TEXT NOT NULL, `givenName` TEXT NOT NULL, `namePrefix` TEXT NOT NULL, `nameSuffix` TEXT NOT NULL, `previousFamilyName` TEXT NOT NULL, `nickName` TEXT NOT NULL, `organizationName` TEXT NOT NULL, `departmentName` TEXT NOT NULL, `jobTitle` TEXT NOT NULL, `phoneticGivenName` TEXT NOT NULL, `phoneticMiddleName` TEXT NOT NULL, `phoneticFamilyName` TEXT NOT NULL, `phoneticOrganizationName` TEXT NOT NULL, `birthday` TEXT NOT NULL, `nonGregorianBirthday` TEXT NOT NULL, `dates` TEXT NOT NULL, `emails` TEXT NOT NULL, `phoneNumbers` TEXT NOT NULL, `postals` TEXT NOT NULL, `urls` TEXT NOT NULL, `relations` TEXT NOT NULL, `instantMessageAddresses` TEXT NOT NULL, `socialProfiles` TEXT NOT NULL, `thumbnail` BLOB NOT NULL, `is_applied` INTEGER NOT NULL DEFAULT 0)");
        // room_master_table holds the identity hash that RoomOpenHelper compares on later opens.
        // INSERT OR REPLACE keeps a single row under that id, so running this again overwrites the
        // row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56a5d23633c811bc20bcaf0a9e1949a7')");
      }

      // Used for a destructive migration: the table and every received contact in it are dropped,
      // and then each registered callback is told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `IosContact`");
        // mCallbacks may be null, so each loop is guarded; callbacks are notified in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and passes the new database to each
      // callback.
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
        // The handle is stored and the invalidation tracker is initialised before any callback
        // runs, so a callback already finds both in place.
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
        // Removes any Room FTS sync triggers before a migration starts; this schema defines no FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty, since no FTS tables exist whose triggers would need rebuilding after a
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns agree with the CREATE statement above in type, nullability,
        // default and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsIosContact = new HashMap<String, TableInfo.Column>(27);
        // The arguments are name, declared type, not-null, primary-key position and default. The
        // position is 1 for personid and 0 for every other column, meaning not part of the key.
        // is_applied is the only column that expects a default, "0", matching DEFAULT 0 in the
        // CREATE statement.
        _columnsIosContact.put("personid", new TableInfo.Column("personid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("familyName", new TableInfo.Column("familyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("middleName", new TableInfo.Column("middleName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("givenName", new TableInfo.Column("givenName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("namePrefix", new TableInfo.Column("namePrefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("nameSuffix", new TableInfo.Column("nameSuffix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("previousFamilyName", new TableInfo.Column("previousFamilyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("nickName", new TableInfo.Column("nickName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("organizationName", new TableInfo.Column("organizationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("departmentName", new TableInfo.Column("departmentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("jobTitle", new TableInfo.Column("jobTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("phoneticGivenName", new TableInfo.Column("phoneticGivenName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("phoneticMiddleName", new TableInfo.Column("phoneticMiddleName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("phoneticFamilyName", new TableInfo.Column("phoneticFamilyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("phoneticOrganizationName", new TableInfo.Column("phoneticOrganizationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("nonGregorianBirthday", new TableInfo.Column("nonGregorianBirthday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("dates", new TableInfo.Column("dates", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("emails", new TableInfo.Column("emails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("phoneNumbers", new TableInfo.Column("phoneNumbers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("postals", new TableInfo.Column("postals", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("urls", new TableInfo.Column("urls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("relations", new TableInfo.Column("relations", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("instantMessageAddresses", new TableInfo.Column("instantMessageAddresses", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("socialProfiles", new TableInfo.Column("socialProfiles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("thumbnail", new TableInfo.Column("thumbnail", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosContact.put("is_applied", new TableInfo.Column("is_applied", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the stored table must also have no foreign keys and no indices for the
        // comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysIosContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIosContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIosContact = new TableInfo("IosContact", _columnsIosContact, _foreignKeysIosContact, _indicesIosContact);
        // TableInfo.read describes the table as it actually exists in the file. A missing table
        // reads with no columns, so the comparison below fails.
        final TableInfo _existingIosContact = TableInfo.read(_db, "IosContact");
        // Any difference fails, for example a thumbnail column stored as TEXT instead of BLOB. The
        // result then carries both descriptions, and Room refuses to open the database.
        if (! _infoIosContact.equals(_existingIosContact)) {
          return new RoomOpenHelper.ValidationResult(false, "IosContact(com.motorola.cn.devicemigration.brcommon.ioscontact.IosContactItem).\n"
                  + " Expected:\n" + _infoIosContact + "\n"
                  + " Found:\n" + _existingIosContact);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "56a5d23633c811bc20bcaf0a9e1949a7", "317ba0feaacd4f86927854ccd6644058");
    // The file name comes from the Room builder's configuration, and this callback routes create,
    // open and upgrade events to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation. The helper is returned
    // unopened, and the file is opened on the first request for a database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views that depend on base
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // queryNotApplied's flow observes IosContact through this tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "IosContact");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below all
    // run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so that the removal of rows happens all at once or not at
      // all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `IosContact`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally, so the checkpoint runs even if the delete failed. It moves the
      // write-ahead log back into the main file before VACUUM rebuilds that file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If the caller already had an outer transaction
      // open, the nested endTransaction leaves it active and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO to the converter classes it needs, here an empty list, so no converter
    // instances are required when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IosContactDao.class, IosContactDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because at version 1 there are no automatic migrations and so no specs to supply.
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
  public IosContactDao contactEntityDao() {
    // Once the DAO exists, it is returned without locking. The second null check inside the lock
    // stops two racing threads from each building one, so every caller gets the same instance.
    if (_iosContactDao != null) {
      return _iosContactDao;
    } else {
      synchronized(this) {
        if(_iosContactDao == null) {
          _iosContactDao = new IosContactDao_Impl(this);
        }
        return _iosContactDao;
      }
    }
  }
}
