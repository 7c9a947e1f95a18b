/*
 * Implements MotoReminderDao with Room for moto_reminder_table. Two adapters built once in the
 * constructor hold the SQL and bind MotoReminderItem and AppliedStatePOJO values to it by
 * position. insertItem and updateApplyState run those adapters in a write transaction through
 * CoroutinesRoom.execute, which suspends the caller until the work finishes. queryAll reads the
 * ids once, queryApplied returns a Flow that runs its query again whenever the table is
 * invalidated, and completeQueryAll returns a raw Cursor for reading row by row. All methods share
 * the one RoomDatabase passed in.
 */
package com.motorola.cn.migrate.brcore.calendar;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.migrate.brcore.AppliedStatePOJO;
import com.motorola.cn.migrate.brcore.CoreAppliedPOJO;
import com.motorola.cn.migrate.brcore.CoreSimplePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for moto_reminder_table (BRCoreConst.MOTO_REMINDER_TABLE_NAME), laid out like
 * MotoBirthdayDao_Impl: writes in a transaction, one-shot id list, applied-flag Flow, raw Cursor.
 */
public final class MotoReminderDao_Impl implements MotoReminderDao {
    /**
     * Used for transactions and queries, and to build both adapters.
     */
    private final RoomDatabase __db;
    /**
     * Holds one compiled INSERT statement that is reused across calls.
     */
    private final EntityInsertionAdapter<MotoReminderItem> __insertionAdapterOfMotoReminderItem;
    /**
     * Writes only id and isApplied of an existing row, matched by AppliedStatePOJO.getId().
     */
    private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsMotoReminderItem;

