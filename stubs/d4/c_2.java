// Stands in for Play services' module install response (renamed d4.c): the install session id and
// whether the modules were already installed.
package d4;

public final class c_2 {
    public final int a;
    public final boolean b;

    public c_2(int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
