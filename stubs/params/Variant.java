// Stands in for a Tink parameters variant: how a key's output prefix is formed.
package params;

public final class Variant {
    public static final Variant TINK = new Variant("TINK");
    public static final Variant CRUNCHY = new Variant("CRUNCHY");
    public static final Variant NO_PREFIX = new Variant("NO_PREFIX");
    private final String name;

    private Variant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
