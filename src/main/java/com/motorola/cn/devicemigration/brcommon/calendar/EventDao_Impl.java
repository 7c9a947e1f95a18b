/*
 * Persists calendar events in calendar_event_table and tracks which ones have been applied, using
 * Room. insertItem writes a full EventItem with INSERT OR ABORT inside a write transaction.
 * updateApplyState later changes the isApplied flag of one row by id, through a second adapter
 * that works on AppliedStatePOJO. queryAll lists the stored ids, while queryApplied returns a Flow
 * that re-queries whenever the table changes, so a collector sees the effect of each
 * updateApplyState. completeQueryByCalendarID returns an open cursor for one calendar, and all
 * methods share the RoomDatabase given to the constructor.
 */
package com.motorola.cn.devicemigration.brcommon.calendar;

import android.database.Cursor;
import android.os.CancellationSignal;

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

public final class EventDao_Impl implements EventDao {
    private final RoomDatabase __db;

    /**
     * Full-row insert adapter. Unlike the attendee and calendar tables, it aborts on conflict
     * instead of ignoring the row.
     */
    private final EntityInsertionAdapter<EventItem> __insertionAdapterOfEventItem;

    /**
     * Update adapter that writes only id and isApplied, so every other event column is left
     * untouched.
     */
    private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsEventItem;

