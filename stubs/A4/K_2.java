// Stands in for the shaded guava ImmutableList (renamed A4.K): s() starts a builder.
package A4;

public final class K_2 {
    private K_2() {
    }

    public static G_2 s() {
        return new G_2();
    }
}
