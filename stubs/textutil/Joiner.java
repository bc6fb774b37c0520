// Stands in for the libraries' string joiner.
package textutil;

public final class Joiner {
    private Joiner() {
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
