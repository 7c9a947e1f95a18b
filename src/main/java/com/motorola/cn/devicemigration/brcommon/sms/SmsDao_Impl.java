/*
 * Room DAO for sms_data_table, run against the database passed to the constructor. It inserts
 * SmsItem rows, updates a row's isApplied by id, lists all ids, observes rows with a given applied
 * state as a Flow, and returns a raw cursor over every column. Both write adapters are built once
 * in the constructor and reused on each call. Suspend methods run their Callable through
 * CoroutinesRoom.execute, and writes are wrapped in a transaction. The Flow re-runs its query
 * whenever the invalidation tracker reports a change to sms_data_table.
 */
package com.motorola.cn.devicemigration.brcommon.sms;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;
import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO;
import com.motorola.cn.devicemigration.brcommon.proto.CommSimplePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class SmsDao_Impl implements SmsDao {
    /**
     * Every adapter, query and transaction here goes through this one database.
     */
    private final RoomDatabase db;
    private final EntityInsertionAdapter<SmsItem> insertionAdapterOfSmsItem;
    /**
     * Writes an AppliedStatePOJO into the existing sms_data_table row whose id matches it.
     */
    private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> updateAdapterOfAppliedStatePOJOAsSmsItem;

    public SmsDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfSmsItem = new EntityInsertionAdapter<SmsItem>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next AUTOINCREMENT
                // value; any other id is stored as given, and a duplicate id replaces the existing row.
                return "INSERT OR REPLACE INTO `sms_data_table` (`id`,`boxType`,`address`,`body`,`date`,`status`,`read`,`seen`,`dateSent`,`subId`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SmsItem value) {
                // The id is always bound, and nullif maps 0 to NULL. For example, id 0 inserts a
                // row with the next generated id, while id 7 replaces row 7.
                stmt.bindLong(1, (long) value.getId());
                // Boxed fields bind NULL when absent and their unboxed value otherwise, matching
                // the nullable columns.
                if (value.getBoxType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, (long) value.getBoxType().intValue());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAddress());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBody());
                }
                if (value.getDate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getDate().longValue());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, (long) value.getStatus().intValue());
                }
                // Booleans go into NOT NULL columns as 1 or 0.
                stmt.bindLong(7, value.getRead() ? 1 : 0);
                stmt.bindLong(8, value.getSeen() ? 1 : 0);
                if (value.getDateSent() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getDateSent().longValue());
                }
                if (value.getSubId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSubId());
                }
                stmt.bindLong(11, value.isApplied() ? 1 : 0);
            }
        };
        this.updateAdapterOfAppliedStatePOJOAsSmsItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
            public String createQuery() {
                // id is set to the same value it is matched on, so only isApplied changes. With no
                // row of that id, nothing is updated and no error occurs.
                return "UPDATE OR ABORT `sms_data_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
                // The id fills both the SET and the WHERE placeholder.
                stmt.bindLong(1, (long) value.getId());
                stmt.bindLong(2, value.isApplied() ? 1 : 0);
                stmt.bindLong(3, (long) value.getId());
            }
        };
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDao
    public Object insertItem(final SmsItem item, Continuation<? super Long> continuation) {
        // The true flag marks this as running in a transaction. The returned Object is either the
        // result or the coroutine suspension marker.
        return CoroutinesRoom.execute(this.db, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() throws Exception {
                SmsDao_Impl.this.db.beginTransaction();
                try {
                    // Returns the row id written, e.g. the newly assigned id when the item's id
                    // was 0.
                    long _result = SmsDao_Impl.this.insertionAdapterOfSmsItem.insertAndReturnId(item);
                    // Marked successful before returning, so endTransaction commits. An exception
                    // skips this line, and endTransaction then rolls back.
                    SmsDao_Impl.this.db.setTransactionSuccessful();
                    return Long.valueOf(_result);
                } finally {
                    SmsDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDao
    public Object updateApplyState(final AppliedStatePOJO appliedState, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SmsDao_Impl.this.db.beginTransaction();
                try {
                    // Runs the UPDATE for this one object; the affected-row count is discarded.
                    SmsDao_Impl.this.updateAdapterOfAppliedStatePOJOAsSmsItem.handle(appliedState);
                    SmsDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SmsDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDao
    public Object queryAll(Continuation<? super List<CommSimplePOJO>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM sms_data_table", 0);
        // The cancellation signal lets a cancelled coroutine interrupt the running query.
        return CoroutinesRoom.execute(this.db, false, DBUtil.createCancellationSignal(), new Callable<List<CommSimplePOJO>>() {
            @Override // java.util.concurrent.Callable
            public List<CommSimplePOJO> call() throws Exception {
                Cursor _cursor = DBUtil.query(SmsDao_Impl.this.db, _statement, false, null);
                try {
                    // Sized to the row count; an empty table gives an empty list.
                    List<CommSimplePOJO> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Column 0 is id, read as an int.
                        _result.add(new CommSimplePOJO(_cursor.getInt(0)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDao
    public Flow<List<CommAppliedPOJO>> queryApplied(boolean applied) {
        // The filter is bound once at flow creation: true becomes 1 and false becomes 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT isApplied FROM sms_data_table WHERE isApplied = ?", 1);
        _statement.bindLong(1, applied ? 1 : 0);
        // Listing sms_data_table makes every change to that table re-run the callable and emit a
        // fresh list.
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"sms_data_table"}, new Callable<List<CommAppliedPOJO>>() {
            @Override // java.util.concurrent.Callable
            public List<CommAppliedPOJO> call() throws Exception {
                Cursor _cursor = DBUtil.query(SmsDao_Impl.this.db, _statement, false, null);
                try {
                    List<CommAppliedPOJO> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Since the WHERE clause fixes isApplied, every element equals the
                        // requested flag. The useful information is the list size, the count of
                        // matching rows.
                        _result.add(new CommAppliedPOJO(_cursor.getInt(0) != 0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement stays bound for every re-run of the flow, so it is released only here.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override // com.motorola.cn.devicemigration.brcommon.sms.SmsDao
    public Cursor completeQueryAll() {
        // Returns an open cursor over all columns of every row; the caller must close it.
        return this.db.query(RoomSQLiteQuery.acquire("SELECT * FROM sms_data_table", 0));
    }

    /**
     * The DAO uses no type converters, so SmsDB_Impl maps SmsDao to this empty list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
