// Stands in for Tink's TinkFipsUtil (renamed J4.a): a() tells whether only FIPS algorithms may run.
package J4;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public final class a_2 {
    private a_2() {
    }

    public static boolean a() {
        return TinkFipsUtil.useOnlyFips();
    }
}
