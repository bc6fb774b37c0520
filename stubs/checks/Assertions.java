// Stands in for the media library's assertions: argument checks that throw on failure.
package checks;

public final class Assertions {
    private Assertions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message, Object arg) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, arg));
        }
    }

    public static void checkCondition(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
