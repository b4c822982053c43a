/*
 * Implements CallLogDao with SQL on MyCallLog. Each write runs in its own transaction: insert
 * binds a CallLog through an insertion adapter, while markAllAsRead and deleteAll reuse shared
 * prepared statements. getAll() turns each cursor row back into a CallLog, newest `when` first.
 */
package com.bravaria.missedcall.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Derived class of {@link CallLogDao} that is generated to perform queries.
 */
public final class CallLogDao_Impl implements CallLogDao {
  private final RoomDatabase __db;

  /**
   * Binds a CallLog's fields to the six placeholders of the insert statement, in column order.
   */
  private final androidx.room.EntityInsertionAdapter<CallLog>
      insertAdapter;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsRead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;


  public CallLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns uid 0 into NULL, so AUTOINCREMENT picks the next id; a fresh CallLog
        // with uid 0 gets a new row. A nonzero uid is inserted as given, and OR ABORT makes a
        // duplicate uid fail the statement.
        return "INSERT OR ABORT INTO `MyCallLog` (`uid`,`when`,`caller`,`number`,`caller_name`,`is_new`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        stmt.bindLong(1, value.getUid());
        // A null field is bound with bindNull, because passing a null Long to bindLong would fail
        // on unboxing.
        if (value.getWhen() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getWhen());
        }
        if (value.getCaller() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCaller());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        if (value.getCallerName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCallerName());
        }
        final int _tmp;
        // Stores true as 1 and false as 0. markAllAsRead() matches on is_new = 1, and getAll()
        // reads any nonzero value as true.
        _tmp = value.isNew() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Each call acquires and then releases the statement, so one compiled statement is reused
    // across calls.
    this.__preparedStmtOfMarkAllAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates only rows still marked new; rows already at 0 are left alone.
        final String _query = "UPDATE MyCallLog SET is_new = 0 WHERE is_new = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MyCallLog";
        return _query;
      }
    };
  }

  @Override
  public void insert(CallLog callLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, for example on a duplicate uid, the exception passes through and the
      // transaction ends without being marked successful.
      insertAdapter.insert(callLog);
      // setTransactionSuccessful() is reached only if the insert succeeds. endTransaction() runs in finally, so it runs even when the
      // insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllAsRead() {
    __db.assertNotSuspendingTransaction();
    // The statement is obtained before beginTransaction() and handed back through release(_stmt) in
    // finally, after endTransaction().
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllAsRead.acquire();
    __db.beginTransaction();
    try {
      // The count of changed rows is returned by this call and then discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllAsRead.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<CallLog> getAll() {
    // Rows with a larger `when` come first. SQLite sorts NULL below every value, so rows without a
    // time come last.
    final String _sql = "SELECT * FROM MyCallLog ORDER BY `when` DESC";
    // Takes no bind arguments. release() in finally hands the query object back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, before the loop, and a missing column throws
      // immediately.
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfCaller = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "caller");
      final int _cursorIndexOfNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfCallerName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "caller_name");
      final int _cursorIndexOfIsNew = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallLog _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCaller;
        _tmpCaller = _cursor.getString(_cursorIndexOfCaller);
        final String _tmpCallerName;
        _tmpCallerName = _cursor.getString(_cursorIndexOfCallerName);
        final Long _tmpWhen;
        // The isNull check keeps a NULL `when` as null; getLong would return 0.
        if (_cursor.isNull(_cursorIndexOfWhen)) {
          _tmpWhen = null;
        } else {
          _tmpWhen = _cursor.getLong(_cursorIndexOfWhen);
        }
        final boolean _tmpIsNew;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNew);
        _tmpIsNew = _tmp != 0;
        _item = new CallLog(_tmpNumber,_tmpCaller,_tmpCallerName,_tmpWhen,_tmpIsNew);
        // uid is not a constructor parameter, so it is set through setUid() after the object is
        // built.
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if building a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
