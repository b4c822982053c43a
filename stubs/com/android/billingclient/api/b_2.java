/*
 * Stand-in for the Play Billing library's client (not served here). No store is reached:
 * a(listener) connects with code 0, a("inapp") answers code 0 with the purchases held, which is
 * none (unpaid) unless a test's own call added one through addPurchaseForTest, and a(params,
 * listener) consumes a held purchase with code 0 (8 when the token is not held). Listeners run on
 * the main looper.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    // purchases held, only ever added by a test
    private static final List<j> purchases = new ArrayList<>();

    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_3 a(Context context) {
        return new b_3(context);
    }

    /**
     * For tests only: holds a purchased item with this token, as if the user had bought it.
     */
    public static void addPurchaseForTest(String purchaseToken) {
        synchronized (purchases) {
            purchases.add(new j(1, purchaseToken));
        }
    }

    /**
     * For tests only: drops every purchase added by addPurchaseForTest.
     */
    public static void clearPurchasesForTest() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    // starts the connection; it always succeeds
    public void a(final d_2 listener) {
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new f_2(0));
            }
        });
    }

    // lists the purchases of a type; only "inapp" purchases are held
    public j.a_2 a(String skuType) {
        List<j> list = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            synchronized (purchases) {
                list.addAll(purchases);
            }
        }
        return new j.a_2(0, list);
    }

    // consumes a held purchase
    public void a(final h params, final i listener) {
        boolean held = false;
        synchronized (purchases) {
            for (j purchase : purchases) {
                if (purchase.c().equals(params.d())) {
                    purchases.remove(purchase);
                    held = true;
                    break;
                }
            }
        }
        final int code = held ? 0 : 8;
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new f_2(code), params.d());
            }
        });
    }

    /**
     * Stand-in for the client builder: a(listener) takes the purchases listener, b() enables
     * pending purchases, a() builds the client.
     */
    public static class b_3 {

        private final Context context;

        private b_3(Context context) {
            this.context = context;
        }

        /**
         * The listener is dropped, so purchase updates never reach the app, whereas the Play
         * Billing builder keeps it.
         */
        public b_3 a(l listener) {
            return this;
        }

        public b_3 b() {
            return this;
        }

        /**
         * This builds even without a listener or with pending purchases not enabled, where the
         * Play Billing builder throws IllegalArgumentException.
         */
        public b_2 a() {
            return new b_2(this.context);
        }
    }
}
