/*
 * Builds and opens the calendar staging database through Room in the same shape as the alarm
 * database, but with a view layered on the events table. createAllTables creates ios_live_events
 * and then applied_state, and dropAllTables removes both. onValidateSchema checks the table's
 * columns on every open and refuses the file on a mismatch. createInvalidationTracker maps the
 * view to its base table, so a write to the events reaches anyone observing the view, and
 * iosCalendarDao lazily hands out one DAO bound to this database. clearAllTables empties the
 * table, which also empties the view, and then compacts the file.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar;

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
 * Room database for ios_calendar, version 1: ios_live_events (EventPOJO, the only listed class
 * that is an entity; AlarmPOJO, DoWPojo and AttendeePOJO are JSON shapes) and applied_state,
 * which IosCalendarDao.queryNotApplied reads: a view of each event's isApplied flag, which
 * IosCalendarRepo sets.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IosCalendarDB_Impl extends IosCalendarDB {
  // Set once under the lock in iosCalendarDao, and volatile so that the unlocked read sees a fully
  // built DAO.
  private volatile IosCalendarDao _iosCalendarDao;

  // Room calls this once, when the database is first used. The delegate below handles create,
  // drop, validate and open for the returned helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash is written to room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only on a file with no schema, before onCreate. id is a plain INTEGER primary key
      // without AUTOINCREMENT, so every event keeps the id it was given on insert and no two
      // events can share one.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the EventPOJO fields in order, which is the CalendarUtils.IOS index
        // order IosCalendarRepo reads by.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ios_live_events` (`id` INTEGER NOT NULL, `title` TEXT, `location` TEXT, `notes` TEXT, `url` TEXT, `lastModifiedDate` TEXT, `creationDate` TEXT, `occurrenceDate` TEXT, `startDate` TEXT, `endDate` TEXT, `allDay` TEXT, `hasAlarms` TEXT, `hasRecurrenceRules` INTEGER NOT NULL, `hasAttendees` TEXT, `hasNotes` TEXT, `alarms` TEXT, `recurrenceRules` TEXT, `attendees` TEXT, `organizer` TEXT, `status` INTEGER NOT NULL, `isDetached` TEXT, `availability` INTEGER NOT NULL, `live_identifier` TEXT, `timeZone` TEXT, `isApplied` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // No entity declares applied_state; it shows the two columns queryNotApplied uses.
        _db.execSQL("CREATE VIEW IF NOT EXISTS `applied_state` AS SELECT `id` AS `fingerprint`, `isApplied` AS `applied` FROM `ios_live_events`");
        // One identity row under id 42 is replaced on every create, so the table never holds more
        // than one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b3ab0ad65299537715aa35cb0714068')");
      }

      // Called when Room falls back to rebuilding the schema. The view is dropped explicitly
      // because dropping its base table would leave it in place; after that, the builder callbacks
      // hear of the destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ios_live_events`");
        _db.execSQL("DROP VIEW IF EXISTS `applied_state`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables on a new file, so that builder callbacks can act on the
      // fresh schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set before the invalidation tracker initialises on this connection, so both
      // the tracker and the callbacks that follow see a ready database.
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

      // Runs before migration steps. No full-text table is declared here, so this step finds no
      // sync triggers of this schema to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty: no step before migration removed anything that needs recreating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Only the entity table is checked; the expected columns agree with its CREATE statement
        // in type, nullability and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsIosLiveEvents = new HashMap<String, TableInfo.Column>(25);
        // id is the only column with a primary-key position, 1, which matches PRIMARY KEY(`id`) in
        // the CREATE statement.
        _columnsIosLiveEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("lastModifiedDate", new TableInfo.Column("lastModifiedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("creationDate", new TableInfo.Column("creationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("occurrenceDate", new TableInfo.Column("occurrenceDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("allDay", new TableInfo.Column("allDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("hasAlarms", new TableInfo.Column("hasAlarms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // NOT NULL here, and on status, availability and isApplied, because those EventPOJO fields
        // are non-null Ints; every String? field becomes nullable TEXT.
        _columnsIosLiveEvents.put("hasRecurrenceRules", new TableInfo.Column("hasRecurrenceRules", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("hasAttendees", new TableInfo.Column("hasAttendees", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("hasNotes", new TableInfo.Column("hasNotes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("alarms", new TableInfo.Column("alarms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("recurrenceRules", new TableInfo.Column("recurrenceRules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("attendees", new TableInfo.Column("attendees", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("organizer", new TableInfo.Column("organizer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("isDetached", new TableInfo.Column("isDetached", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("availability", new TableInfo.Column("availability", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Stored under live_identifier, the ColumnInfo name of EventPOJO.eventIdentifier, so SQL
        // must use this name rather than the field's name.
        _columnsIosLiveEvents.put("live_identifier", new TableInfo.Column("live_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIosLiveEvents.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIosLiveEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIosLiveEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIosLiveEvents = new TableInfo("ios_live_events", _columnsIosLiveEvents, _foreignKeysIosLiveEvents, _indicesIosLiveEvents);
        final TableInfo _existingIosLiveEvents = TableInfo.read(_db, "ios_live_events");
        // On a mismatch Room refuses to open the file and reports both table descriptions from the
        // message below.
        if (! _infoIosLiveEvents.equals(_existingIosLiveEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "ios_live_events(com.motorola.cn.devicemigration.brcommon.ioscalendar.EventPOJO).\n"
                  + " Expected:\n" + _infoIosLiveEvents + "\n"
                  + " Found:\n" + _existingIosLiveEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0b3ab0ad65299537715aa35cb0714068", "64fb0aeb79d19bc6dbb48885d0d21c31");
    // Attaching the callback here routes every open of the file through the delegate above, and
    // configuration.name picks the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room resolves each view name to its base tables when an observer subscribes. Without the map
  // entry below, an observer that names applied_state would be rejected as an unknown table.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
    // queryNotApplied's flow observes applied_state, that is ios_live_events, through this tracker.
    _viewTables.put("applied_state", new HashSet<String>(java.util.Collections.singletonList("ios_live_events")));
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ios_live_events");
  }

  // Empties the events table, which also empties the applied_state view because the view holds no
  // rows of its own. The WAL checkpoint then moves the change into the main file, and VACUUM,
  // skipped inside an outer transaction, shrinks it.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ios_live_events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The DAO declares no type converters. Room checks this map against the converters given on the
  // builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IosCalendarDao.class, IosCalendarDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Version 1 has no automatic migrations and no spec classes for them.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the unlocked read serves later calls, and the recheck under the lock
  // keeps two first callers from building two DAOs.
  @Override
  public IosCalendarDao iosCalendarDao() {
    if (_iosCalendarDao != null) {
      return _iosCalendarDao;
    } else {
      synchronized(this) {
        if(_iosCalendarDao == null) {
          _iosCalendarDao = new IosCalendarDao_Impl(this);
        }
        return _iosCalendarDao;
      }
    }
  }
}
