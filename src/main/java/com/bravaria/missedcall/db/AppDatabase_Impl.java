/*
 * Room implementation of AppDatabase for the single table MyCallLog. createOpenHelper() wraps a
 * delegate in a RoomOpenHelper, and that delegate creates, drops, validates and opens the schema;
 * the configured factory then builds the SQLite helper from it. The DAO is created on first
 * request and shared after that. clearAllTables() empties the table inside a transaction, then
 * checkpoints and vacuums the database.
 */
package com.bravaria.missedcall.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets the unlocked null check in callLogDao() see a DAO that another thread has
     * fully built.
     */
    private volatile CallLogDao _callLogDao;

    /**
     * Double-checked locking. The fast path reads the field without a lock. Only when it is null
     * does the method lock on this and check again, so at most one CallLogDao_Impl is built.
     */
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

    /**
     * Tracks changes to MyCallLog only. Both maps are empty because there are no shadow or view
     * tables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyCallLog");
    }

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration _configuration) {
        // The delegate carries schema version 3. RoomOpenHelper calls its methods as the database
        // is created, migrated, validated or opened.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(3) {
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // uid and is_new are the only NOT NULL columns, and uid 0 is never stored because
                // inserts turn 0 into NULL. onValidateSchema() expects exactly this shape.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MyCallLog` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `when` INTEGER, `caller` TEXT, `number` TEXT, `caller_name` TEXT, `is_new` INTEGER NOT NULL)");
                // Indexes the column that CallLogDao_Impl.getAll() sorts on.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MyCallLog_when` ON `MyCallLog` (`when`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here equals the first hash string passed to RoomOpenHelper below. The two
                // must stay identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c19beafa47f30e919e9ad4074dc08e22')");
            }

            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Drops the table, then passes _db to onDestructiveMigration() of each element of
                // mCallbacks in list order. mCallbacks may be null.
                _db.execSQL("DROP TABLE IF EXISTS `MyCallLog`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }

            }

            // Tells each registered callback, in list order, that the database was created.
            // Nothing happens when mCallbacks is null.
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the
                // elements of mCallbacks see _db.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before a migration runs.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected description of MyCallLog and compares it with what _db holds. It
            // must match the columns, nullability and index created in createAllTables(). On a mismatch both
            // descriptions are returned.
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsMyCallLog = new HashMap<String, TableInfo.Column>(6);
                // uid is the only non-null column that is also a primary key, at position 1. Every
                // other column has position 0, and only is_new shares the non-null flag, matching
                // the CREATE TABLE statement.
                _columnsMyCallLog.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsMyCallLog.put("when", new TableInfo.Column("when", "INTEGER", false, 0, null, 1));
                _columnsMyCallLog.put("caller", new TableInfo.Column("caller", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("caller_name", new TableInfo.Column("caller_name", "TEXT", false, 0, null, 1));
                _columnsMyCallLog.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMyCallLog = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesMyCallLog = new HashSet<TableInfo.Index>(1);
                // Non-unique index on `when`, mirroring the CREATE INDEX in createAllTables().
                _indicesMyCallLog.add(new TableInfo.Index("index_MyCallLog_when", false, Arrays.asList("when")));
                TableInfo _infoMyCallLog = new TableInfo("MyCallLog", _columnsMyCallLog, _foreignKeysMyCallLog, _indicesMyCallLog);
                // Reads the table as it exists in the file, so the equality check compares the
                // real schema with the expected one.
                TableInfo _existingMyCallLog = TableInfo.read(_db, "MyCallLog");
                if (!_infoMyCallLog.equals(_existingMyCallLog)) {
                    return new RoomOpenHelper.ValidationResult(false, "MyCallLog(com.bravaria.missedcall.db.MyCallLog).\n Expected:\n" + _infoMyCallLog + "\n Found:\n" + _existingMyCallLog);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "c19beafa47f30e919e9ad4074dc08e22", "38a144d17c384475cf24548d619ad390");
        // Builds the SQLite configuration from the Room configuration's context and database name.
        // The RoomOpenHelper is set as its callback, so the delegate's hooks receive the open
        // events.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder configBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
        configBuilder.name(_configuration.name);
        configBuilder.callback(_openHelper);
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqLiteConfig = configBuilder.build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqLiteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MyCallLog`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the vacuum is skipped while an outer
            // transaction is still open on _db.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
