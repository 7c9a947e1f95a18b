/*
 * Supplies Room with the open helper, invalidation tracker, converters and DAO for the settings
 * database. RoomOpenHelper drives the anonymous delegate: it creates or drops settings_table and
 * checks the live table against the expected TableInfo. On each open it attaches the database to
 * this object and its tracker before the callbacks run. settingsDao hands out one SettingsDao_Impl
 * per database object, and clearAllTables empties the single table off the main thread.
 */
package com.motorola.cn.migrate.brcore.settings;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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
 * Room database for settings_table, schema version 13; the single DAO is created lazily and
 * shared for the life of this database object.
 */
public final class SettingsDB_Impl extends SettingsDB {
    /**
     * volatile lets the unlocked first read in settingsDao see a DAO fully built by another
     * thread.
     */
    private volatile SettingsDao _settingsDao;

    /**
     * Room calls this once while building the database. The 13 given to the Delegate is the schema
     * version, compared with the file's own version on open.
     */
    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The identity hash passed after the delegate must match the one written into
        // room_master_table by createAllTables, or Room treats the stored schema as changed.
        SupportSQLiteOpenHelper supportSQLiteOpenHelperCreate = databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(13) {
            // Called when the file must be rebuilt destructively; callbacks hear
            // onDestructiveMigration only after the table is gone.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // IF EXISTS keeps the drop from failing when the table was never created.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `settings_table`");
                // Callbacks are optional, so a null list is skipped; the same guard repeats in
                // onCreate and onOpen.
                if (SettingsDB_Impl.this.mCallbacks != null) {
                    int size = SettingsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SettingsDB_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Runs right after createAllTables on a new file, so callbacks see the empty table.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (SettingsDB_Impl.this.mCallbacks != null) {
                    int size = SettingsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SettingsDB_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The open database is stored first, so the tracker and the callbacks that follow
                // use this same connection.
                SettingsDB_Impl.this.mDatabase = supportSQLiteDatabase;
                // Sets up the change tracking that lets the Flow queries of SettingsDao_Impl
                // re-run after writes.
                SettingsDB_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (SettingsDB_Impl.this.mCallbacks != null) {
                    int size = SettingsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SettingsDB_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Columns follow SettingsItem: every Kotlin property is non-null, so every column
                // is NOT NULL; value is a Float, stored as REAL.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `settings_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `name` TEXT NOT NULL, `value` REAL NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `title` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isApplied` INTEGER NOT NULL, `extra` TEXT NOT NULL, `errorType` INTEGER NOT NULL)");
                // room_master_table keeps a single row under id 42; INSERT OR REPLACE overwrites
                // that row rather than adding a second one.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e99b60923cda301108c3151aba7f09f3')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Drops any FTS sync triggers in the file before migration steps run.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The expected columns must mirror createAllTables exactly: name, type, NOT NULL
                // flag and primary-key position (1 only for id).
                HashMap map = new HashMap(11);
                // The arguments are name, type, NOT NULL flag, primary-key position, default value
                // and origin. A null default means no DEFAULT clause is expected, and the final 1
                // marks the column as coming from the entity.
                map.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                map.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
                map.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                // TableInfo compares type affinity, so value must keep REAL affinity to pass.
                map.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
                map.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                map.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                map.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                map.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
                map.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, 1));
                map.put("extra", new TableInfo.Column("extra", "TEXT", true, 0, null, 1));
                map.put("errorType", new TableInfo.Column("errorType", "INTEGER", true, 0, null, 1));
                // No foreign keys and no indices are expected, so one added to the live table
                // makes the comparison fail.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("settings_table", map, hashSet, hashSet2);
                // Reads the columns, keys and indices that the open file actually holds.
                TableInfo tableInfoRead = TableInfo.read(supportSQLiteDatabase, "settings_table");
                // A false result stops the open, and the message names the entity and both table
                // descriptions.
                if (!tableInfo.equals(tableInfoRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "settings_table(com.motorola.cn.migrate.brcore.settings.SettingsItem).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoRead);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e99b60923cda301108c3151aba7f09f3", "8668383c9de444652d232a06116fa6bf")).build());
        return supportSQLiteOpenHelperCreate;
    }

    /**
     * The empty maps mean no shadow tables and no views, so only the named table is tracked.
     */
    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Only settings_table is observed; observeSettingsItem and observeNotApplied re-run on
        // its changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "settings_table");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread, since the delete below runs synchronously.
        super.assertNotMainThread();
        SupportSQLiteDatabase supportSQLiteDatabaseWritableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Using Room's transaction lets observers of settings_table be notified when it ends.
            super.beginTransaction();
            supportSQLiteDatabaseWritableDatabase.execSQL("DELETE FROM `settings_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction so that, in WAL mode, the full checkpoint copies the
            // deletion from the log into the main file. The cursor is closed at once because only
            // the side effect matters.
            supportSQLiteDatabaseWritableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
            // open, for example when clearAllTables is called from within runInTransaction.
            if (!supportSQLiteDatabaseWritableDatabase.inTransaction()) {
                supportSQLiteDatabaseWritableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO to the converter classes it needs; SettingsDao_Impl reports none.
        HashMap map = new HashMap();
        map.put(SettingsDao.class, SettingsDao_Impl.getRequiredConverters());
        return map;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No migrations at all: an older file is dropped and recreated through the destructive
        // fallback that SettingsDB.getDatabase sets.
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.motorola.cn.migrate.brcore.settings.SettingsDB
    public SettingsDao settingsDao() {
        SettingsDao settingsDao;
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check under the lock keeps two threads from each building one.
        if (this._settingsDao != null) {
            return this._settingsDao;
        }
        synchronized (this) {
            if (this._settingsDao == null) {
                this._settingsDao = new SettingsDao_Impl(this);
            }
            settingsDao = this._settingsDao;
        }
        return settingsDao;
    }
}
