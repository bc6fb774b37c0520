package app.obvilix;

import com.google.common.util.concurrent.FutureCallback;
import logging.Logger;
import processing.SurfaceEdge;
import processing.SurfaceOutput;
import processing.SurfaceProcessor;

/**
 * Kind 5: the outcome of resolving an output edge's surface; the surface output goes to the node's
 * processor, a failure is only logged.
 */
public final class SurfaceCallback implements FutureCallback {
    private final int kind;
    private final MultiTypeHolder node;
    private final SurfaceEdge edge;

    public SurfaceCallback(int kind, MultiTypeHolder node, SurfaceEdge edge) {
        this.kind = kind;
        this.node = node;
        this.edge = edge;
    }

    @Override
    public void onSuccess(Object result) {
        ((SurfaceProcessor) node.getFirst()).onOutputSurface((SurfaceOutput) result);
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.w("SurfaceProcessorNode", "Failed to get output surface for " + edge, t);
    }
}
