/*
 * Starts Firebase with the stored context and asks for the instance id. It then turns the
 * listener's answer into the result object that fetchInstanceToken hands back before the answer
 * arrives. A null or empty token and any exception thrown while starting the request are both
 * reported as failures, so a success never carries an empty token.
 */
package com.bravaria.missedcall.services;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import e.a.b.a_2;

/**
 * Fetches this install's instance token for the setup pages that send it to the backend.
 */
public class TokenRegistrar {

    /**
     * Held for the Firebase start done on every fetch; any Context works.
     */
    private Context context;

    public TokenRegistrar(Context context) {
        this.context = context;
    }

    /**
     * Resolves with the instance token, or rejects when it cannot be obtained or is empty.
     */
    public a_2<String> fetchInstanceToken() {
        // Returned at once; the listener below completes it later.
        final a_2<String> result = new a_2<>();

        try {
            // Firebase is started first, as MainActivity does, so the instance id is available.
            c.b.b.c_2.a(context);
            FirebaseInstanceId.k().c().a(new c.b.a.b.g.e_2<com.google.firebase.iid.a_2>() {
                @Override
                public void a(com.google.firebase.iid.a_2 instanceIdResult) {
                    String token = instanceIdResult.a();
                    // Null and empty are treated alike, so callers get a usable token or an error,
                    // never a blank string.
                    if (token == null || token.isEmpty()) {
                        result.a(new Exception("no instance token"));
                    } else {
                        result.a(token);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request reach the caller through the result
            // rather than being thrown out of this method.
            result.a(e);
        }

        return result;
    }
}
