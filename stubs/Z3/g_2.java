// Stands in for Play services' task API call builder (renamed Z3.g): the features the call needs,
// whether missing ones are resolved, its method key and its body; the builder is the built call.
package Z3;

public final class g_2 {
    public X3.c_2[] a;
    public boolean b;
    public int c;
    public V6.j0_2 d;

    public g_2 a() {
        return this;
    }
}
