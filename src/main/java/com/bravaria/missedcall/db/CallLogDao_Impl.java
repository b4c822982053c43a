package com.bravaria.missedcall.db;

import android.database.Cursor;

import androidx.room.i;
import androidx.room.l;
import androidx.room.o;

import b.m.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Derived class of {@link CallLogDao} that is generated to perform queries.
 */
public final class CallLogDao_Impl implements CallLogDao {
  private final i __db;

  private final androidx.room.b_2<CallLog>
      insertAdapter;

  private final o __preparedStmtOfMarkAllAsRead;

  private final o __preparedStmtOfDeleteAll;


  public CallLogDao_Impl(i __db) {
    this.__db = __db;
    this.insertAdapter = new androidx.room.b_2<CallLog>(__db) {
      @Override
      public String c() {
        // nullif turns uid 0 into NULL so AUTOINCREMENT assigns a key. A nonzero uid is inserted
        // as given, and OR ABORT fails if it already exists.
        return "INSERT OR ABORT INTO `MyCallLog` (`uid`,`when`,`caller`,`number`,`caller_name`,`is_new`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, CallLog value) {
        // Parameter indices 1 to 6 follow the column order in the INSERT text above.
        stmt.bindLong(1, value.getUid());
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
        // Stored as 1 or 0. getAll treats any nonzero value as true.
        _tmp = value.isNew() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfMarkAllAsRead = new o(__db) {
      @Override
      public String c() {
        // The WHERE clause limits the update to rows that actually change.
        final String _query = "UPDATE MyCallLog SET is_new = 0 WHERE is_new = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new o(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM MyCallLog";
        return _query;
      }
    };
  }

  @Override
  public void insert(CallLog callLog) {
    __db.b();
    __db.c();
    try {
      insertAdapter.a(callLog);
      // k() is reached only if the insert succeeds. e() runs in finally, so it runs even when the
      // insert throws.
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public void markAllAsRead() {
    __db.b();
    // The statement is obtained before c() and handed back through a(_stmt) in finally, after e().
    final f_2 _stmt = __preparedStmtOfMarkAllAsRead.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.k();
    } finally {
      __db.e();
      __preparedStmtOfMarkAllAsRead.a(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDeleteAll.a();
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.k();
    } finally {
      __db.e();
      __preparedStmtOfDeleteAll.a(_stmt);
    }
  }

  @Override
  public List<CallLog> getAll() {
    // With DESC, SQLite places rows whose when is NULL last.
    final String _sql = "SELECT * FROM MyCallLog ORDER BY `when` DESC";
    final l _statement = l.b(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.r.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = androidx.room.r.b_2.a(_cursor, "uid");
      final int _cursorIndexOfWhen = androidx.room.r.b_2.a(_cursor, "when");
      final int _cursorIndexOfCaller = androidx.room.r.b_2.a(_cursor, "caller");
      final int _cursorIndexOfNumber = androidx.room.r.b_2.a(_cursor, "number");
      final int _cursorIndexOfCallerName = androidx.room.r.b_2.a(_cursor, "caller_name");
      final int _cursorIndexOfIsNew = androidx.room.r.b_2.a(_cursor, "is_new");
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
        // getLong cannot represent NULL, so the column is checked first to keep a null when
        // distinct from 0.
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
        final int _tmpUid;
        // uid is set after construction because the constructor takes no uid.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading a row throws.
      _cursor.close();
      _statement.d();
    }
  }
}
