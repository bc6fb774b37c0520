// Stands in for CameraX's device quirks.
package cameraimpl;

import java.util.ArrayList;
import java.util.List;

public final class Quirks {
    private final List<?> quirks;

    public Quirks(List<?> quirks) {
        this.quirks = quirks;
    }

    public List<Object> getAll(Class<?> quirkClass) {
        ArrayList<Object> matching = new ArrayList<>();
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                matching.add(quirk);
            }
        }
        return matching;
    }
}
