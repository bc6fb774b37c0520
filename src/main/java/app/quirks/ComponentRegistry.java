package app.quirks;

import java.util.List;

/**
 * The quirks present on this device; get answers the first one of the asked class, or null.
 */
public class ComponentRegistry {
    private final List<?> quirks;

    public ComponentRegistry(List<?> quirks) {
        this.quirks = quirks;
    }

    public <T> T get(Class<T> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirkClass.cast(quirk);
            }
        }
        return null;
    }
}
