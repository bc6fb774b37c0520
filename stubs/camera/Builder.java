// Stands in for CameraX's mutable options bundle behind a use-case config builder.
package camera;

import java.util.LinkedHashMap;

public class Builder extends OptionsSnapshot {
    public Builder() {
        super(new LinkedHashMap<>());
    }

    public void insert(Option option, Object value) {
        options.put(option, value);
    }
}
