package com.bravaria.missedcall.db;

import android.content.Context;

import androidx.room.h;
import androidx.room.i;

public class AppDatabaseProvider {
    private static AppDatabase instance = null;

    /**
     * context is used only on the first call. Later calls return the cached instance stored in
     * file missedcalldb.
     */
    public static AppDatabase getDatabase(Context context){
        if (instance == null) {
            i.a_2 builder = h.a(context, AppDatabase.class, "missedcalldb");
            builder.a();
            instance = (AppDatabase) builder.b();
        }
        return instance;
    }
}
