/*
 * Builds and opens the SQLite file behind the alarm DAO through Room. createOpenHelper gives Room
 * a delegate that creates, drops, validates and opens the schema, and createInvalidationTracker
 * tells Room which tables observers can watch. iosAlarmDao lazily hands out one DAO bound to this
 * database. On a new file createAllTables runs and then onCreate; on every open onValidateSchema
 * compares the live table with the expected one before onOpen wires up the invalidation tracker.
 * clearAllTables empties the table and compacts the file, and the remaining overrides report that
 * no type converters or automatic migrations exist.
 */
package com.motorola.cn.devicemigration.brcommon.iosalarm;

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
 * Room database for ios_alarm, version 1: the alarm table (one row per alarm read from the
 * iPhone's com.apple.mobiletimerd.plist, staged before it is written to the clock app).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IosAlarmDB_Impl extends IosAlarmDB {
  // Written once under the lock in iosAlarmDao, and volatile so that other threads see the
  // finished DAO without taking the lock.
  private volatile IosAlarmDao _iosAlarmDao;

  // Room calls this when the database is first needed. The returned helper opens the file named in
  // the builder configuration; a null name gives an in-memory database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file has no schema yet, and always before onCreate. IF NOT EXISTS keeps
      // a rerun from failing on tables that are already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the IosAlarmItem fields in order: the constructor fields, then the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm` (`enable` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `label` TEXT NOT NULL, `ringtone` TEXT, `repeatSchedule` INTEGER NOT NULL, `needSnooze` INTEGER NOT NULL, `snoozeMinute` INTEGER NOT NULL, `is_applied` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single row keyed 42 is replaced on every create, so the table never holds more than
        // one identity.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd2d6f7823f9409627353ce610bec94d')");
      }

      // Used when Room rebuilds the schema destructively instead of migrating it. Every staged
      // alarm is lost, and each builder callback is told only after the table is gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alarm`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called once, after createAllTables on a new file, so that builder callbacks can act on the
      // fresh schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before the invalidation tracker is initialised, because the tracker
      // installs its bookkeeping on this connection. The callbacks then see a ready database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. This schema declares no full-text tables, so there are no
      // sync triggers of its own for this step to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: with no full-text tables there are no sync triggers to recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // A false result makes Room refuse to open the file, and it reports the expected and found
      // table descriptions that are built below.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns agree with the CREATE statement above in type, nullability and
        // primary-key position.
        final HashMap<String, TableInfo.Column> _columnsAlarm = new HashMap<String, TableInfo.Column>(11);
        _columnsAlarm.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("vibrate", new TableInfo.Column("vibrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("ringtone", new TableInfo.Column("ringtone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("repeatSchedule", new TableInfo.Column("repeatSchedule", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("needSnooze", new TableInfo.Column("needSnooze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("snoozeMinute", new TableInfo.Column("snoozeMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("is_applied", new TableInfo.Column("is_applied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarm = new TableInfo("alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
        // TableInfo.read inspects the live table, so any drift in column type, nullability or key
        // order makes the equality check fail.
        final TableInfo _existingAlarm = TableInfo.read(_db, "alarm");
        if (! _infoAlarm.equals(_existingAlarm)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm(com.motorola.cn.devicemigration.brcommon.iosalarm.IosAlarmItem).\n"
                  + " Expected:\n" + _infoAlarm + "\n"
                  + " Found:\n" + _existingAlarm);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dd2d6f7823f9409627353ce610bec94d", "9932d748854b3481b17279b782347422");
    // The open callback is attached here so that every open of the file goes through the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // There are no shadow tables or views, so the alarm table is the only name registered for change
  // tracking.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // queryNotApplied's flow observes alarm through this tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alarm");
  }

  // Deletes every row, then forces a full WAL checkpoint so the change reaches the main file, and
  // VACUUM then shrinks that file. VACUUM is skipped while an outer transaction is still open,
  // because SQLite refuses to vacuum inside one.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alarm`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The DAO needs no type converters, so its list is empty. Room checks this map against the
  // converters supplied on the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IosAlarmDao.class, IosAlarmDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Version 1 has no automatic migrations and no spec classes for them, so both collections are
  // empty.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the fast path reads the volatile field without a lock, and the second
  // null check under the lock stops two first callers from each building a DAO.
  @Override
  public IosAlarmDao iosAlarmDao() {
    if (_iosAlarmDao != null) {
      return _iosAlarmDao;
    } else {
      synchronized(this) {
        if(_iosAlarmDao == null) {
          _iosAlarmDao = new IosAlarmDao_Impl(this);
        }
        return _iosAlarmDao;
      }
    }
  }
}
