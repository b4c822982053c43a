/*
 * Stand-in for the Play Billing library's purchases-updated listener (not served here): a(result,
 * purchases) after a purchase flow. This stand-in runs no purchase flow, so it is never called.
 */
package com.android.billingclient.api;

import java.util.List;

public interface l {

    void a(f_2 billingResult, List<j> purchases);
}