    public EventDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventItem = new EntityInsertionAdapter<EventItem>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a duplicate nonzero id throw a constraint exception instead of
                // being skipped. An id of 0 still becomes NULL through nullif and gets a fresh
                // rowid.
                return "INSERT OR ABORT INTO `calendar_event_table` (`id`,`rowId`,`calendarId`,`dtStart`,`dtEnd`,`evtTimeZone`,`duration`,`rRule`,`rDate`,`title`,`description`,`organizer`,`evtLocation`,`evtColor`,`evtEndTimezone`,`allDay`,`exRule`,`exDate`,`originalId`,`originalSyncId`,`originalInstanceTime`,`originalAllDay`,`accessLevel`,`availability`,`guestsCanModify`,`guestsCanInvite`,`guestsCanSeeGuests`,`custAppPackage`,`custAppUri`,`uid2445`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventItem value) {
                // Slot 1 takes the primitive id. Slots 2 to 30 are the nullable fields in column
                // order, each bound as NULL when absent.
                stmt.bindLong(1, value.getId());
                if (value.getRowId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getRowId());
                }
                // rowId and calendarId are Long values and use bindLong. Every later optional
                // field, including the times and flags such as allDay and accessLevel, is bound as
                // text.
                if (value.getCalendarId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getCalendarId());
                }
                if (value.getDtStart() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDtStart());
                }
                if (value.getDtEnd() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDtEnd());
                }
                if (value.getEvtTimeZone() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEvtTimeZone());
                }
                if (value.getDuration() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDuration());
                }
                if (value.getRRule() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getRRule());
                }
                if (value.getRDate() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getRDate());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDescription());
                }
                if (value.getOrganizer() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getOrganizer());
                }
                if (value.getEvtLocation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getEvtLocation());
                }
                if (value.getEvtColor() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getEvtColor());
                }
                if (value.getEvtEndTimezone() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getEvtEndTimezone());
                }
                if (value.getAllDay() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getAllDay());
                }
                if (value.getExRule() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getExRule());
                }
                if (value.getExDate() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExDate());
                }
                if (value.getOriginalId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getOriginalId());
                }
                if (value.getOriginalSyncId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getOriginalSyncId());
                }
                if (value.getOriginalInstanceTime() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getOriginalInstanceTime());
                }
                if (value.getOriginalAllDay() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getOriginalAllDay());
                }
                if (value.getAccessLevel() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getAccessLevel());
                }
                if (value.getAvailability() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getAvailability());
                }
                if (value.getGuestsCanModify() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getGuestsCanModify());
                }
                if (value.getGuestsCanInvite() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getGuestsCanInvite());
                }
                if (value.getGuestsCanSeeGuests() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getGuestsCanSeeGuests());
                }
                if (value.getCustAppPackage() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getCustAppPackage());
                }
                if (value.getCustAppUri() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getCustAppUri());
                }
                if (value.getUid2445() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getUid2445());
                }
                final int _tmp;
                // The primitive boolean is stored as 1 or 0, the same encoding queryApplied uses
                // when filtering.
                _tmp = value.isApplied() ? 1 : 0;
                stmt.bindLong(31, _tmp);
            }
        };
        this.__updateAdapterOfAppliedStatePOJOAsEventItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
            @Override
            public String createQuery() {
                // id is set to itself, so only isApplied actually changes. The WHERE clause
                // selects the row by that same id.
                return "UPDATE OR ABORT `calendar_event_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
                // Slots 1 and 3 both take the POJO's id. An id with no matching row updates
                // nothing and raises no error.
                stmt.bindLong(1, value.getId());
                final int _tmp;
                _tmp = value.isApplied() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.getId());
            }
        };
    }

    @Override
    public Object insertItem(final EventItem item, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // Returns the new rowid. A conflicting id throws instead, which skips
                    // setTransactionSuccessful so that endTransaction rolls back.
                    long _result = __insertionAdapterOfEventItem.insertAndReturnId(item);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateApplyState(final AppliedStatePOJO applyState,
            Continuation<? super Unit> continuation) {
        // Runs as a write transaction and returns Unit, because the caller receives no row count.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds and executes the UPDATE once for applyState. Its affected-row
                    // count is discarded here.
                    __updateAdapterOfAppliedStatePOJOAsEventItem.handle(applyState);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryAll(Continuation<? super List<CommSimplePOJO>> continuation) {
        // Selects only id, so column 0 is read directly below without a name lookup.
        final String _sql = "SELECT id FROM calendar_event_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CommSimplePOJO>>() {
            @Override
            public List<CommSimplePOJO> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An empty table gives an empty list.
                    final List<CommSimplePOJO> _result = new ArrayList<CommSimplePOJO>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CommSimplePOJO _item;
                        final int _tmpId;
                        // Each id is read as an int and wrapped on its own in a CommSimplePOJO.
                        _tmpId = _cursor.getInt(0);
                        _item = new CommSimplePOJO(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The statement is released after one run, and queryAll acquires a fresh one
                    // on each call.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<List<CommAppliedPOJO>> queryApplied(final boolean applied) {
        // Yields one element per matching row. Because only isApplied is selected, every element
        // carries the same value as the argument. For example, with three applied rows and two
        // unapplied, queryApplied(true) emits a list of three true items. After updateApplyState
        // marks one more row applied, the flow emits four.
        final String _sql = "SELECT isApplied FROM calendar_event_table WHERE isApplied = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        // The boolean is bound once as 1 or 0, matching how the insert and update adapters store
        // isApplied.
        _tmp = applied ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        // Naming calendar_event_table lets Room's invalidation tracker re-run this callable after
        // any write to that table.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"calendar_event_table"}, new Callable<List<CommAppliedPOJO>>() {
            @Override
            public List<CommAppliedPOJO> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<CommAppliedPOJO> _result = new ArrayList<CommAppliedPOJO>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CommAppliedPOJO _item;
                        final boolean _tmpIsApplied;
                        final int _tmp_1;
                        // Any nonzero value counts as applied.
                        _tmp_1 = _cursor.getInt(0);
                        _tmpIsApplied = _tmp_1 != 0;
                        _item = new CommAppliedPOJO(_tmpIsApplied);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; the bound statement stays in place
                    // for the next re-query.
                    _cursor.close();
                }
            }

            // The flow re-runs the query on every table change, so the statement is released only once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Cursor completeQueryByCalendarID(final long calID) {
        // Like completeQueryAll in CalendarDao_Impl, the query runs synchronously on the calling
        // thread. The open cursor belongs to the caller, who must close it.
        final String _sql = "SELECT * FROM calendar_event_table WHERE calendarId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, calID);
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    /**
     * No type converters are needed for these entities.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
