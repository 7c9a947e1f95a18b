/*
 * Keeps a spam-filter snapshot in two Room tables, a set of keywords and a single switch row, and
 * reads it back. Every method suspends. Writes run as Room transactions through CoroutinesRoom,
 * and reads pass a cancellation signal so that a cancelled coroutine can stop its query. The clear
 * methods and the inserts are the steps that replaceAllSpamSettings combines under one outer
 * transaction through the interface's default body. Both inserts use REPLACE, so writing a keyword
 * or a switch row that already exists overwrites it instead of failing.
 */
package com.motorola.cn.devicemigration.brcommon.sms;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the spam filter snapshot: spam_keywords (one row per keyword) and spam_meta (the
 * single switch row with id 0).
 */
public final class SpamDao_Impl implements SpamDao {
    /**
     * All adapters and shared statements are built on this database, and every transaction is
     * opened on it.
     */
    private final RoomDatabase db;
    /**
     * Inserts keyword rows, running one statement per list element.
     */
    private final EntityInsertionAdapter<SpamKeywordEntity> insertionAdapterOfSpamKeywordEntity;
    /**
     * Writes the switch row; because it uses REPLACE, it serves as an upsert.
     */
    private final EntityInsertionAdapter<SpamMetaEntity> insertionAdapterOfSpamMetaEntity;
    /**
     * Reused DELETE of every keyword, acquired and released around each clearKeywords.
     */
    private final SharedSQLiteStatement preparedStmtOfClearKeywords;
    /**
     * Reused DELETE of the switch table, acquired and released around each clearMeta.
     */
    private final SharedSQLiteStatement preparedStmtOfClearMeta;

    public SpamDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfSpamKeywordEntity = new EntityInsertionAdapter<SpamKeywordEntity>(__db) {
            public String createQuery() {
                // The keyword is the primary key, so inserting a stored keyword again replaces it.
                return "INSERT OR REPLACE INTO `spam_keywords` (`keyword`) VALUES (?)";
            }

            public void bind(SupportSQLiteStatement stmt, SpamKeywordEntity value) {
                // A null keyword is bound as SQL NULL rather than handed to bindString.
                if (value.getKeyword() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyword());
                }
            }
        };
        this.insertionAdapterOfSpamMetaEntity = new EntityInsertionAdapter<SpamMetaEntity>(__db) {
            public String createQuery() {
                // A row with the same id is replaced, so writing id 0 again overwrites the switch
                // instead of adding a row.
                return "INSERT OR REPLACE INTO `spam_meta` (`id`,`enabled`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SpamMetaEntity value) {
                stmt.bindLong(1, (long) value.getId());
                // Example: id 0 with the switch enabled binds 0 and 1.
                stmt.bindLong(2, value.getEnabled() ? 1 : 0);
            }
        };
        this.preparedStmtOfClearKeywords = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM spam_keywords";
            }
        };
        this.preparedStmtOfClearMeta = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM spam_meta";
            }
        };
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object insertKeywords(final List<SpamKeywordEntity> items, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SpamDao_Impl.this.db.beginTransaction();
                try {
                    SpamDao_Impl.this.insertionAdapterOfSpamKeywordEntity.insert(items);
                    SpamDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpamDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object upsertMeta(final SpamMetaEntity meta, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SpamDao_Impl.this.db.beginTransaction();
                try {
                    SpamDao_Impl.this.insertionAdapterOfSpamMetaEntity.insert(meta);
                    SpamDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpamDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * withTransaction suspends until the block finishes and commits only if the block returns
     * normally. An exception reaches the caller after the rollback.
     */
    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object replaceAllSpamSettings(final boolean enabled, final List<String> keywords, Continuation<? super Unit> continuation) {
        // The interface's own body runs inside one transaction; the DAO calls it makes join that
        // transaction, so a failure rolls back the clears as well.
        return RoomDatabaseKt.withTransaction(this.db, (__cont) -> SpamDao.DefaultImpls.replaceAllSpamSettings(SpamDao_Impl.this, enabled, keywords, __cont), continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object clearKeywords(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The statement is taken before the transaction begins, and the single finally
                // ends the transaction before releasing it.
                SupportSQLiteStatement _stmt = SpamDao_Impl.this.preparedStmtOfClearKeywords.acquire();
                SpamDao_Impl.this.db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    SpamDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpamDao_Impl.this.db.endTransaction();
                    SpamDao_Impl.this.preparedStmtOfClearKeywords.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object clearMeta(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = SpamDao_Impl.this.preparedStmtOfClearMeta.acquire();
                SpamDao_Impl.this.db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    SpamDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpamDao_Impl.this.db.endTransaction();
                    SpamDao_Impl.this.preparedStmtOfClearMeta.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object getAllKeywords(Continuation<? super List<SpamKeywordEntity>> continuation) {
        // Sorted by keyword, so the list comes back in ascending string order whatever the insert
        // order was.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_keywords ORDER BY keyword ASC", 0);
        // The false means reads open no transaction. The cancellation signal lets a cancelled
        // coroutine abort the running query.
        return CoroutinesRoom.execute(this.db, false, DBUtil.createCancellationSignal(), new Callable<List<SpamKeywordEntity>>() {
            @Override // java.util.concurrent.Callable
            public List<SpamKeywordEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(SpamDao_Impl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
                    List<SpamKeywordEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // A NULL keyword column is passed on as a null keyword.
                        _result.add(new SpamKeywordEntity(_cursor.isNull(_cursorIndexOfKeyword) ? null : _cursor.getString(_cursorIndexOfKeyword)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The query is released here because each call acquires its own and uses it
                    // once.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SpamDao
    public Object getMeta(Continuation<? super SpamMetaEntity> continuation) {
        // Reads only id 0, and LIMIT 1 caps the result at one row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_meta WHERE id=0 LIMIT 1", 0);
        return CoroutinesRoom.execute(this.db, false, DBUtil.createCancellationSignal(), new Callable<SpamMetaEntity>() {
            @Override // java.util.concurrent.Callable
            public SpamMetaEntity call() throws Exception {
                Cursor _cursor = DBUtil.query(SpamDao_Impl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
                    // No row gives null, which the restore treats as the switch being off.
                    SpamMetaEntity _result = null;
                    if (_cursor.moveToFirst()) {
                        // enabled is rebuilt with != 0, so a stored 1 reads as true and 0 as
                        // false.
                        _result = new SpamMetaEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfEnabled) != 0);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * The list is empty because every column is bound directly as an integer or a string, with no
     * type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
