// Stands in for the libraries' renamed runnables: kind 15 closes a surface processor node's
// output edges, kind 22 unbinds a camera provider's cameras after a failed start.
package tasks;

import app.obvilix.MultiTypeHolder;
import processing.OutputMap;
import processing.SurfaceEdge;
import providers.CameraProviderState;

public class Task implements Runnable {
    private final int kind;
    private final Object target;

    public Task(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 15) {
            OutputMap outputs = (OutputMap) ((MultiTypeHolder) target).getThird();
            if (outputs != null) {
                for (SurfaceEdge edge : outputs.values()) {
                    edge.close();
                }
            }
        } else if (kind == 22) {
            CameraProviderState state = (CameraProviderState) target;
            synchronized (state.lock) {
                state.cameraMap.clear();
            }
        }
    }
}
