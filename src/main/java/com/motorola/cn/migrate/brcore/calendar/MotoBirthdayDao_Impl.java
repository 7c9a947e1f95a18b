/*
 * Stores birthday records in moto_birthday_table and tracks an applied flag for each row. Two
 * adapters, built once in the constructor, hold the insert and update SQL along with the code that
 * binds values into it, and every method works through the same RoomDatabase. Insert and update
 * run as suspend calls, each inside its own transaction. queryAll is a suspend read that returns
 * only ids. queryApplied returns a Flow that reruns its query whenever the table changes.
 * completeQueryAll returns a raw cursor on the calling thread.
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

public final class MotoBirthdayDao_Impl implements MotoBirthdayDao {
    /**
     * This database is shared by every method and by both adapters, so the transactions begun
     * below cover the adapters' statements.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<MotoBirthdayItem> __insertionAdapterOfMotoBirthdayItem;
    private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsMotoBirthdayItem;

    public MotoBirthdayDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // The column list in createQuery and the bind indexes must stay in step: there are 25
        // placeholders, with index 1 for id through index 25 for isApplied. Adding a column means
        // changing both.
        this.__insertionAdapterOfMotoBirthdayItem = new EntityInsertionAdapter<MotoBirthdayItem>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, which lets SQLite assign the row id for
                // an integer key. An item with id 7 keeps 7, and if that id already exists, OR
                // ABORT makes the insert fail with an exception.
                return "INSERT OR ABORT INTO `moto_birthday_table` (`id`,`name`,`reminders`,`isLunar`,`ignoreYear`,`hasAlarm`,`note`,`sex`,`year`,`month`,`day`,`isImported`,`isDelete`,`isLeapMonth`,`alertTime`,`alertType`,`phoneNum`,`isSysAvatar`,`nextAlertTime`,`data1`,`data2`,`data3`,`data4`,`data5`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MotoBirthdayItem motoBirthdayItem) {
                // The id is bound as a long with no null check, since getId gives a number that
                // goes straight into nullif.
                supportSQLiteStatement.bindLong(1, motoBirthdayItem.getId());
                // Each text column follows the same pattern: a null getter value binds SQL NULL,
                // and anything else binds the string. Flag-like fields such as isLunar and
                // hasAlarm are stored as strings here, not as 0 or 1.
                if (motoBirthdayItem.getName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, motoBirthdayItem.getName());
                }
                if (motoBirthdayItem.getReminders() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, motoBirthdayItem.getReminders());
                }
                if (motoBirthdayItem.isLunar() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, motoBirthdayItem.isLunar());
                }
                if (motoBirthdayItem.getIgnoreYear() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, motoBirthdayItem.getIgnoreYear());
                }
                if (motoBirthdayItem.getHasAlarm() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, motoBirthdayItem.getHasAlarm());
                }
                if (motoBirthdayItem.getNote() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, motoBirthdayItem.getNote());
                }
                if (motoBirthdayItem.getSex() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, motoBirthdayItem.getSex());
                }
                if (motoBirthdayItem.getYear() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, motoBirthdayItem.getYear());
                }
                if (motoBirthdayItem.getMonth() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, motoBirthdayItem.getMonth());
                }
                if (motoBirthdayItem.getDay() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, motoBirthdayItem.getDay());
                }
                if (motoBirthdayItem.isImported() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, motoBirthdayItem.isImported());
                }
                if (motoBirthdayItem.isDelete() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, motoBirthdayItem.isDelete());
                }
                if (motoBirthdayItem.isLeapMonth() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, motoBirthdayItem.isLeapMonth());
                }
                if (motoBirthdayItem.getAlertTime() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, motoBirthdayItem.getAlertTime());
                }
                if (motoBirthdayItem.getAlertType() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, motoBirthdayItem.getAlertType());
                }
                if (motoBirthdayItem.getPhoneNum() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, motoBirthdayItem.getPhoneNum());
                }
                if (motoBirthdayItem.isSysAvatar() == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, motoBirthdayItem.isSysAvatar());
                }
                if (motoBirthdayItem.getNextAlertTime() == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, motoBirthdayItem.getNextAlertTime());
                }
                if (motoBirthdayItem.getData1() == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, motoBirthdayItem.getData1());
                }
                if (motoBirthdayItem.getData2() == null) {
                    supportSQLiteStatement.bindNull(21);
                } else {
                    supportSQLiteStatement.bindString(21, motoBirthdayItem.getData2());
                }
                if (motoBirthdayItem.getData3() == null) {
                    supportSQLiteStatement.bindNull(22);
                } else {
                    supportSQLiteStatement.bindString(22, motoBirthdayItem.getData3());
                }
                if (motoBirthdayItem.getData4() == null) {
                    supportSQLiteStatement.bindNull(23);
                } else {
                    supportSQLiteStatement.bindString(23, motoBirthdayItem.getData4());
                }
                if (motoBirthdayItem.getData5() == null) {
                    supportSQLiteStatement.bindNull(24);
                } else {
                    supportSQLiteStatement.bindString(24, motoBirthdayItem.getData5());
                }
                // isApplied is the only boolean column, stored as 1 or 0. queryApplied filters
                // using the same encoding.
                supportSQLiteStatement.bindLong(25, motoBirthdayItem.isApplied() ? 1L : 0L);
            }
        };
        // The update touches only id and isApplied, so every other column of the matched row keeps
        // its value.
        this.__updateAdapterOfAppliedStatePOJOAsMotoBirthdayItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // If no row has the given id, the UPDATE changes nothing and raises no error.
                return "UPDATE OR ABORT `moto_birthday_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, AppliedStatePOJO appliedStatePOJO) {
                supportSQLiteStatement.bindLong(1, appliedStatePOJO.getId());
                supportSQLiteStatement.bindLong(2, appliedStatePOJO.isApplied() ? 1L : 0L);
                // The same id is bound to the SET placeholder and to the WHERE placeholder, so the
                // row's id is rewritten to the value it already has.
                supportSQLiteStatement.bindLong(3, appliedStatePOJO.getId());
            }
        };
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
    public Object insertItem(final MotoBirthdayItem motoBirthdayItem, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() throws Exception {
                MotoBirthdayDao_Impl motoBirthdayDao_Impl = MotoBirthdayDao_Impl.this;
                motoBirthdayDao_Impl.__db.beginTransaction();
                try {
                    // A constraint conflict under OR ABORT throws here. The throw skips
                    // setTransactionSuccessful, so the finally block rolls the transaction back
                    // and the exception reaches the caller's coroutine.
                    long insertAndReturnId = motoBirthdayDao_Impl.__insertionAdapterOfMotoBirthdayItem.insertAndReturnId(motoBirthdayItem);
                    motoBirthdayDao_Impl.__db.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    // endTransaction must run on every path, or the database would stay inside an
                    // open transaction.
                    motoBirthdayDao_Impl.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
    public Object updateApplyState(final AppliedStatePOJO appliedStatePOJO, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                MotoBirthdayDao_Impl motoBirthdayDao_Impl = MotoBirthdayDao_Impl.this;
                motoBirthdayDao_Impl.__db.beginTransaction();
                try {
                    // handle returns the number of rows changed, but that count is discarded, so
                    // callers cannot tell whether a row with the id existed.
                    motoBirthdayDao_Impl.__updateAdapterOfAppliedStatePOJOAsMotoBirthdayItem.handle(appliedStatePOJO);
                    motoBirthdayDao_Impl.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    motoBirthdayDao_Impl.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
    public Object queryAll(Continuation<? super List<CoreSimplePOJO>> continuation) {
        // The statement is acquired before the coroutine starts and has no arguments, so it can be
        // run as is.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM moto_birthday_table", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<CoreSimplePOJO>>() {
            @Override // java.util.concurrent.Callable
            public List<CoreSimplePOJO> call() throws Exception {
                // Passing false for the copy flag uses the live cursor directly, and the finally
                // block then closes it.
                Cursor cursor = DBUtil.query(MotoBirthdayDao_Impl.this.__db, statement, false, null);
                try {
                    // The list is sized from the row count. An empty table gives an empty list,
                    // not null.
                    List<CoreSimplePOJO> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column 0 is the only selected column, id, read with getInt.
                        list.add(new CoreSimplePOJO(cursor.getInt(0)));
                    }
                    return list;
                } finally {
                    // The cursor is closed and the statement released even if reading throws. The
                    // statement is used for one query only, so it goes back to Room's pool right
                    // away.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
    public Flow<List<CoreAppliedPOJO>> queryApplied(boolean applied) {
        // The filter value is bound once, when queryApplied is called, so every run of the
        // returned Flow uses that same true or false value.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT isApplied FROM moto_birthday_table WHERE isApplied = ?", 1);
        statement.bindLong(1, applied ? 1L : 0L);
        // createFlow runs the callable again each time moto_birthday_table is reported changed.
        // The false argument means each run is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"moto_birthday_table"}, new Callable<List<CoreAppliedPOJO>>() {
            // The statement is released only when the callable is garbage collected, because the
            // Flow can call it many times and needs the bound statement until then.
            protected void finalize() {
                statement.release();
            }

            @Override // java.util.concurrent.Callable
            public List<CoreAppliedPOJO> call() throws Exception {
                Cursor cursor = DBUtil.query(MotoBirthdayDao_Impl.this.__db, statement, false, null);
                try {
                    List<CoreAppliedPOJO> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each element carries only the isApplied value of a matching row. For
                        // example, if three rows have isApplied = 1, queryApplied(true) emits a
                        // list of three entries that are all true.
                        list.add(new CoreAppliedPOJO(cursor.getInt(0) != 0));
                    }
                    return list;
                } finally {
                    // Only the cursor is closed here; the statement stays bound for later runs of
                    // the Flow.
                    cursor.close();
                }
            }
        });
    }

    @Override // com.motorola.cn.migrate.brcore.calendar.MotoBirthdayDao
    public Cursor completeQueryAll() {
        // Runs synchronously on the caller's thread and returns every column of every row. The
        // caller owns the cursor and must close it. Room refuses this query on the main thread
        // unless main-thread queries were allowed.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT * FROM moto_birthday_table", 0));
    }

    /**
     * This DAO needs no type converters, so Room is given an empty list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
