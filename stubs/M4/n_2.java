// Stands in for Tink's MonitoringUtil (renamed M4.n): a is the logger that records nothing;
// a(set) gives the set's monitoring annotations.
package M4;

import com.xiaomi.push.service.G_2;

import java.util.Map;

public final class n_2 {
    public static final X3.h_2 a = new X3.h_2() {
    };

    private n_2() {
    }

    public static Map a(G_2 primitiveSet) {
        return ((P4.a_2) primitiveSet.d).a;
    }
}
