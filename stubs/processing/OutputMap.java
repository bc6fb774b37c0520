// Stands in for CameraX's surface processor node output: the output edge of each config.
package processing;

import java.util.HashMap;

import outconfig.OutConfig;

public final class OutputMap extends HashMap<OutConfig, SurfaceEdge> {
}
