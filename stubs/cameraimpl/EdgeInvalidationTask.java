// Stands in for CameraX's renamed edge tasks: kind 6 links an invalidated output edge again.
package cameraimpl;

import java.util.Map;

import app.obvilix.MultiTypeHolder;
import processing.SurfaceEdge;

public final class EdgeInvalidationTask implements Runnable {
    private final MultiTypeHolder node;
    private final SurfaceEdge inputEdge;
    private final Map.Entry<?, ?> entry;
    private final int kind;

    public EdgeInvalidationTask(MultiTypeHolder node, SurfaceEdge inputEdge, Map.Entry<?, ?> entry, int kind) {
        this.node = node;
        this.inputEdge = inputEdge;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            node.linkOutputEdge(inputEdge, entry);
        }
    }
}
