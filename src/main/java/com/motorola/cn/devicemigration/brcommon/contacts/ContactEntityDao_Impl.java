/*
 * Persists contact data rows in contact_entity_table through Room and tracks for each row whether
 * it has been applied. Callers insert batches of ContactEntityItem and later mark rows applied or
 * not by id through AppliedStatePOJO. They read back either the whole rows for one raw contact id,
 * or distinct contact ids as a list, a Flow or a raw Cursor. Both write methods run in a
 * transaction, so a batch lands or rolls back as a whole. Booleans are stored as 1 or 0, data15
 * holds bytes and the other data columns hold text.
 */
package com.motorola.cn.devicemigration.brcommon.contacts;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class ContactEntityDao_Impl implements ContactEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContactEntityItem> __insertionAdapterOfContactEntityItem;

  /**
   * This adapter updates only id and isApplied, matched on id. The other columns of a row are left
   * untouched.
   */
  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJO;

  public ContactEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntityItem = new EntityInsertionAdapter<ContactEntityItem>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a constraint, such as an existing id, aborts the
        // statement with an exception. nullif turns an id of 0 into NULL so that SQLite assigns a
        // key for an integer primary key.
        return "INSERT OR ABORT INTO `contact_entity_table` (`id`,`contactID`,`rawContactID`,`accountName`,`accountType`,`mimeType`,`isPrimary`,`data1`,`data2`,`data3`,`data4`,`data5`,`data6`,`data7`,`data8`,`data9`,`data10`,`data11`,`data12`,`data13`,`data14`,`data15`,`isApplied`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntityItem value) {
        // Parameter positions follow the column order of the query above: id is 1 and isApplied is
        // 23. Adding a column therefore means shifting every index after it, both here and in the
        // query.
        stmt.bindLong(1, value.getId());
        if (value.getContactID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactID());
        }
        if (value.getRawContactID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRawContactID());
        }
        if (value.getAccountName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountName());
        }
        if (value.getAccountType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccountType());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeType());
        }
        // isPrimary is text, not a boolean, and is bound like the other strings.
        if (value.isPrimary() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.isPrimary());
        }
        if (value.getData1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getData1());
        }
        if (value.getData2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getData2());
        }
        if (value.getData3() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getData3());
        }
        if (value.getData4() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getData4());
        }
        if (value.getData5() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getData5());
        }
        if (value.getData6() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getData6());
        }
        if (value.getData7() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getData7());
        }
        if (value.getData8() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getData8());
        }
        if (value.getData9() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getData9());
        }
        if (value.getData10() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getData10());
        }
        if (value.getData11() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getData11());
        }
        if (value.getData12() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getData12());
        }
        if (value.getData13() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getData13());
        }
        if (value.getData14() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getData14());
        }
        // data15 is the only byte column and goes in through bindBlob rather than bindString.
        if (value.getData15() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindBlob(22, value.getData15());
        }
        final int _tmp;
        // true is stored as 1 and false as 0. Reads treat any non-zero value as true.
        _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(23, _tmp);
      }
    };
    this.__updateAdapterOfAppliedStatePOJO = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // id is set to the same value it is matched on, so the key never changes. A POJO whose id
        // has no row updates nothing and raises no error.
        return "UPDATE OR ABORT `contact_entity_table` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // Positions 1 and 3 both get the id: one fills the SET clause and one fills WHERE. For
        // example, id 7 with applied true binds 7, 1, 7.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isApplied() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public Object insertEntity(final List<ContactEntityItem> item,
      final Continuation<? super Unit> continuation) {
    // The whole list goes into one transaction. If any row aborts, the exception skips
    // setTransactionSuccessful and endTransaction rolls back the rows already inserted.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfContactEntityItem.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateApplyState(final List<AppliedStatePOJO> applyState,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the update once for each element, in list order, inside the
          // surrounding transaction.
          __updateAdapterOfAppliedStatePOJO.handleMultiple(applyState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<ContactIdPOJO>> queryNotApplied(final boolean applied) {
    // Grouping makes each contactID appear once. The HAVING clause keeps a group when its
    // isApplied value equals the bound flag, which is 1 for true and 0 for false.
    final String _sql = "SELECT contactID FROM contact_entity_table GROUP BY contactID HAVING isApplied = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = applied ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The Flow runs the query when collected and again whenever contact_entity_table is written.
    // Each insert or state update therefore emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"contact_entity_table"}, new Callable<List<ContactIdPOJO>>() {
      @Override
      public List<ContactIdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ContactIdPOJO> _result = new ArrayList<ContactIdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactIdPOJO _item;
            final String _tmpContactID;
            // contactID is the only selected column, so it is at index 0. A NULL contactID becomes
            // a ContactIdPOJO holding null, and all NULL rows fall into one group.
            if (_cursor.isNull(0)) {
              _tmpContactID = null;
            } else {
              _tmpContactID = _cursor.getString(0);
            }
            _item = new ContactIdPOJO(_tmpContactID);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every re-query of the Flow reuses the statement, so it is released only when this callable
      // is finalized, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Cursor queryAllContactIDs() {
    // This runs at once on the calling thread and returns an open Cursor over distinct contactID
    // values. The caller owns the Cursor and must close it.
    final String _sql = "SELECT contactID FROM contact_entity_table GROUP BY contactID";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Object queryContactIdList(final Continuation<? super List<ContactIdPOJO>> continuation) {
    // This is the same distinct contactID query as queryAllContactIDs. Here it runs as a
    // suspending read that maps rows into ContactIdPOJO objects and releases the statement
    // afterwards.
    final String _sql = "SELECT contactID FROM contact_entity_table GROUP BY contactID";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ContactIdPOJO>>() {
      @Override
      public List<ContactIdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ContactIdPOJO> _result = new ArrayList<ContactIdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactIdPOJO _item;
            final String _tmpContactID;
            if (_cursor.isNull(0)) {
              _tmpContactID = null;
            } else {
              _tmpContactID = _cursor.getString(0);
            }
            _item = new ContactIdPOJO(_tmpContactID);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Cursor queryAllRawContactIDs() {
    // Returns distinct rawContactID values as an open Cursor. Like queryAllContactIDs, it runs
    // synchronously and the caller must close the Cursor.
    final String _sql = "SELECT rawContactID FROM contact_entity_table GROUP BY rawContactID";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Object queryDataByContactID(final String rawID,
      final Continuation<? super List<ContactEntityItem>> continuation) {
    // The argument is compared to rawContactID, not contactID. A null argument binds NULL, and
    // rawContactID = NULL is never true in SQL, so the result is then an empty list.
    final String _sql = "SELECT * FROM contact_entity_table WHERE rawContactID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rawID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rawID);
    }
    // Cancelling the calling coroutine cancels the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ContactEntityItem>>() {
      @Override
      public List<ContactEntityItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column throws here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "contactID");
          final int _cursorIndexOfRawContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "rawContactID");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "data1");
          final int _cursorIndexOfData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "data2");
          final int _cursorIndexOfData3 = CursorUtil.getColumnIndexOrThrow(_cursor, "data3");
          final int _cursorIndexOfData4 = CursorUtil.getColumnIndexOrThrow(_cursor, "data4");
          final int _cursorIndexOfData5 = CursorUtil.getColumnIndexOrThrow(_cursor, "data5");
          final int _cursorIndexOfData6 = CursorUtil.getColumnIndexOrThrow(_cursor, "data6");
          final int _cursorIndexOfData7 = CursorUtil.getColumnIndexOrThrow(_cursor, "data7");
          final int _cursorIndexOfData8 = CursorUtil.getColumnIndexOrThrow(_cursor, "data8");
          final int _cursorIndexOfData9 = CursorUtil.getColumnIndexOrThrow(_cursor, "data9");
          final int _cursorIndexOfData10 = CursorUtil.getColumnIndexOrThrow(_cursor, "data10");
          final int _cursorIndexOfData11 = CursorUtil.getColumnIndexOrThrow(_cursor, "data11");
          final int _cursorIndexOfData12 = CursorUtil.getColumnIndexOrThrow(_cursor, "data12");
          final int _cursorIndexOfData13 = CursorUtil.getColumnIndexOrThrow(_cursor, "data13");
          final int _cursorIndexOfData14 = CursorUtil.getColumnIndexOrThrow(_cursor, "data14");
          final int _cursorIndexOfData15 = CursorUtil.getColumnIndexOrThrow(_cursor, "data15");
          final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
          // The list is presized to the row count, so no match gives an empty list, not null.
          final List<ContactEntityItem> _result = new ArrayList<ContactEntityItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactEntityItem _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpContactID;
            if (_cursor.isNull(_cursorIndexOfContactID)) {
              _tmpContactID = null;
            } else {
              _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
            }
            final String _tmpRawContactID;
            if (_cursor.isNull(_cursorIndexOfRawContactID)) {
              _tmpRawContactID = null;
            } else {
              _tmpRawContactID = _cursor.getString(_cursorIndexOfRawContactID);
            }
            final String _tmpAccountName;
            if (_cursor.isNull(_cursorIndexOfAccountName)) {
              _tmpAccountName = null;
            } else {
              _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            }
            final String _tmpAccountType;
            if (_cursor.isNull(_cursorIndexOfAccountType)) {
              _tmpAccountType = null;
            } else {
              _tmpAccountType = _cursor.getString(_cursorIndexOfAccountType);
            }
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpIsPrimary;
            if (_cursor.isNull(_cursorIndexOfIsPrimary)) {
              _tmpIsPrimary = null;
            } else {
              _tmpIsPrimary = _cursor.getString(_cursorIndexOfIsPrimary);
            }
            final String _tmpData1;
            if (_cursor.isNull(_cursorIndexOfData1)) {
              _tmpData1 = null;
            } else {
              _tmpData1 = _cursor.getString(_cursorIndexOfData1);
            }
            final String _tmpData2;
            if (_cursor.isNull(_cursorIndexOfData2)) {
              _tmpData2 = null;
            } else {
              _tmpData2 = _cursor.getString(_cursorIndexOfData2);
            }
            final String _tmpData3;
            if (_cursor.isNull(_cursorIndexOfData3)) {
              _tmpData3 = null;
            } else {
              _tmpData3 = _cursor.getString(_cursorIndexOfData3);
            }
            final String _tmpData4;
            if (_cursor.isNull(_cursorIndexOfData4)) {
              _tmpData4 = null;
            } else {
              _tmpData4 = _cursor.getString(_cursorIndexOfData4);
            }
            final String _tmpData5;
            if (_cursor.isNull(_cursorIndexOfData5)) {
              _tmpData5 = null;
            } else {
              _tmpData5 = _cursor.getString(_cursorIndexOfData5);
            }
            final String _tmpData6;
            if (_cursor.isNull(_cursorIndexOfData6)) {
              _tmpData6 = null;
            } else {
              _tmpData6 = _cursor.getString(_cursorIndexOfData6);
            }
            final String _tmpData7;
            if (_cursor.isNull(_cursorIndexOfData7)) {
              _tmpData7 = null;
            } else {
              _tmpData7 = _cursor.getString(_cursorIndexOfData7);
            }
            final String _tmpData8;
            if (_cursor.isNull(_cursorIndexOfData8)) {
              _tmpData8 = null;
            } else {
              _tmpData8 = _cursor.getString(_cursorIndexOfData8);
            }
            final String _tmpData9;
            if (_cursor.isNull(_cursorIndexOfData9)) {
              _tmpData9 = null;
            } else {
              _tmpData9 = _cursor.getString(_cursorIndexOfData9);
            }
            final String _tmpData10;
            if (_cursor.isNull(_cursorIndexOfData10)) {
              _tmpData10 = null;
            } else {
              _tmpData10 = _cursor.getString(_cursorIndexOfData10);
            }
            final String _tmpData11;
            if (_cursor.isNull(_cursorIndexOfData11)) {
              _tmpData11 = null;
            } else {
              _tmpData11 = _cursor.getString(_cursorIndexOfData11);
            }
            final String _tmpData12;
            if (_cursor.isNull(_cursorIndexOfData12)) {
              _tmpData12 = null;
            } else {
              _tmpData12 = _cursor.getString(_cursorIndexOfData12);
            }
            final String _tmpData13;
            if (_cursor.isNull(_cursorIndexOfData13)) {
              _tmpData13 = null;
            } else {
              _tmpData13 = _cursor.getString(_cursorIndexOfData13);
            }
            final String _tmpData14;
            if (_cursor.isNull(_cursorIndexOfData14)) {
              _tmpData14 = null;
            } else {
              _tmpData14 = _cursor.getString(_cursorIndexOfData14);
            }
            final byte[] _tmpData15;
            if (_cursor.isNull(_cursorIndexOfData15)) {
              _tmpData15 = null;
            } else {
              // data15 is read back as bytes, matching the bindBlob used on insert.
              _tmpData15 = _cursor.getBlob(_cursorIndexOfData15);
            }
            final boolean _tmpIsApplied;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsApplied);
            // Any non-zero stored value counts as applied, so 1 and 2 both give true and only 0
            // gives false.
            _tmpIsApplied = _tmp != 0;
            // Constructor arguments follow the table's column order, from id through isApplied.
            _item = new ContactEntityItem(_tmpId,_tmpContactID,_tmpRawContactID,_tmpAccountName,_tmpAccountType,_tmpMimeType,_tmpIsPrimary,_tmpData1,_tmpData2,_tmpData3,_tmpData4,_tmpData5,_tmpData6,_tmpData7,_tmpData8,_tmpData9,_tmpData10,_tmpData11,_tmpData12,_tmpData13,_tmpData14,_tmpData15,_tmpIsApplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and statement are freed even if a column read throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list: booleans and byte arrays map to SQLite types directly, so no type
   * converters are registered.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
