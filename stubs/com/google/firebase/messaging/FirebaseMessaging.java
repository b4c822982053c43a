/*
 * Stand-in for Firebase Cloud Messaging's topic client (not served here). No server is reached:
 * a(topic) records the subscription in the string set "topics" of the SharedPreferences file
 * "firebase".
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import c.b.b.c_2;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging a() {
        return instance;
    }

    public synchronized void a(String topic) {
        SharedPreferences prefs = c_2.b().getSharedPreferences("firebase", Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }
}
