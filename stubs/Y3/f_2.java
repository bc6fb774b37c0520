// Stands in for Play services' API client base (renamed Y3.f): b runs a call built by Z3.g_2.
package Y3;

import t4.p_2;

public abstract class f_2 {
    public p_2 b(int kind, Z3.g_2 call) {
        return call.d.a();
    }
}
