// Stands in for CameraX's renamed invalidation listeners: kind 0 invalidates every output edge
// when the input edge is invalidated.
package processing;

import java.util.ArrayList;

public final class InvalidationListener implements Runnable {
    private final int kind;
    private final OutputMap outputs;

    public InvalidationListener(int kind, OutputMap outputs) {
        this.kind = kind;
        this.outputs = outputs;
    }

    @Override
    public void run() {
        if (kind == 0) {
            for (SurfaceEdge edge : new ArrayList<>(outputs.values())) {
                edge.invalidate();
            }
        }
    }
}
