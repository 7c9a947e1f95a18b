/*
 * Implements the Room database MotoCalendarDB over moto_birthday_table and moto_reminder_table,
 * and hands out one lazily built DAO per table. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops and validates the schema, and passes it to the configured SQLite open-helper
 * factory. createInvalidationTracker names the same two tables, so Flows from the DAOs run again
 * when either table changes. clearAllTables empties both tables in one transaction and then
 * compacts the file. Both DAOs receive this object as their RoomDatabase, so their reads, writes
 * and transactions all go through its open helper.
 */
package com.motorola.cn.migrate.brcore.calendar;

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
public final class MotoCalendarDB_Impl extends MotoCalendarDB {
  // Set once under the lock in birthdayDao and read without it; volatile makes the finished DAO
  // visible to threads that take the unlocked path.
  private volatile MotoBirthdayDao _motoBirthdayDao;

  // Same pattern as _motoBirthdayDao, used by reminderDao.
  private volatile MotoReminderDao _motoReminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 31; an older file is dropped and created again (destructive fallback).
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(31) {
      // Runs when the file is created and again after dropAllTables. Every CREATE uses IF NOT
      // EXISTS, and the last insert stores the same identity hash string that is passed to
      // RoomOpenHelper below.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names are the Kotlin field names; the restore reads both tables by position, so
        // the column order is the field order of MotoBirthdayItem and MotoReminderItem.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `moto_birthday_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `reminders` TEXT, `isLunar` TEXT, `ignoreYear` TEXT, `hasAlarm` TEXT, `note` TEXT, `sex` TEXT, `year` TEXT, `month` TEXT, `day` TEXT, `isImported` TEXT, `isDelete` TEXT, `isLeapMonth` TEXT, `alertTime` TEXT, `alertType` TEXT, `phoneNum` TEXT, `isSysAvatar` TEXT, `nextAlertTime` TEXT, `data1` TEXT, `data2` TEXT, `data3` TEXT, `data4` TEXT, `data5` TEXT, `isApplied` INTEGER NOT NULL DEFAULT 0)");
        // Unlike the birthday table, isApplied here has no DEFAULT, and onValidateSchema expects
        // none; many columns here are INTEGER where the birthday table uses TEXT throughout.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `moto_reminder_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `startDate` INTEGER, `dayOfMonth` INTEGER, `hasAlarm` INTEGER, `desc` TEXT, `otherDesc` TEXT, `cardReminders` INTEGER, `alarmTime` INTEGER, `alarmType` INTEGER, `type` INTEGER, `skipCount` INTEGER, `flightId` TEXT, `fromLocation` TEXT, `toLocation` TEXT, `state` INTEGER, `nextAlarmTime` INTEGER, `org` INTEGER, `alertType` INTEGER, `tag` TEXT, `data1` TEXT, `data2` TEXT, `data3` TEXT, `data4` TEXT, `data5` TEXT, `isApplied` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id means REPLACE overwrites the one row instead of adding a second when this
        // runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '698b6ff87799209f67103770aefb7542')");
      }

