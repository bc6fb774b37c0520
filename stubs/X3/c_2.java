// Stands in for Play services' Feature (renamed X3.c): a named, versioned service feature.
package X3;

public final class c_2 {
    public final String a;
    public final long b;

    public c_2(String a, long b) {
        this.a = a;
        this.b = b;
    }
}
