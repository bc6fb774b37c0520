// Stands in for Tink's internal Util (renamed M4.r): b turns a printable ASCII string into bytes.
package M4;

import com.google.crypto.tink.internal.Util;

public final class r_2 {
    private r_2() {
    }

    public static T4.a_2 b(String s) {
        return new T4.a_2(Util.toBytesFromPrintableAscii(s));
    }
}
