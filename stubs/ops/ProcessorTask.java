// Stands in for CameraX's renamed processor tasks: kind 5 hands the input surface request to the
// processor.
package ops;

import processing.SurfaceProcessor;
import processing.SurfaceRequest;

public final class ProcessorTask implements Runnable {
    private final int kind;
    private final SurfaceProcessor processor;
    private final SurfaceRequest request;

    public ProcessorTask(int kind, SurfaceProcessor processor, SurfaceRequest request) {
        this.kind = kind;
        this.processor = processor;
        this.request = request;
    }

    @Override
    public void run() {
        if (kind == 5) {
            processor.onInputSurface(request);
        }
    }
}
