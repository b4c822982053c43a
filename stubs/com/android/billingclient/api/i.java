/*
 * Stand-in for the Play Billing library's consume listener (not served here): a(result, token)
 * once a consume request is answered.
 */
package com.android.billingclient.api;

public interface i {

    void a(f_2 billingResult, String purchaseToken);
}
