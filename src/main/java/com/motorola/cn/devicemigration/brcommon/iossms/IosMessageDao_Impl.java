/*
 * Reads and writes IosMessageItem rows through Room: a batch insert, a full-row update, an update
 * of only the applied flag, a delete of every row, a read of the whole table, and a flow of ids
 * filtered by the applied flag. The constructor builds each statement adapter once against the one
 * database it is given, and every method reuses those adapters. Suspending methods hand their work
 * to CoroutinesRoom as a write transaction. Blocking methods open their own transaction and first
 * assert that they are not inside a suspending one. The insert and the full update bind columns in
 * one shared order through bindItem, and reads look the columns up by name.
 */
package com.motorola.cn.devicemigration.brcommon.iossms;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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

/**
 * Room DAO for the IosMessageItem table of the ios_message database.
 */
public final class IosMessageDao_Impl implements IosMessageDao {
  /**
   * Every statement is compiled against this database and every transaction is opened on it; all
   * adapters built in the constructor share it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert; it compiles the statement once and binds each list element through
   * bindItem.
   */
  private final EntityInsertionAdapter<IosMessageItem> __insertionAdapterOfIosMessageItem;

  /**
   * Used by updateIosMessageItem; it rewrites the whole row whose id matches.
   */
  private final EntityDeletionOrUpdateAdapter<IosMessageItem> __updateAdapterOfIosMessageItem;

  /**
   * Used by both updateApplyState overloads; it writes only id and isApplied from an
   * AppliedStatePOJO into the matching IosMessageItem row.
   */
  private final EntityDeletionOrUpdateAdapter<AppliedStatePOJO> __updateAdapterOfAppliedStatePOJOAsIosMessageItem;

  /**
   * One compiled delete that is reused while no other call holds it; deleteAll acquires and
   * releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IosMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binding goes through bindItem, so the insert and the full update cannot drift apart in
    // column order.
    this.__insertionAdapterOfIosMessageItem = new EntityInsertionAdapter<IosMessageItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next AUTOINCREMENT value;
        // a duplicate id aborts the insert.
        return "INSERT OR ABORT INTO `IosMessageItem` (`messageId`,`text`,`account`,`isRead`,`isFromMe`,`hasAttachment`,`date`,`subject`,`isApplied`,`id`,`attachmentFilename`,`attachmentMimeType`,`attachmentFilePath`,`attachmentFileLength`,`chatId`,`handleId`,`threadId`,`address`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IosMessageItem value) {
        bindItem(stmt, value);
      }
    };
    this.__updateAdapterOfIosMessageItem = new EntityDeletionOrUpdateAdapter<IosMessageItem>(__db) {
      @Override
      public String createQuery() {
        // Every column is written back; the row is matched by its id.
        return "UPDATE OR REPLACE `IosMessageItem` SET `messageId` = ?,`text` = ?,`account` = ?,`isRead` = ?,`isFromMe` = ?,`hasAttachment` = ?,`date` = ?,`subject` = ?,`isApplied` = ?,`id` = ?,`attachmentFilename` = ?,`attachmentMimeType` = ?,`attachmentFilePath` = ?,`attachmentFileLength` = ?,`chatId` = ?,`handleId` = ?,`threadId` = ?,`address` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IosMessageItem value) {
        bindItem(stmt, value);
        // Parameter 19 is the WHERE id, and bindItem already bound the same id at 10, so an item
        // with id 7 binds 7 twice and its row keeps its key.
        stmt.bindLong(19, value.getId());
      }
    };
    this.__updateAdapterOfAppliedStatePOJOAsIosMessageItem = new EntityDeletionOrUpdateAdapter<AppliedStatePOJO>(__db) {
      @Override
      public String createQuery() {
        // The id is written back unchanged, so only isApplied changes; an id with no row is left
        // alone without error.
        return "UPDATE OR REPLACE `IosMessageItem` SET `id` = ?,`isApplied` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppliedStatePOJO value) {
        // Example: id 5 marked as applied binds 5, 1, 5, which touches row 5 and no other.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.isApplied() ? 1 : 0);
        stmt.bindLong(3, value.getId());
      }
    };
    // The DELETE has no placeholders, so the shared statement needs no binding before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM iosmessageitem";
        return _query;
      }
    };
  }

  /** Binds the 18 columns in table order (parameters 1..18); the id goes through nullif on insert. */
  private static void bindItem(SupportSQLiteStatement stmt, IosMessageItem value) {
    stmt.bindLong(1, value.getMessageId());
    stmt.bindString(2, value.getText());
    stmt.bindString(3, value.getAccount());
    // isRead and isFromMe are already integers and are stored as given, unlike the converted
    // booleans that follow.
    stmt.bindLong(4, value.isRead());
    stmt.bindLong(5, value.isFromMe());
    // Booleans are stored as 1 for true and 0 for false.
    stmt.bindLong(6, value.getHasAttachment() ? 1 : 0);
    stmt.bindLong(7, value.getDate());
    stmt.bindString(8, value.getSubject());
    stmt.bindLong(9, value.isApplied() ? 1 : 0);
    stmt.bindLong(10, value.getId());
    // The three attachment strings and the address go through bindNullable, so a null among them
    // is stored as NULL. text, account and subject are bound with bindString directly.
    bindNullable(stmt, 11, value.getAttachmentFilename());
    bindNullable(stmt, 12, value.getAttachmentMimeType());
    bindNullable(stmt, 13, value.getAttachmentFilePath());
    stmt.bindLong(14, value.getAttachmentFileLength());
    stmt.bindLong(15, value.getChatId());
    stmt.bindLong(16, value.getHandleId());
    stmt.bindLong(17, value.getThreadId());
    bindNullable(stmt, 18, value.getAddress());
  }

