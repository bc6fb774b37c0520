// Stands in for Play services' module install features (renamed k4.b).
package k4;

public final class b_2 {
    public static final X3.c_2 c = new X3.c_2("module_install", 1);

    private b_2() {
    }
}
