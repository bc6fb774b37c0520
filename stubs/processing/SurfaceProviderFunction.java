// Stands in for CameraX's surface output function: wraps the edge's surface as a surface output.
package processing;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import cameracore.TransformationInfo;
import futures.ImmediateFuture;

public final class SurfaceProviderFunction implements AsyncFunction<Object, Object> {
    private final SurfaceEdge edge;
    private final int format;
    private final TransformationInfo transformationInfo;

    public SurfaceProviderFunction(SurfaceEdge edge, SettableSurface surface, int format, TransformationInfo transformationInfo, Object unused) {
        this.edge = edge;
        this.format = format;
        this.transformationInfo = transformationInfo;
    }

    @Override
    public ListenableFuture<Object> apply(Object surface) {
        return ImmediateFuture.of(new SurfaceOutput(surface, edge, format, transformationInfo));
    }
}
