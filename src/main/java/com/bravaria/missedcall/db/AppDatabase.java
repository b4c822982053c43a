package com.bravaria.missedcall.db;

import androidx.room.i;

public abstract class AppDatabase extends i {
    /**
     * Returns the DAO for the MyCallLog table.
     */
    public abstract CallLogDao callLogDao();
}
