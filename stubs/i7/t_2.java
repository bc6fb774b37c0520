// Stands in for Kotlin's map builders (renamed i7.t, MapsKt): hands on to kotlin-stdlib's mapOf.
package i7;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class t_2 {
    private t_2() {
    }

    public static Map<Object, Object> d(h7.d_2... entries) {
        Pair<Object, Object>[] pairs = new Pair[entries.length];
        for (int i = 0; i < entries.length; i++) {
            pairs[i] = entries[i].a;
        }
        return MapsKt.mapOf(pairs);
    }
}
