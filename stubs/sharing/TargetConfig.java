// Stands in for CameraX's stream-sharing config over a snapshot of the builder's options.
package sharing;

import camera.OptionsSnapshot;
import camera.Surface;

public class TargetConfig implements Surface {
    public final OptionsSnapshot config;

    public TargetConfig(OptionsSnapshot config) {
        this.config = config;
    }
}
