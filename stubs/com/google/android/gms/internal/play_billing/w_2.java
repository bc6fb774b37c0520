// Stands in for Play Billing's renamed logging and result helper: h logs a warning; e reads the
// billing response code a result intent carries (RESPONSE_CODE), 6 (error) when there is none.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingResult;

public final class w_2 {
    private w_2() {
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static BillingResult e(Intent intent, String tag) {
        if (intent == null || !intent.hasExtra("RESPONSE_CODE")) {
            h(tag, "No billing response code in the result.");
            return new BillingResult(6);
        }
        return new BillingResult(intent.getIntExtra("RESPONSE_CODE", 6));
    }
}
