// Stands in for kotlin.Unit (renamed h7.j): hands on to kotlin-stdlib's Unit.
package h7;

import kotlin.Unit;

public final class j_2 {
    public static final Unit a = Unit.INSTANCE;

    private j_2() {
    }
}
