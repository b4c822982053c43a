/*
 * Room database whose only data access object is CallLogDao, returned by callLogDao().
 */
package com.bravaria.missedcall.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract CallLogDao callLogDao();
}
