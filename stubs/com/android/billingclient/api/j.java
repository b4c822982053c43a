/*
 * Stand-in for the Play Billing library's purchase (not served here): b() is the purchase state
 * (1 purchased), c() the purchase token. Only b_2.addPurchaseForTest makes one.
 */
package com.android.billingclient.api;

import java.util.List;

public class j {

    private final int state;
    private final String token;

    j(int state, String token) {
        this.state = state;
        this.token = token;
    }

    public int b() {
        return this.state;
    }

    public String c() {
        return this.token;
    }

    /**
     * Stand-in for the answer to a purchases query: c() is the response code, b() the purchases.
     */
    public static class a_2 {

        private final int code;
        private final List<j> purchases;

        a_2(int code, List<j> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public int c() {
            return this.code;
        }

        public List<j> b() {
            return this.purchases;
        }
    }
}
