/*
 * Reads and updates the IosContact table of the received contact database through one RoomDatabase
 * and a single update adapter. updateApplyState marks one contact by personid inside a blocking
 * transaction. queryAllContacts and queryAllContactIDs return cursors that the caller walks and
 * closes. queryNotApplied emits the number of contacts not yet applied as a flow, which re-runs
 * whenever IosContact is written, including by updateApplyState.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the IosContact table of the received ios_contact database.
 */
public final class IosContactDao_Impl implements IosContactDao {
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJO;

  public IosContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once in the constructor and reused for each call to updateApplyState.
    this.__updateAdapterOfAppliedStatePOJO = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so only is_applied actually changes; an id with no row
        // is left alone without error.
        return "UPDATE OR ABORT `IosContact` SET `personid` = ?,`is_applied` = ? WHERE `personid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // Binds in placeholder order: the new personid, is_applied as 0 or 1, then the personid to
        // match. For example, AppliedStatePOJO(12, true) binds 12, 1, 12.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public void updateApplyState(final AppliedStatePOJO appliedStatePOJO) {
    // This blocking method throws if it is called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for the one item; if it throws, the transaction ends without being
      // marked successful and rolls back.
      __updateAdapterOfAppliedStatePOJO.handle(appliedStatePOJO);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor queryAllContacts() {
    // SQLite matches column and table names regardless of case, so spellings like UrLs and
    // iosContact still resolve. Columns come back in the order listed here, not in table order,
    // which matters to any caller reading them by position; is_applied is not selected.
    final String _sql = "SELECT personid,  familyname,phoneticfamilyname,phoneticmiddlename, phoneticgivenname, nickname,   organizationName,  jobtitle,departmentname, previousfamilyname, namesuffix,  nameprefix,  givenName, middlename,phoneticorganizationname,  birthday, nonGregorianBirthday,    emails,phoneNumbers, dates, socialProfiles, UrLs,    instantMessageAddresses, postals,relations,   thumbnail  from iosContact";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The caller owns the returned cursor and must close it; the pooled query is not released
    // here.
    return __db.query(_statement);
  }

  @Override
  public Cursor queryAllContactIDs() {
    // Returns only the primary key of every contact, in whatever order SQLite yields.
    final String _sql = "select personid from IosContact";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Flow<List<IdPOJO>> queryNotApplied(final boolean applied) {
    // The SQL binds no argument, so applied is not used; the single row holds the count, read as
    // the id of one IdPOJO.
    final String _sql = "SELECT count(1) FROM IosContact WHERE is_applied = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes IosContact, so after updateApplyState marks one of three pending contacts as
    // applied, the flow re-runs and emits "2" in place of "3".
    return CoroutinesRoom.createFlow(__db, false, new String[] {"IosContact"}, new Callable<List<IdPOJO>>() {
      @Override
      public List<IdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IdPOJO> _result = new ArrayList<IdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IdPOJO _item;
            final String _tmpId;
            // The count is read as text, so a count of 5 becomes the id "5" in a one-item list.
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

  /**
   * No type converters are needed for the integer, text and blob values read here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