    public MotoReminderDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfMotoReminderItem = new EntityInsertionAdapter<MotoReminderItem>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id. Any other id is inserted as given and aborts on a duplicate
                // key. Example: an item with id 0 gets a new id, while one with id 5 keeps 5.
                return "INSERT OR ABORT INTO `moto_reminder_table` (`id`,`title`,`startDate`,`dayOfMonth`,`hasAlarm`,`desc`,`otherDesc`,`cardReminders`,`alarmTime`,`alarmType`,`type`,`skipCount`,`flightId`,`fromLocation`,`toLocation`,`state`,`nextAlarmTime`,`org`,`alertType`,`tag`,`data1`,`data2`,`data3`,`data4`,`data5`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MotoReminderItem motoReminderItem) {
                // Index 1 is id, and indexes 2 to 26 follow the column list in createQuery, so
                // adding a column means changing both the list and these positions.
                supportSQLiteStatement.bindLong(1, motoReminderItem.getId());
                // Each nullable field binds NULL when absent; INTEGER columns unbox the value into
                // bindLong and TEXT columns use bindString.
                if (motoReminderItem.getTitle() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, motoReminderItem.getTitle());
                }
                if (motoReminderItem.getStartDate() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, motoReminderItem.getStartDate());
                }
                if (motoReminderItem.getDayOfMonth() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, motoReminderItem.getDayOfMonth());
                }
                if (motoReminderItem.getHasAlarm() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, motoReminderItem.getHasAlarm());
                }
                if (motoReminderItem.getDesc() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, motoReminderItem.getDesc());
                }
                if (motoReminderItem.getOtherDesc() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, motoReminderItem.getOtherDesc());
                }
                if (motoReminderItem.getCardReminders() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindLong(8, motoReminderItem.getCardReminders());
                }
                if (motoReminderItem.getAlarmTime() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, motoReminderItem.getAlarmTime());
                }
                if (motoReminderItem.getAlarmType() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindLong(10, motoReminderItem.getAlarmType());
                }
                if (motoReminderItem.getType() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindLong(11, motoReminderItem.getType());
                }
                if (motoReminderItem.getSkipCount() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindLong(12, motoReminderItem.getSkipCount());
                }
                if (motoReminderItem.getFlightId() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, motoReminderItem.getFlightId());
                }
                if (motoReminderItem.getFromLocation() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, motoReminderItem.getFromLocation());
                }
                if (motoReminderItem.getToLocation() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, motoReminderItem.getToLocation());
                }
                if (motoReminderItem.getState() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindLong(16, motoReminderItem.getState());
                }
                if (motoReminderItem.getNextAlarmTime() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindLong(17, motoReminderItem.getNextAlarmTime());
                }
                if (motoReminderItem.getOrg() == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindLong(18, motoReminderItem.getOrg());
                }
                if (motoReminderItem.getAlertType() == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindLong(19, motoReminderItem.getAlertType());
                }
                if (motoReminderItem.getTag() == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, motoReminderItem.getTag());
                }
                if (motoReminderItem.getData1() == null) {
                    supportSQLiteStatement.bindNull(21);
                } else {
                    supportSQLiteStatement.bindString(21, motoReminderItem.getData1());
                }
                if (motoReminderItem.getData2() == null) {
                    supportSQLiteStatement.bindNull(22);
                } else {
                    supportSQLiteStatement.bindString(22, motoReminderItem.getData2());
                }
                if (motoReminderItem.getData3() == null) {
                    supportSQLiteStatement.bindNull(23);
                } else {
                    supportSQLiteStatement.bindString(23, motoReminderItem.getData3());
                }
                if (motoReminderItem.getData4() == null) {
                    supportSQLiteStatement.bindNull(24);
                } else {
                    supportSQLiteStatement.bindString(24, motoReminderItem.getData4());
                }
                if (motoReminderItem.getData5() == null) {
                    supportSQLiteStatement.bindNull(25);
                } else {
                    supportSQLiteStatement.bindString(25, motoReminderItem.getData5());
                }
                // isApplied is a plain boolean stored as 1 or 0, which fits the NOT NULL INTEGER
                // column.
                supportSQLiteStatement.bindLong(26, motoReminderItem.isApplied() ? 1L : 0L);
            }
        };
        this.__updateAdapterOfAppliedStatePOJOAsMotoReminderItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // id is set to the same value it matches, so the row keeps its key. A POJO whose
                // id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `moto_reminder_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, AppliedStatePOJO appliedStatePOJO) {
                // Positions 1 and 3 both take the id, one for SET and one for WHERE.
                supportSQLiteStatement.bindLong(1, appliedStatePOJO.getId());
                supportSQLiteStatement.bindLong(2, appliedStatePOJO.isApplied() ? 1L : 0L);
                supportSQLiteStatement.bindLong(3, appliedStatePOJO.getId());
            }
        };
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
    public Object insertItem(final MotoReminderItem motoReminderItem, Continuation<? super Long> continuation) {
        // inTransaction is true, so Room runs the callable on its transaction dispatcher.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() throws Exception {
                MotoReminderDao_Impl motoReminderDao_Impl = MotoReminderDao_Impl.this;
                motoReminderDao_Impl.__db.beginTransaction();
                try {
                    // Returns the new row id, which for an item with id 0 is the one SQLite
                    // assigned. A failed insert throws, and finally ends the transaction without
                    // marking it successful, so it rolls back.
                    long insertAndReturnId = motoReminderDao_Impl.__insertionAdapterOfMotoReminderItem.insertAndReturnId(motoReminderItem);
                    motoReminderDao_Impl.__db.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    motoReminderDao_Impl.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
    public Object updateApplyState(final AppliedStatePOJO appliedStatePOJO, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                MotoReminderDao_Impl motoReminderDao_Impl = MotoReminderDao_Impl.this;
                motoReminderDao_Impl.__db.beginTransaction();
                try {
                    // handle returns the count of updated rows, which is dropped here; 0 and 1
                    // both end as success.
                    motoReminderDao_Impl.__updateAdapterOfAppliedStatePOJOAsMotoReminderItem.handle(appliedStatePOJO);
                    motoReminderDao_Impl.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    motoReminderDao_Impl.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
    public Object queryAll(Continuation<? super List<CoreSimplePOJO>> continuation) {
        // Taken from Room's shared statement pool and given back in finally, so each call holds it
        // only for its own query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM moto_reminder_table", 0);
        // false means no transaction; the cancellation signal lets a cancelled coroutine stop the
        // query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<CoreSimplePOJO>>() {
            @Override // java.util.concurrent.Callable
            public List<CoreSimplePOJO> call() throws Exception {
                Cursor cursor = DBUtil.query(MotoReminderDao_Impl.this.__db, statement, false, null);
                try {
                    // getCount sizes the list exactly; an empty table gives an empty list, never
                    // null.
                    List<CoreSimplePOJO> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column 0 is the only selected column, id.
                        list.add(new CoreSimplePOJO(cursor.getInt(0)));
                    }
                    return list;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
    public Flow<List<CoreAppliedPOJO>> queryApplied(boolean applied) {
        // Released in finalize: the Flow runs the same statement again on every table change.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT isApplied FROM moto_reminder_table WHERE isApplied = ?", 1);
        // The flag is bound once, so the Flow always filters on the value given at the call;
        // asking for the other state needs a new call.
        statement.bindLong(1, applied ? 1L : 0L);
        // Observes only moto_reminder_table. Any write to it, even to an unrelated column, makes
        // the Flow run the query again and emit a fresh list.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"moto_reminder_table"}, new Callable<List<CoreAppliedPOJO>>() {
            protected void finalize() {
                statement.release();
            }

            @Override // java.util.concurrent.Callable
            public List<CoreAppliedPOJO> call() throws Exception {
                Cursor cursor = DBUtil.query(MotoReminderDao_Impl.this.__db, statement, false, null);
                try {
                    List<CoreAppliedPOJO> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Any nonzero value counts as applied. Each element carries only the flag,
                        // so the list's size is the number of matching rows: three applied rows
                        // give three entries, all true.
                        list.add(new CoreAppliedPOJO(cursor.getInt(0) != 0));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, with no coroutine or transaction. It returns every
     * column in table order, which for moto_reminder_table starts with id and ends with isApplied,
     * as in the CREATE TABLE statement.
     */
    @Override // com.motorola.cn.migrate.brcore.calendar.MotoReminderDao
    public Cursor completeQueryAll() {
        // The caller owns the returned Cursor and must close it.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT * FROM moto_reminder_table", 0));
    }

    /**
     * Empty, since every field is bound directly with bindLong or bindString; MotoCalendarDB_Impl
     * reads this list in getRequiredTypeConverters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
