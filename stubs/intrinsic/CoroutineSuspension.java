// Stands in for kotlin-stdlib's coroutine intrinsics: the COROUTINE_SUSPENDED marker itself.
package intrinsic;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineSuspension {
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private CoroutineSuspension() {
    }
}