  /**
   * Writes SQL NULL for a null value and the string otherwise, so the nullable columns read back
   * as null.
   */
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Suspends while Room runs the callable as a write transaction. An empty list commits with no
   * rows written.
   */
  @Override
  public Object insert(final List<IosMessageItem> list, final Continuation<? super Unit> continuation) {
    // The whole list goes in one transaction, so a failure on any row leaves none of it written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfIosMessageItem.insert(list);
          // Reached only when every row was inserted; without it endTransaction rolls the batch
          // back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Blocking update of one row, matched by id. A row with no match changes nothing and raises no
   * error.
   */
  @Override
  public void updateIosMessageItem(final IosMessageItem iosMessageItem) {
    // Fails fast when the call comes from a context tied to a suspending Room transaction that a
    // blocking transaction here could not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIosMessageItem.handle(iosMessageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the partial update once per element inside this one transaction. An empty
   * list changes nothing, and a failing element undoes the earlier ones.
   */
  @Override
  public Object updateApplyState(final List<AppliedStatePOJO> appliedStatePOJO,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAppliedStatePOJOAsIosMessageItem.handleMultiple(appliedStatePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Single-element form of the overload above, in its own transaction. An id with no row is
   * ignored.
   */
  @Override
  public Object updateApplyState(final AppliedStatePOJO appliedStatePOJO,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAppliedStatePOJOAsIosMessageItem.handle(appliedStatePOJO);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Blocking removal of every row in one transaction. On an empty table it commits with nothing
   * deleted.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back so the next deleteAll reuses the compiled form instead of
      // compiling it again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Blocking read of the whole table into memory. There is no ORDER BY, so rows come back in
   * SQLite's natural order. An empty table gives an empty list, never null.
   */
  @Override
  public List<IosMessageItem> queryAllMessage() {
    final String _sql = "Select * from iosmessageitem";
    // The 0 is the bind-argument count, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No copy and no cancellation signal: the cursor is read in place and closed in the finally
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws before any
      // row is read.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromMe");
      final int _cursorIndexOfHasAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachment");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfIsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplied");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAttachmentFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentFilename");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentMimeType");
      final int _cursorIndexOfAttachmentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentFilePath");
      final int _cursorIndexOfAttachmentFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentFileLength");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfHandleId = CursorUtil.getColumnIndexOrThrow(_cursor, "handleId");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      // Presized from getCount, so the list does not grow while rows are added.
      final List<IosMessageItem> _result = new ArrayList<IosMessageItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // hasAttachment and isApplied are rebuilt with != 0, so any non-zero stored value reads as
        // true.
        final IosMessageItem _item = new IosMessageItem(
            _cursor.getInt(_cursorIndexOfMessageId),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfAccount),
            _cursor.getInt(_cursorIndexOfIsRead),
            _cursor.getInt(_cursorIndexOfIsFromMe),
            _cursor.getInt(_cursorIndexOfHasAttachment) != 0,
            _cursor.getLong(_cursorIndexOfDate),
            _cursor.getString(_cursorIndexOfSubject),
            _cursor.getInt(_cursorIndexOfIsApplied) != 0);
        // The fields outside the constructor are set after the item is built; NULL stays null.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setAttachmentFilename(_cursor.isNull(_cursorIndexOfAttachmentFilename) ? null : _cursor.getString(_cursorIndexOfAttachmentFilename));
        _item.setAttachmentMimeType(_cursor.isNull(_cursorIndexOfAttachmentMimeType) ? null : _cursor.getString(_cursorIndexOfAttachmentMimeType));
        _item.setAttachmentFilePath(_cursor.isNull(_cursorIndexOfAttachmentFilePath) ? null : _cursor.getString(_cursorIndexOfAttachmentFilePath));
        _item.setAttachmentFileLength(_cursor.getLong(_cursorIndexOfAttachmentFileLength));
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        _item.setHandleId(_cursor.getInt(_cursorIndexOfHandleId));
        _item.setThreadId(_cursor.getLong(_cursorIndexOfThreadId));
        _item.setAddress(_cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to Room's pool only after the cursor is closed.
      _statement.release();
    }
  }

  /**
   * Emits the ids whose isApplied equals the argument, once when collected and again after each
   * change to iosmessageitem. Passing false selects the rows not yet applied.
   */
  @Override
  public Flow<List<IdPOJO>> queryNotApplied(final boolean applied) {
    final String _sql = "Select id from iosmessageitem where isApplied == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The boolean is bound once as 1 or 0; the flow re-runs the same bound statement whenever the
    // table changes.
    _statement.bindLong(1, applied ? 1 : 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"iosmessageitem"}, new Callable<List<IdPOJO>>() {
      @Override
      public List<IdPOJO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IdPOJO> _result = new ArrayList<IdPOJO>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Column 0 is id, the only column the query selects.
            _result.add(new IdPOJO(_cursor.getInt(0)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement stays bound for every re-run of the flow, so it is released only here.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
