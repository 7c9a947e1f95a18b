/*
 * Reads and updates iOS calendar data in a Room database, with every method working through the
 * one RoomDatabase passed to the constructor. updateApplyState sets isApplied on rows of
 * ios_live_events, matched by id, inside a coroutine transaction, using an update adapter built
 * once in the constructor. queryEventByIdentifier suspends and returns the id and isApplied of the
 * events that carry a given live_identifier. queryNotApplied returns a flow of applied_state
 * fingerprints that re-runs whenever that table changes. The two cursor queries hand raw event
 * rows to the caller to walk and close.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.devicemigration.brcommon.ioscontact.IdPOJO;
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the received ios_calendar database: events in ios_live_events, fingerprints still
 * waiting in applied_state.
 */
public final class IosCalendarDao_Impl implements IosCalendarDao {
  /**
   * Shared by every query and transaction here; Room supplies it when it builds the DAO.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every update, so the UPDATE statement text is prepared from
   * createQuery rather than rebuilt per call.
   */
  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJO;

  public IosCalendarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfAppliedStatePOJO = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so only isApplied actually changes; an id with no row
        // is left alone without error.
        return "UPDATE OR ABORT `ios_live_events` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // Binds in placeholder order: 1 is the new id, 2 is isApplied as 0 or 1, and 3 is the
        // WHERE id. For example, AppliedStatePOJO(7, true) binds 7, 1, 7.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public Object updateApplyState(final List<AppliedStatePOJO> appliedStatePOJO,
      final Continuation<? super Unit> continuation) {
    // The second argument marks the work as transactional, so Room runs the callable on its
    // transaction dispatcher and resumes the continuation with Unit once it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If any update throws, setTransactionSuccessful is skipped and endTransaction rolls every
        // update back together; an empty list commits nothing.
        __db.beginTransaction();
        try {
          // Each item runs its own UPDATE, but all run inside one transaction and commit together.
          __updateAdapterOfAppliedStatePOJO.handleMultiple(appliedStatePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<IdPOJO>> queryNotApplied(final boolean applied) {
    final String _sql = "SELECT fingerprint FROM applied_state WHERE applied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // SQLite has no boolean type, so the flag is bound as 1 or 0; queryNotApplied(false) therefore
    // selects the rows where applied = 0.
    _tmp = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The flow reads outside a transaction and re-runs the callable each time applied_state is
    // invalidated, emitting a fresh list each time.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"applied_state"}, new Callable<List<IdPOJO>>() {
      @Override
      public List<IdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list up front; with no matching rows the loop never runs and an
          // empty list is emitted.
          final List<IdPOJO> _result = new ArrayList<IdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IdPOJO _item;
            final String _tmpId;
            // Column 0 is the single selected column, fingerprint.
            _tmpId = _cursor.getString(0);
            _item = new IdPOJO(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, because every
      // emission of the flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object queryEventByIdentifier(final String identifier,
      final Continuation<? super List<AppliedStatePOJO>> continuation) {
    final String _sql = "SELECT * FROM ios_live_events WHERE live_identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL a comparison with NULL is never true, so a null identifier finds no rows and yields
    // an empty list.
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    // Lets cancelling the calling coroutine cancel the running query as well.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AppliedStatePOJO>>() {
      @Override
      public List<AppliedStatePOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the two columns AppliedStatePOJO holds are read from the event rows.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
          final List<AppliedStatePOJO> _result = new ArrayList<AppliedStatePOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppliedStatePOJO _item;
            final int _tmpId;
            // A stored integer that is not 0 is read as applied, so 2 counts as true just like 1.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsApplied;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsApplied);
            _tmpIsApplied = _tmp != 0;
            _item = new AppliedStatePOJO(_tmpId,_tmpIsApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query is used once, so it goes back to the pool as soon as the cursor is closed.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Cursor queryAllEventIDs() {
    final String _sql = "SELECT live_identifier FROM ios_live_events";
    // The query has no arguments, hence a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The caller owns the returned cursor and must close it; the pooled query is not released
    // here.
    return __db.query(_statement);
  }

  @Override
  public Cursor queryAllEvents() {
    final String _sql = "SELECT * FROM ios_live_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Returns every column of each event, so callers should look columns up by name rather than by
    // position.
    return __db.query(_statement);
  }

  /**
   * No type converters are needed, because every column read here is a plain integer or text
   * value.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
