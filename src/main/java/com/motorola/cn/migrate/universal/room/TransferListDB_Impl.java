/*
 * Implements the Room database for one table, transfer_list_table, whose rows hold a category,
 * file name, path, size, added date, several flag columns, a working state, an error type and two
 * counts. createOpenHelper gives Room an open helper whose delegate creates, drops, opens and
 * validates that table at schema version 2. onOpen stores the live database and starts
 * invalidation tracking before any registered callback runs. The invalidation tracker watches the
 * same table, and clearAllTables empties it. itemDao builds at most one DAO bound to this database
 * and shares it across threads.
 */
package com.motorola.cn.migrate.universal.room;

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

public final class TransferListDB_Impl extends TransferListDB {
    /**
     * Created on first use in itemDao. It is volatile so that the unlocked first read there sees
     * an instance fully built under the lock.
     */
    private volatile TransferItemDao _transferItemDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The delegate reports schema version 2. The first hash string passed after it must equal
        // the identity hash that createAllTables writes into room_master_table, because
        // RoomOpenHelper compares the two when it opens the file.
        SupportSQLiteOpenHelper supportSQLiteOpenHelperCreate = databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Runs on a destructive migration. After the table is dropped, each registered
                // callback is told through onDestructiveMigration.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `transfer_list_table`");
                // mCallbacks is null when no callback was added, so every callback loop in this
                // delegate guards against it.
                if (TransferListDB_Impl.this.mCallbacks != null) {
                    int size = TransferListDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TransferListDB_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (TransferListDB_Impl.this.mCallbacks != null) {
                    int size = TransferListDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TransferListDB_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Order matters here. mDatabase is set and invalidation tracking is started first,
                // so callbacks that query in onOpen see a fully initialised database.
                TransferListDB_Impl.this.mDatabase = supportSQLiteDatabase;
                TransferListDB_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (TransferListDB_Impl.this.mCallbacks != null) {
                    int size = TransferListDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) TransferListDB_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The column names, types and NOT NULL flags must match the TableInfo built in
                // onValidateSchema, or validation fails on the next open. The flag and count
                // columns are all stored as INTEGER.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `transfer_list_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `fileName` TEXT NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `addedDate` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isTransferred` INTEGER NOT NULL, `isApplied` INTEGER NOT NULL, `isCacheCleaned` INTEGER NOT NULL, `workingState` INTEGER NOT NULL, `errorType` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `transferredCount` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 together with INSERT OR REPLACE keeps exactly one identity row,
                // overwriting any older hash.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '93efb631e0c9b4de4a6a440a8a945b34')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes any FTS sync triggers before migrations run. This table declares no FTS,
                // so nothing else is rebuilt in onPostMigrate.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Builds the expected schema. Each Column takes a name, a type, a not-null flag, a
                // primary-key position, a default value and a creation source. Only id has
                // position 1; every other column has 0, so id is the sole primary key.
                HashMap map = new HashMap(14);
                map.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                map.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
                map.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                map.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                map.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                map.put("addedDate", new TableInfo.Column("addedDate", "INTEGER", true, 0, null, 1));
                map.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
                map.put("isTransferred", new TableInfo.Column("isTransferred", "INTEGER", true, 0, null, 1));
                map.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, 1));
                map.put("isCacheCleaned", new TableInfo.Column("isCacheCleaned", "INTEGER", true, 0, null, 1));
                map.put("workingState", new TableInfo.Column("workingState", "INTEGER", true, 0, null, 1));
                map.put("errorType", new TableInfo.Column("errorType", "INTEGER", true, 0, null, 1));
                map.put("totalCount", new TableInfo.Column("totalCount", "INTEGER", true, 0, null, 1));
                map.put("transferredCount", new TableInfo.Column("transferredCount", "INTEGER", true, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected. An index
                // added to the real table would therefore make validation fail.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("transfer_list_table", map, hashSet, hashSet2);
                TableInfo tableInfoRead = TableInfo.read(supportSQLiteDatabase, "transfer_list_table");
                if (!tableInfo.equals(tableInfoRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "transfer_list_table(com.motorola.cn.migrate.universal.room.TransferItem).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoRead);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "93efb631e0c9b4de4a6a440a8a945b34", "aa4bb6a6323a061dd602c19145dd86b4")).build());
        return supportSQLiteOpenHelperCreate;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. Observers are notified
        // only for writes to transfer_list_table.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "transfer_list_table");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws if called on the main thread, since the delete, checkpoint and VACUUM below
        // block.
        super.assertNotMainThread();
        SupportSQLiteDatabase supportSQLiteDatabaseWritableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction. The finally block then ends it, forces a full
            // WAL checkpoint so the freed pages reach the main file, and runs VACUUM only when no
            // outer transaction is still open, because SQLite rejects VACUUM inside a transaction.
            supportSQLiteDatabaseWritableDatabase.execSQL("DELETE FROM `transfer_list_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The cursor is closed at once; only the checkpoint side effect is wanted.
            supportSQLiteDatabaseWritableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!supportSQLiteDatabaseWritableDatabase.inTransaction()) {
                supportSQLiteDatabaseWritableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap();
        // Maps the DAO class to the converter classes it needs, which Room checks against the
        // converters supplied in the builder.
        map.put(TransferItemDao.class, TransferItemDao_Impl.getRequiredConverters());
        return map;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs and no auto-migrations, so version changes depend on
        // migrations given to the builder or on destructive fallback.
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.motorola.cn.migrate.universal.room.TransferListDB
    public TransferItemDao itemDao() {
        TransferItemDao transferItemDao;
        // Double-checked locking. The fast path returns without locking once the DAO exists.
        if (this._transferItemDao != null) {
            return this._transferItemDao;
        }
        synchronized (this) {
            // The check is repeated under the lock, so two threads racing past the first check
            // still create only one TransferItemDao_Impl.
            if (this._transferItemDao == null) {
                this._transferItemDao = new TransferItemDao_Impl(this);
            }
            transferItemDao = this._transferItemDao;
        }
        return transferItemDao;
    }
}
