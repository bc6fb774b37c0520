// Stands in for CameraX's surface processor (a plain stand-in): records the input requests and
// output surfaces it is given until released.
package processing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceProcessor {
    public final AtomicBoolean released = new AtomicBoolean();
    public final List<SurfaceRequest> inputs = new ArrayList<>();
    public final List<SurfaceOutput> outputs = new ArrayList<>();

    public void onInputSurface(SurfaceRequest request) {
        inputs.add(request);
    }

    public void onOutputSurface(SurfaceOutput output) {
        outputs.add(output);
    }

    public void runSafely(Runnable task, Runnable onFailure) {
        try {
            task.run();
        } catch (RuntimeException e) {
            onFailure.run();
        }
    }

    public void release() {
        released.set(true);
    }
}