      // Drops only the two entity tables and leaves room_master_table in place, then reports
      // onDestructiveMigration to each registered callback in list order.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `moto_birthday_table`");
        _db.execSQL("DROP TABLE IF EXISTS `moto_reminder_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Does nothing itself beyond forwarding the create event to each registered callback in list
      // order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the database in mDatabase and starts the invalidation tracker before any callback
      // runs, so a callback's onOpen already sees a tracked database.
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

      // Removes Room's FTS sync triggers before a migration runs; no table in this schema is an
      // FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file. The birthday table is checked first, and the first mismatch returns
      // false with an Expected/Found message.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 25 matches the 25 columns: id plus 24 others.
        final HashMap<String, TableInfo.Column> _columnsMotoBirthdayTable = new HashMap<String, TableInfo.Column>(25);
        // The arguments are name, declared type, NOT NULL, position in the primary key (1 for id,
        // 0 for every other column) and default value.
        _columnsMotoBirthdayTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("reminders", new TableInfo.Column("reminders", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("isLunar", new TableInfo.Column("isLunar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("ignoreYear", new TableInfo.Column("ignoreYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("hasAlarm", new TableInfo.Column("hasAlarm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("month", new TableInfo.Column("month", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("day", new TableInfo.Column("day", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("isImported", new TableInfo.Column("isImported", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("isDelete", new TableInfo.Column("isDelete", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("isLeapMonth", new TableInfo.Column("isLeapMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("alertTime", new TableInfo.Column("alertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("alertType", new TableInfo.Column("alertType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("phoneNum", new TableInfo.Column("phoneNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("isSysAvatar", new TableInfo.Column("isSysAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("nextAlertTime", new TableInfo.Column("nextAlertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("data1", new TableInfo.Column("data1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("data2", new TableInfo.Column("data2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("data3", new TableInfo.Column("data3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("data4", new TableInfo.Column("data4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoBirthdayTable.put("data5", new TableInfo.Column("data5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Must agree with DEFAULT 0 in the CREATE statement above; a file whose isApplied column
        // has another default fails this check.
        _columnsMotoBirthdayTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMotoBirthdayTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMotoBirthdayTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMotoBirthdayTable = new TableInfo("moto_birthday_table", _columnsMotoBirthdayTable, _foreignKeysMotoBirthdayTable, _indicesMotoBirthdayTable);
        final TableInfo _existingMotoBirthdayTable = TableInfo.read(_db, "moto_birthday_table");
        if (! _infoMotoBirthdayTable.equals(_existingMotoBirthdayTable)) {
          return new RoomOpenHelper.ValidationResult(false, "moto_birthday_table(com.motorola.cn.migrate.brcore.calendar.MotoBirthdayItem).\n"
                  + " Expected:\n" + _infoMotoBirthdayTable + "\n"
                  + " Found:\n" + _existingMotoBirthdayTable);
        }
        // Capacity 26: the reminder table has one column more than the birthday table.
        final HashMap<String, TableInfo.Column> _columnsMotoReminderTable = new HashMap<String, TableInfo.Column>(26);
        _columnsMotoReminderTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("startDate", new TableInfo.Column("startDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("dayOfMonth", new TableInfo.Column("dayOfMonth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("hasAlarm", new TableInfo.Column("hasAlarm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("otherDesc", new TableInfo.Column("otherDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("cardReminders", new TableInfo.Column("cardReminders", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("alarmTime", new TableInfo.Column("alarmTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("alarmType", new TableInfo.Column("alarmType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("skipCount", new TableInfo.Column("skipCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("flightId", new TableInfo.Column("flightId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("fromLocation", new TableInfo.Column("fromLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("toLocation", new TableInfo.Column("toLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("nextAlarmTime", new TableInfo.Column("nextAlarmTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("org", new TableInfo.Column("org", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("alertType", new TableInfo.Column("alertType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("data1", new TableInfo.Column("data1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("data2", new TableInfo.Column("data2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("data3", new TableInfo.Column("data3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("data4", new TableInfo.Column("data4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotoReminderTable.put("data5", new TableInfo.Column("data5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No default, matching the CREATE statement, so every insert must supply isApplied; the
        // insertion adapter in MotoReminderDao_Impl always binds it.
        _columnsMotoReminderTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMotoReminderTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMotoReminderTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMotoReminderTable = new TableInfo("moto_reminder_table", _columnsMotoReminderTable, _foreignKeysMotoReminderTable, _indicesMotoReminderTable);
        final TableInfo _existingMotoReminderTable = TableInfo.read(_db, "moto_reminder_table");
        if (! _infoMotoReminderTable.equals(_existingMotoReminderTable)) {
          return new RoomOpenHelper.ValidationResult(false, "moto_reminder_table(com.motorola.cn.migrate.brcore.calendar.MotoReminderItem).\n"
                  + " Expected:\n" + _infoMotoReminderTable + "\n"
                  + " Found:\n" + _existingMotoReminderTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "698b6ff87799209f67103770aefb7542", "6cae5dcfee0d4f435e426e7d72dc87fe");
    // Opens the file named in the Room configuration; a null name there gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation is whichever one the
    // builder set.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Watches both tables. There are no FTS shadow tables or views, so both maps are empty. A write
  // to either table notifies its observers, such as the Flow returned by queryApplied.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "moto_birthday_table","moto_reminder_table");
  }

  // Deletes every row of both tables in one transaction, so a failure leaves both untouched. The
  // cleanup sits in finally, so it runs even when a DELETE throws. A full WAL checkpoint first
  // writes the log back into the main file, and VACUUM then shrinks it. VACUUM cannot run inside a
  // transaction, so the inTransaction check skips it when this call is nested in an outer one.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `moto_birthday_table`");
      _db.execSQL("DELETE FROM `moto_reminder_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports;
  // MotoReminderDao_Impl reports an empty list.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MotoBirthdayDao.class, MotoBirthdayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MotoReminderDao.class, MotoReminderDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // The set is empty because the database declares no auto-migration specs.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The list is empty because the database declares no auto-migrations.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // The unlocked read returns the DAO once it is built. The second check inside the lock stops two
  // threads that both saw null from building two instances. The lock is the database object
  // itself.
  @Override
  public MotoBirthdayDao birthdayDao() {
    if (_motoBirthdayDao != null) {
      return _motoBirthdayDao;
    } else {
      synchronized(this) {
        if(_motoBirthdayDao == null) {
          _motoBirthdayDao = new MotoBirthdayDao_Impl(this);
        }
        return _motoBirthdayDao;
      }
    }
  }

  // Locks the same monitor as birthdayDao, so the two getters never build their DAOs at the same
  // time.
  @Override
  public MotoReminderDao reminderDao() {
    if (_motoReminderDao != null) {
      return _motoReminderDao;
    } else {
      synchronized(this) {
        if(_motoReminderDao == null) {
          _motoReminderDao = new MotoReminderDao_Impl(this);
        }
        return _motoReminderDao;
      }
    }
  }
}
