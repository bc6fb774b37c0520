// Stands in for Play Billing's BillingResult: the billing response code (a).
package com.android.billingclient.api;

public final class BillingResult {
    public final int a;

    public BillingResult(int responseCode) {
        this.a = responseCode;
    }
}
