/*
 * Stand-in for the Play Billing library's consume parameters (not served here): h.c() gives a
 * builder whose a(payload) takes the developer payload (accepted, not used), b(token) the
 * purchase token, and a() builds.
 */
package com.android.billingclient.api;

public class h {

    private final String token;

    private h(String token) {
        this.token = token;
    }

    public static a_2 c() {
        return new a_2();
    }

    // the purchase token to consume
    String d() {
        return this.token;
    }

    public static class a_2 {

        private String token;

        private a_2() {
        }

        public a_2 a(String payload) {
            return this;
        }

        public a_2 b(String token) {
            this.token = token;
            return this;
        }

        /**
         * This builds even with no token set, whereas the library's builder requires a purchase
         * token.
         */
        public h a() {
            return new h(this.token);
        }
    }
}
