// Stands in for Tink's MutableMonitoringRegistry (renamed M4.e): b the global instance, a its
// registered client, c the client that monitors nothing.
package M4;

import java.util.concurrent.atomic.AtomicReference;

public final class e_2 {
    public static final d_2 c = new d_2() {
    };
    public static final e_2 b = new e_2();
    public final AtomicReference<d_2> a = new AtomicReference<>();
}
