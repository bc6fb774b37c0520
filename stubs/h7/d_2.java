// Stands in for kotlin.Pair (renamed h7.d): hands on to kotlin-stdlib's Pair.
package h7;

import kotlin.Pair;

public final class d_2 {
    public final Pair<Object, Object> a;

    public d_2(Object first, Object second) {
        this.a = new Pair<>(first, second);
    }
}
