// Stands in for Tink's MonitoringAnnotations (renamed P4.a): a is the annotation map.
package P4;

import java.util.Map;

public final class a_2 {
    public final Map a;

    public a_2(Map a) {
        this.a = a;
    }
}
