// Stands in for Play Billing's internal to-string helper value (renamed): a value (a) and the
// next holder (b).
package com.google.android.gms.internal.play_billing;

public final class m_2 {
    public Object a;
    public m_2 b;
}
