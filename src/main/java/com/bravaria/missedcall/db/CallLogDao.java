/*
 * Operations on stored calls: read all, insert one, mark all as read, delete all.
 */
package com.bravaria.missedcall.db;

import java.util.List;

public interface CallLogDao {
    List<CallLog> getAll();

    void insert(CallLog callLog);

    void markAllAsRead();

    void deleteAll();
}
