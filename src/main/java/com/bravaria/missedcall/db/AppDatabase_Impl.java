package com.bravaria.missedcall.db;

import androidx.room.f_2;
import androidx.room.i;
import androidx.room.k;
import androidx.room.r.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so a thread that skips the lock still sees a fully constructed DAO.
     */
    private volatile CallLogDao _callLogDao;

    @Override
    public CallLogDao callLogDao() {
        if (_callLogDao != null) {
            return _callLogDao;
        } else {
            synchronized(this) {
                if(_callLogDao == null) {
                    _callLogDao = new CallLogDao_Impl(this);
                }
                return _callLogDao;
            }
        }
    }

    @Override
    protected f_2 d() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // MyCallLog is the only table listed, with no shadow or view tables.
        return new f_2(this, _shadowTablesMap, _viewTables, "MyCallLog");
    }

    @Override
    protected b.m.a.c_2 a(androidx.room.a_2 _configuration) {
        final k _openHelper = new k(_configuration, new k.a_2(3) {
            public void a(b.m.a.b_2 _db) {
                // The name when is backquoted because WHEN is an SQL keyword. is_new is NOT NULL
                // because it maps to a primitive boolean.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MyCallLog` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `when` INTEGER, `caller` TEXT, `number` TEXT, `caller_name` TEXT, `is_new` INTEGER NOT NULL)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MyCallLog_when` ON `MyCallLog` (`when`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here equals the first hash string passed to k below. The two
                // must stay identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c19beafa47f30e919e9ad4074dc08e22')");
            }

            public void b(b.m.a.b_2 _db) {
                // Drops the table, then passes _db to b() of each element of g in list order. g
                // may be null.
                _db.execSQL("DROP TABLE IF EXISTS `MyCallLog`");
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((i.b_2)AppDatabase_Impl.this.g.get(_i)).b(_db);
                    }
                }

            }

            protected void c(b.m.a.b_2 _db) {
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((i.b_2)AppDatabase_Impl.this.g.get(_i)).a(_db);
                    }
                }

            }

            public void d(b.m.a.b_2 _db) {
                // Field a is assigned before a(_db) and before the elements of g see _db.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((i.b_2)AppDatabase_Impl.this.g.get(_i)).c(_db);
                    }
                }

            }

            public void e(b.m.a.b_2 _db) {
            }

            public void f(b.m.a.b_2 _db) {
                androidx.room.r.c_2.a(_db);
            }

            // Builds the expected description of MyCallLog and compares it with what _db holds. It
            // must match the columns, nullability and index created in a(). On a mismatch both
            // descriptions are returned.
            protected k.b_2 g(b.m.a.b_2 _db) {
                HashMap<String, e_2.a_2> _columnsMyCallLog = new HashMap<String, e_2.a_2>(6);
                _columnsMyCallLog.put("uid", new e_2.a_2("uid", "INTEGER", true, 1, null, 1));
                _columnsMyCallLog.put("when", new e_2.a_2("when", "INTEGER", false, 0, null, 1));
                _columnsMyCallLog.put("caller", new e_2.a_2("caller", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("number", new e_2.a_2("number", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("caller_name", new e_2.a_2("caller_name", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("is_new", new e_2.a_2("is_new", "INTEGER", true, 0, null, 1));
                HashSet<e_2.b_2> _foreignKeysMyCallLog = new HashSet<e_2.b_2>(0);
                HashSet<e_2.d_2> _indicesMyCallLog = new HashSet<e_2.d_2>(1);
                _indicesMyCallLog.add(new e_2.d_2("index_MyCallLog_when", false, Arrays.asList("when")));
                e_2 _infoMyCallLog = new e_2("MyCallLog", _columnsMyCallLog, _foreignKeysMyCallLog, _indicesMyCallLog);
                e_2 _existingMyCallLog = e_2.a(_db, "MyCallLog");
                if (!_infoMyCallLog.equals(_existingMyCallLog)) {
                    return new k.b_2(false, "MyCallLog(com.bravaria.missedcall.db.MyCallLog).\n Expected:\n" + _infoMyCallLog + "\n Found:\n" + _existingMyCallLog);
                } else {
                    return new k.b_2(true, null);
                }
            }
        }, "c19beafa47f30e919e9ad4074dc08e22", "38a144d17c384475cf24548d619ad390");
        b.m.a.c_2.b_2.a_2 configBuilder = b.m.a.c_2.b_2.a(_configuration.b);
        configBuilder.a(_configuration.c);
        configBuilder.a(_openHelper);
        final b.m.a.c_2.b_2 _sqLiteConfig = configBuilder.a();
        final b.m.a.c_2 _helper = _configuration.a.a(_sqLiteConfig);
        return _helper;
    }
}
