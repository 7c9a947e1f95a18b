/*
 * Room database implementation holding three tables: SMS rows in sms_data_table, plus
 * spam_keywords and spam_meta. createOpenHelper supplies a delegate that RoomOpenHelper calls to
 * create, drop, validate and open the schema, and createInvalidationTracker tells Room which
 * tables to watch for changes. clearAllTables empties all three tables in one transaction. itemDao
 * and spamDao lazily build one DAO per database instance, and each DAO runs its SQL through this
 * object.
 */
package com.motorola.cn.devicemigration.brcommon.sms;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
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

@SuppressLint({"RestrictedApi"})
public final class SmsDB_Impl extends SmsDB {
    // Written once by itemDao and then only read; volatile lets the unlocked fast path there see a
    // fully built instance.
    private volatile SmsDao smsDao;
    // Same lazy single-instance rule as smsDao, filled by spamDao.
    private volatile SpamDao spamDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        // The 2 passed to Delegate is the schema version. RoomOpenHelper calls createAllTables for
        // a new file, runs migrations or dropAllTables when the stored version differs, and checks
        // the result with onValidateSchema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
                // Only read, seen and isApplied are NOT NULL, matching the booleans the DAO binds
                // as 1 or 0; every other column accepts NULL. AUTOINCREMENT keeps ids from being
                // reused after deletes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sms_data_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `boxType` INTEGER, `address` TEXT, `body` TEXT, `date` INTEGER, `status` INTEGER, `read` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `dateSent` INTEGER, `subId` TEXT, `isApplied` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `spam_keywords` (`keyword` TEXT NOT NULL, PRIMARY KEY(`keyword`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `spam_meta` (`id` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps the identity string that RoomOpenHelper compares on open
                // with the first string passed to it; both literals must stay equal.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3b2fd816a38780ba6bf2c843b217cf9')");
            }

            // Only the three entity tables are dropped, so room_master_table survives for
            // createAllTables to overwrite afterwards.
            public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `sms_data_table`");
                _db.execSQL("DROP TABLE IF EXISTS `spam_keywords`");
                _db.execSQL("DROP TABLE IF EXISTS `spam_meta`");
                // mCallbacks is null when no callbacks were registered, so every callback loop
                // checks it first.
                if (SmsDB_Impl.this.mCallbacks != null) {
                    int size = SmsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SmsDB_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a brand-new file, letting registered callbacks seed
            // data.
            public void onCreate(@NonNull SupportSQLiteDatabase _db) {
                if (SmsDB_Impl.this.mCallbacks != null) {
                    int size = SmsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SmsDB_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            public void onOpen(@NonNull SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker set up before user callbacks
                // run, so a callback that queries through this object finds both ready.
                SmsDB_Impl.this.mDatabase = _db;
                SmsDB_Impl.this.internalInitInvalidationTracker(_db);
                if (SmsDB_Impl.this.mCallbacks != null) {
                    int size = SmsDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) SmsDB_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before a migration changes the tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
            }

            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
                // Each table's expected shape is built here and compared with TableInfo.read from
                // the file. The first mismatch returns a failure with both layouts, and later
                // tables are not checked. In each Column, the fourth argument is the primary-key
                // position (1 for id, 0 otherwise), and no column has a default.
                HashMap<String, TableInfo.Column> _columnsSmsDataTable = new HashMap<>(11);
                _columnsSmsDataTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSmsDataTable.put("boxType", new TableInfo.Column("boxType", "INTEGER", false, 0, null, 1));
                _columnsSmsDataTable.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                _columnsSmsDataTable.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
                _columnsSmsDataTable.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
                _columnsSmsDataTable.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
                _columnsSmsDataTable.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, 1));
                _columnsSmsDataTable.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, 1));
                _columnsSmsDataTable.put("dateSent", new TableInfo.Column("dateSent", "INTEGER", false, 0, null, 1));
                _columnsSmsDataTable.put("subId", new TableInfo.Column("subId", "TEXT", false, 0, null, 1));
                _columnsSmsDataTable.put("isApplied", new TableInfo.Column("isApplied", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSmsDataTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSmsDataTable = new HashSet<>(0);
                TableInfo _infoSmsDataTable = new TableInfo("sms_data_table", _columnsSmsDataTable, _foreignKeysSmsDataTable, _indicesSmsDataTable);
                TableInfo _existingSmsDataTable = TableInfo.read(_db, "sms_data_table");
                // For example, a file whose sms_data_table lacks isApplied fails here, and the
                // message lists expected and found columns.
                if (!_infoSmsDataTable.equals(_existingSmsDataTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "sms_data_table(com.motorola.cn.devicemigration.brcommon.sms.SmsItem).\n Expected:\n" + _infoSmsDataTable + "\n Found:\n" + _existingSmsDataTable);
                }
                HashMap<String, TableInfo.Column> _columnsSpamKeywords = new HashMap<>(1);
                _columnsSpamKeywords.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSpamKeywords = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSpamKeywords = new HashSet<>(0);
                TableInfo _infoSpamKeywords = new TableInfo("spam_keywords", _columnsSpamKeywords, _foreignKeysSpamKeywords, _indicesSpamKeywords);
                TableInfo _existingSpamKeywords = TableInfo.read(_db, "spam_keywords");
                if (!_infoSpamKeywords.equals(_existingSpamKeywords)) {
                    return new RoomOpenHelper.ValidationResult(false, "spam_keywords(com.motorola.cn.devicemigration.brcommon.sms.SpamKeywordEntity).\n Expected:\n" + _infoSpamKeywords + "\n Found:\n" + _existingSpamKeywords);
                }
                HashMap<String, TableInfo.Column> _columnsSpamMeta = new HashMap<>(2);
                _columnsSpamMeta.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSpamMeta.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSpamMeta = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSpamMeta = new HashSet<>(0);
                TableInfo _infoSpamMeta = new TableInfo("spam_meta", _columnsSpamMeta, _foreignKeysSpamMeta, _indicesSpamMeta);
                TableInfo _existingSpamMeta = TableInfo.read(_db, "spam_meta");
                if (!_infoSpamMeta.equals(_existingSpamMeta)) {
                    return new RoomOpenHelper.ValidationResult(false, "spam_meta(com.motorola.cn.devicemigration.brcommon.sms.SpamMetaEntity).\n Expected:\n" + _infoSpamMeta + "\n Found:\n" + _existingSpamMeta);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c3b2fd816a38780ba6bf2c843b217cf9", "73597e462efef1aaa21e18c03f404377");
        // The database file name comes from the configuration. The open helper built above is
        // installed as the SQLite callback, so it drives creation, migration and validation.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so the tracker watches only the three named
        // tables. The flow in SmsDao_Impl relies on sms_data_table being listed here.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sms_data_table", "spam_keywords", "spam_meta");
    }

    public void clearAllTables() {
        // Deletes and VACUUM block, so calling from the main thread is rejected.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or, on
            // failure, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `sms_data_table`");
            _db.execSQL("DELETE FROM `spam_keywords`");
            _db.execSQL("DELETE FROM `spam_meta`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if a delete threw, rolling back in that case; the
            // checkpoint and VACUUM below then still run.
            super.endTransaction();
            // A full checkpoint copies write-ahead-log pages into the main file before VACUUM
            // shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its generated code needs. SmsDao_Impl
        // reports an empty list.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(SmsDao.class, SmsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SpamDao.class, SpamDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed, so Room gets an empty set.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist; version changes go through manual migrations or dropAllTables.
        return Arrays.asList(new Migration[0]);
    }

    // Double-checked locking: a set field is returned without locking. Otherwise the lock on this
    // is taken and the field re-checked, so concurrent first callers still share one SmsDao_Impl.
    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDB
    public SmsDao itemDao() {
        SmsDao smsDao2;
        if (this.smsDao != null) {
            return this.smsDao;
        }
        synchronized (this) {
            if (this.smsDao == null) {
                this.smsDao = new SmsDao_Impl(this);
            }
            smsDao2 = this.smsDao;
        }
        return smsDao2;
    }

    // Same double-checked pattern as itemDao, creating at most one SpamDao_Impl.
    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDB
    public SpamDao spamDao() {
        SpamDao spamDao2;
        if (this.spamDao != null) {
            return this.spamDao;
        }
        synchronized (this) {
            if (this.spamDao == null) {
                this.spamDao = new SpamDao_Impl(this);
            }
            spamDao2 = this.spamDao;
        }
        return spamDao2;
    }
}
