/*
 * Implements the calendar Room database by creating and checking four tables for calendars,
 * events, attendees and reminders, clearing them, and handing out one lazily built DAO of each
 * kind. createOpenHelper wires a RoomOpenHelper delegate that creates the tables on first use,
 * drops them on destructive migration, and checks on open that each live table matches the
 * expected columns. The table names appear in the CREATE, DROP, validation, invalidation-tracker
 * and DELETE statements, so adding or renaming a column or table means editing every one of those
 * places together.
 */
package com.motorola.cn.devicemigration.brcommon.calendar;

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
public final class AndroidCalendarDB_Impl extends AndroidCalendarDB {
  // Each DAO field is volatile so the unlocked null check in its getter sees an instance that
  // another thread has fully built.
  private volatile CalendarDao _calendarDao;

  private volatile EventDao _eventDao;

  private volatile AttendeeDao _attendeeDao;

  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate version 1 is the schema version. The two hash strings are the identity hash and
    // the legacy hash that RoomOpenHelper compares with the value stored in room_master_table when
    // deciding whether the schema matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every primary key is an AUTOINCREMENT integer "id". The other columns are nullable,
        // except isApplied in the event table, which is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `android_calendar_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rowId` INTEGER, `accountName` TEXT, `accountType` TEXT, `name` TEXT, `displayName` TEXT, `color` INTEGER, `accessLevel` INTEGER, `ownerAccount` TEXT, `syncEvents` INTEGER, `timeZone` TEXT, `allowedReminders` TEXT, `allowedAvail` TEXT, `allowedAttendees` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_event_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rowId` INTEGER, `calendarId` INTEGER, `dtStart` TEXT, `dtEnd` TEXT, `evtTimeZone` TEXT, `duration` TEXT, `rRule` TEXT, `rDate` TEXT, `title` TEXT, `description` TEXT, `organizer` TEXT, `evtLocation` TEXT, `evtColor` TEXT, `evtEndTimezone` TEXT, `allDay` TEXT, `exRule` TEXT, `exDate` TEXT, `originalId` TEXT, `originalSyncId` TEXT, `originalInstanceTime` TEXT, `originalAllDay` TEXT, `accessLevel` TEXT, `availability` TEXT, `guestsCanModify` TEXT, `guestsCanInvite` TEXT, `guestsCanSeeGuests` TEXT, `custAppPackage` TEXT, `custAppUri` TEXT, `uid2445` TEXT, `isApplied` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_attendee_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER, `attName` TEXT, `attMail` TEXT, `attRltship` TEXT, `attType` TEXT, `attStatus` TEXT, `attIdentity` TEXT, `attNSpace` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_reminder_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER, `minutes` TEXT, `method` TEXT)");
        // room_master_table holds a single row with id 42, whose identity_hash must equal the hash
        // passed to RoomOpenHelper below. If the two differ, the stored database counts as a
        // different schema on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d1a15907276d60cd758ef261c70b7e2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays and is rewritten by
        // createAllTables when the tables are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `android_calendar_table`");
        _db.execSQL("DROP TABLE IF EXISTS `calendar_event_table`");
        _db.execSQL("DROP TABLE IF EXISTS `calendar_attendee_table`");
        _db.execSQL("DROP TABLE IF EXISTS `calendar_reminder_table`");
        // mCallbacks may be null when no callbacks were registered, so each dispatch loop is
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
        // mDatabase is set and the invalidation tracker is initialised before the user callbacks
        // run, so a callback that queries or observes tables finds the tracker ready.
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
        // Any FTS sync triggers are removed before migrations run, so they do not fire against
        // tables that are being changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table in turn, reads the live one with
      // TableInfo.read, and stops at the first table that differs. The result names the table and
      // its entity class and prints the expected and found definitions.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity matches the column count (14 here, then 31, 9 and 4). Column arguments
        // are name, SQL type, not-null flag, primary-key position (0 for none), default value and
        // origin. For example, "id" is INTEGER, not null and primary-key position 1.
        final HashMap<String, TableInfo.Column> _columnsAndroidCalendarTable = new HashMap<String, TableInfo.Column>(14);
        _columnsAndroidCalendarTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("rowId", new TableInfo.Column("rowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("color", new TableInfo.Column("color", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // accessLevel is INTEGER in this table but TEXT in the event table. Each type must match
        // its own CREATE statement or validation fails.
        _columnsAndroidCalendarTable.put("accessLevel", new TableInfo.Column("accessLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("ownerAccount", new TableInfo.Column("ownerAccount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("syncEvents", new TableInfo.Column("syncEvents", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("allowedReminders", new TableInfo.Column("allowedReminders", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("allowedAvail", new TableInfo.Column("allowedAvail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidCalendarTable.put("allowedAttendees", new TableInfo.Column("allowedAttendees", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean validation also fails if the live table has gained
        // any foreign key or index.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAndroidCalendarTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAndroidCalendarTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAndroidCalendarTable = new TableInfo("android_calendar_table", _columnsAndroidCalendarTable, _foreignKeysAndroidCalendarTable, _indicesAndroidCalendarTable);
        final TableInfo _existingAndroidCalendarTable = TableInfo.read(_db, "android_calendar_table");
        // TableInfo equality compares the name, columns, foreign keys and indices, so a missing
        // table, an extra column or a changed nullability all produce a failed result here.
        if (! _infoAndroidCalendarTable.equals(_existingAndroidCalendarTable)) {
          return new RoomOpenHelper.ValidationResult(false, "android_calendar_table(com.motorola.cn.devicemigration.brcommon.calendar.CalendarItem).\n"
                  + " Expected:\n" + _infoAndroidCalendarTable + "\n"
                  + " Found:\n" + _existingAndroidCalendarTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarEventTable = new HashMap<String, TableInfo.Column>(31);
        _columnsCalendarEventTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("rowId", new TableInfo.Column("rowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("dtStart", new TableInfo.Column("dtStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("dtEnd", new TableInfo.Column("dtEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("evtTimeZone", new TableInfo.Column("evtTimeZone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("rRule", new TableInfo.Column("rRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("rDate", new TableInfo.Column("rDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("organizer", new TableInfo.Column("organizer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("evtLocation", new TableInfo.Column("evtLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("evtColor", new TableInfo.Column("evtColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("evtEndTimezone", new TableInfo.Column("evtEndTimezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("allDay", new TableInfo.Column("allDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("exRule", new TableInfo.Column("exRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("exDate", new TableInfo.Column("exDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("originalId", new TableInfo.Column("originalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("originalSyncId", new TableInfo.Column("originalSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("originalInstanceTime", new TableInfo.Column("originalInstanceTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("originalAllDay", new TableInfo.Column("originalAllDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("accessLevel", new TableInfo.Column("accessLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("availability", new TableInfo.Column("availability", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("guestsCanModify", new TableInfo.Column("guestsCanModify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("guestsCanInvite", new TableInfo.Column("guestsCanInvite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("guestsCanSeeGuests", new TableInfo.Column("guestsCanSeeGuests", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("custAppPackage", new TableInfo.Column("custAppPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("custAppUri", new TableInfo.Column("custAppUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventTable.put("uid2445", new TableInfo.Column("uid2445", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isApplied is the only non-key column declared not null, matching "INTEGER NOT NULL" in
        // the CREATE statement.
        _columnsCalendarEventTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEventTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarEventTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarEventTable = new TableInfo("calendar_event_table", _columnsCalendarEventTable, _foreignKeysCalendarEventTable, _indicesCalendarEventTable);
        final TableInfo _existingCalendarEventTable = TableInfo.read(_db, "calendar_event_table");
        if (! _infoCalendarEventTable.equals(_existingCalendarEventTable)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_event_table(com.motorola.cn.devicemigration.brcommon.calendar.EventItem).\n"
                  + " Expected:\n" + _infoCalendarEventTable + "\n"
                  + " Found:\n" + _existingCalendarEventTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarAttendeeTable = new HashMap<String, TableInfo.Column>(9);
        _columnsCalendarAttendeeTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attName", new TableInfo.Column("attName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attMail", new TableInfo.Column("attMail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attRltship", new TableInfo.Column("attRltship", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attType", new TableInfo.Column("attType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attStatus", new TableInfo.Column("attStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attIdentity", new TableInfo.Column("attIdentity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAttendeeTable.put("attNSpace", new TableInfo.Column("attNSpace", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarAttendeeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarAttendeeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarAttendeeTable = new TableInfo("calendar_attendee_table", _columnsCalendarAttendeeTable, _foreignKeysCalendarAttendeeTable, _indicesCalendarAttendeeTable);
        final TableInfo _existingCalendarAttendeeTable = TableInfo.read(_db, "calendar_attendee_table");
        if (! _infoCalendarAttendeeTable.equals(_existingCalendarAttendeeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_attendee_table(com.motorola.cn.devicemigration.brcommon.calendar.AttendeeItem).\n"
                  + " Expected:\n" + _infoCalendarAttendeeTable + "\n"
                  + " Found:\n" + _existingCalendarAttendeeTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarReminderTable = new HashMap<String, TableInfo.Column>(4);
        _columnsCalendarReminderTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReminderTable.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReminderTable.put("minutes", new TableInfo.Column("minutes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReminderTable.put("method", new TableInfo.Column("method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarReminderTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarReminderTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarReminderTable = new TableInfo("calendar_reminder_table", _columnsCalendarReminderTable, _foreignKeysCalendarReminderTable, _indicesCalendarReminderTable);
        final TableInfo _existingCalendarReminderTable = TableInfo.read(_db, "calendar_reminder_table");
        if (! _infoCalendarReminderTable.equals(_existingCalendarReminderTable)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_reminder_table(com.motorola.cn.devicemigration.brcommon.calendar.ReminderItem).\n"
                  + " Expected:\n" + _infoCalendarReminderTable + "\n"
                  + " Found:\n" + _existingCalendarReminderTable);
        }
        // A success result with no message is reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d1a15907276d60cd758ef261c70b7e2", "4e0108e9988064157b12ed19ad783f66");
    // The database file name and this callback are passed to the configured helper factory, which
    // creates the actual SQLite open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches only the four data
    // tables listed by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "android_calendar_table","calendar_event_table","calendar_attendee_table","calendar_reminder_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries are allowed, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs share one transaction, so either every table is emptied or, if one
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `android_calendar_table`");
      _db.execSQL("DELETE FROM `calendar_event_table`");
      _db.execSQL("DELETE FROM `calendar_attendee_table`");
      _db.execSQL("DELETE FROM `calendar_reminder_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs even after a failure, in the finally block, and its cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation requires, so Room
    // can check that those converters were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CalendarDao.class, CalendarDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AttendeeDao.class, AttendeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReminderDao.class, ReminderDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist for this version-1 schema, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public CalendarDao calendarDao() {
    // The fast path returns an existing DAO without locking. Otherwise the instance is built under
    // the database lock and checked again, so concurrent first calls share one CalendarDao_Impl.
    // The same pattern is used by the three getters below.
    if (_calendarDao != null) {
      return _calendarDao;
    } else {
      synchronized(this) {
        if(_calendarDao == null) {
          _calendarDao = new CalendarDao_Impl(this);
        }
        return _calendarDao;
      }
    }
  }

  @Override
  public EventDao eventDao() {
    // Same double-checked creation as calendarDao, guarding _eventDao.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public AttendeeDao attendeeDao() {
    // Same double-checked creation, guarding _attendeeDao.
    if (_attendeeDao != null) {
      return _attendeeDao;
    } else {
      synchronized(this) {
        if(_attendeeDao == null) {
          _attendeeDao = new AttendeeDao_Impl(this);
        }
        return _attendeeDao;
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    // Same double-checked creation, guarding _reminderDao; all four getters lock on this database
    // instance.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }
}
