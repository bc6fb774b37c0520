// Stands in for Play services' preconditions (renamed a4.s): hands on to guava's Preconditions.
package a4;

import com.google.common.base.Preconditions;

public final class s_2 {
    private s_2() {
    }

    public static void a(String message, boolean expression) {
        Preconditions.checkArgument(expression, message);
    }
}
