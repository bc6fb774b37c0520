// Stands in for CameraX's read-only options bundle.
package camera;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionsSnapshot {
    protected final Map<Option, Object> options;

    protected OptionsSnapshot(Map<Option, Object> options) {
        this.options = options;
    }

    public static OptionsSnapshot from(OptionsSnapshot source) {
        return new OptionsSnapshot(new LinkedHashMap<>(source.options));
    }

    /**
     * Keys match by Option identity here, not by option id as in CameraX's sorted bundle.
     */
    public Object retrieve(Option option, Object valueIfMissing) {
        return options.containsKey(option) ? options.get(option) : valueIfMissing;
    }
}
