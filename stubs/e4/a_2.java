// Stands in for Play services' module install request (renamed e4.a): the APIs whose modules to
// install, and whether the install may run in the background.
package e4;

import java.util.List;

public final class a_2 {
    public final List a;
    public final boolean b;

    private a_2(List a, boolean b) {
        this.a = a;
        this.b = b;
    }

    public static a_2 a(List apis, boolean b) {
        return new a_2(apis, b);
    }
}
