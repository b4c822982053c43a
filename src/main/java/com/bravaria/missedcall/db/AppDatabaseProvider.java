/*
 * Lazily builds one AppDatabase for the whole process, backed by the file "missedcalldb", and
 * returns that instance on every later call.
 */
package com.bravaria.missedcall.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public class AppDatabaseProvider {
    private static AppDatabase instance = null;

    /**
     * synchronized keeps two threads from both seeing null and building two databases.
     */
    public static synchronized AppDatabase getDatabase(Context context){
        if (instance == null) {
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "missedcalldb");
            // Turns off Room's check that rejects queries made on the main thread.
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
        return instance;
    }
}
