// Stands in for a string-building helper (renamed v.y): appends the number and the tail.
package v;

public final class y_2 {
    private y_2() {
    }

    public static String g(StringBuilder sb, int value, String tail) {
        return sb.append(value).append(tail).toString();
    }
}
