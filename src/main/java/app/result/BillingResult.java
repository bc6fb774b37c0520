package app.result;

import android.content.Intent;

/**
 * An activity's result: its code and data.
 */
public class BillingResult {
    public final int resultCode;
    public final Intent data;

    public BillingResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
