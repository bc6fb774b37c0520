// Stands in for Play services' module availability response (renamed d4.a): a tells whether the
// modules are installed.
package d4;

public final class a_2 {
    public final boolean a;

    public a_2(boolean a) {
        this.a = a;
    }
}
