// Stands in for CameraX's preconditions: state checks that throw with the given message.
package checks;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
