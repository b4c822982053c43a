/*
 * Stand-in for the Play Billing library's connection listener (not served here): a(result) when
 * the connection is set up, a() when it is lost.
 */
package com.android.billingclient.api;

public interface d_2 {

    void a(f_2 billingResult);

    void a();
}
