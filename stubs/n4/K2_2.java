// Stands in for CameraX's preconditions (renamed n4.K2): hands on to guava's Preconditions.
package n4;

import com.google.common.base.Preconditions;

public final class K2_2 {
    private K2_2() {
    }

    public static void f(String message, boolean expression) {
        Preconditions.checkState(expression, message);
    }
}
