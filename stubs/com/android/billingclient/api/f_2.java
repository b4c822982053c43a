/*
 * Stand-in for the Play Billing library's call result (not served here): a() is the response
 * code, 0 for success.
 */
package com.android.billingclient.api;

public class f_2 {

    private final int code;

    f_2(int code) {
        this.code = code;
    }

    public int a() {
        return this.code;
    }
}
