/*
 * Checks the Room call-log DAO under Robolectric. The first test uses the database from
 * AppDatabaseProvider for insert, ordered read, mark-read and delete. The second uses private
 * databases built by `open`. `open` lets Room create the schema, optionally swaps in a hand-made
 * table, and rewinds the stored version to 2. It then reopens through an empty 2→3 migration, so
 * Room validates the table on the first query after reopening.
 */
package com.bravaria.missedcall.db;

import static org.junit.Assert.*;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // 19: insert, newest first with no time last, mark all as read, delete all
    @Test
    public void insertListMarkReadAndDeleteAll() {
        CallLogDao dao = AppDatabaseProvider.getDatabase(app).callLogDao();
        // Clears any rows already present, so the size and order checks below see only the three
        // rows inserted here.
        dao.deleteAll();
        dao.insert(new CallLog("n1", "+391", "Anna", 1000L, true));
        dao.insert(new CallLog("n2", "+392", null, null, true));
        dao.insert(new CallLog("n1", "+393", null, 3000L, true));
        // Expected order is by `when`, newest first, with null last: 3000 (+393), then 1000 (+391,
        // Anna), then the row with no time (+392).
        List<CallLog> all = dao.getAll();
        assertEquals(3, all.size());
        assertEquals("+393", all.get(0).getCaller());
        assertEquals("Anna", all.get(1).getCallerName());
        assertEquals(Long.valueOf(1000), all.get(1).getWhen());
        assertNull(all.get(2).getWhen());
        assertTrue(all.get(2).isNew());
        assertNotEquals(all.get(0).getUid(), all.get(1).getUid());
        dao.markAllAsRead();
        for (CallLog c : dao.getAll()) assertFalse(c.isNew());
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    // 19: the schema check passes the created table, refuses a wrong one
    @Test
    public void schemaCheckRefusesWrongTable() {
        AppDatabase good = open("good", false), bad = open("bad", true);
        // Room opens lazily, so this query is what runs the migration and the schema check; the
        // good database must pass it.
        good.callLogDao().getAll();
        good.close();
        try {
            bad.callLogDao().getAll();
            fail();
        } catch (IllegalStateException e) {
            // The refusal message has to name the table, MyCallLog, so it is clear which table
            // failed validation.
            assertTrue(e.getMessage(), e.getMessage().contains("MyCallLog"));
        } finally {
            bad.close();
        }
    }

    // The created database back at version 2, reopened through a migration.
    private AppDatabase open(String name, boolean wrongTable) {
        AppDatabase created = Room.databaseBuilder(app, AppDatabase.class, name).allowMainThreadQueries().build();
        // The query makes Room create the file and table before the plain SQLite handle edits
        // them.
        created.callLogDao().getAll();
        created.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (wrongTable) {
            // Swaps Room's table for a hand-written definition that the validation after migration
            // has to reject.
            db.execSQL("DROP TABLE MyCallLog");
            db.execSQL("CREATE TABLE MyCallLog (uid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `when` INTEGER, caller TEXT, number TEXT, is_new INTEGER NOT NULL)");
        }
        // Rewinding the version makes the reopen go through the 2→3 migration; the empty migration
        // leaves the table as it is for validation.
        db.setVersion(2);
        db.close();
        return Room.databaseBuilder(app, AppDatabase.class, name).allowMainThreadQueries().addMigrations(new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
            }
        }).build();
    }
}
