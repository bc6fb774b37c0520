// Stands in for Kotlin's intrinsics (renamed v7.h, Intrinsics): hands on to kotlin-stdlib.
package v7;

import kotlin.jvm.internal.Intrinsics;

public final class h_2 {
    private h_2() {
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
