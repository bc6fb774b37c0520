// Stands in for CameraX's capture session repository (renamed v.w0): the sessions being opened, under
// lock b.
package v;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class w0_2 {
    public final Object b = new Object();
    public final Set e = new LinkedHashSet();

    public List g() {
        synchronized (b) {
            return new ArrayList(e);
        }
    }
}
