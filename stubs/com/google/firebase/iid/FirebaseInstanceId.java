/*
 * Stand-in for Firebase's instance id (not served here). No Firebase server is reached: the token
 * is made here at random (SecureRandom) and kept in the SharedPreferences file "firebase" until
 * a() deletes it; the next c() then makes a new one. c() gives a task of the token.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import c.b.a.b.g.h;
import c.b.b.c_2;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId k() {
        return instance;
    }

    public h<a_2> c() {
        h<a_2> task = new h<>();
        task.b(new a_2(token()));
        return task;
    }

    public synchronized void a() {
        prefs().edit().remove("token").commit();
    }

    // the kept token, made when there is none
    private synchronized String token() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    private static SharedPreferences prefs() {
        return c_2.b().getSharedPreferences("firebase", Context.MODE_PRIVATE);
    }
}
