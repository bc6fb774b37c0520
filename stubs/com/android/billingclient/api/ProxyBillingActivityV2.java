// Stands in for Play Billing's proxy activity of the external offer flow: the receiver (f) it
// reports the flow's result to. The stand-in billing service never reports a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.ResultReceiver;

public class ProxyBillingActivityV2 extends Activity {
    public ResultReceiver f;
}
