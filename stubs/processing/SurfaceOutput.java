// Stands in for CameraX's surface output handed to the processor.
package processing;

import cameracore.TransformationInfo;

/**
 * Only holds values; CameraX's surface output also computes texture transforms and can be closed.
 */
public final class SurfaceOutput {
    public final Object surface;
    public final SurfaceEdge edge;
    public final int format;
    public final TransformationInfo transformationInfo;

    public SurfaceOutput(Object surface, SurfaceEdge edge, int format, TransformationInfo transformationInfo) {
        this.surface = surface;
        this.edge = edge;
        this.format = format;
        this.transformationInfo = transformationInfo;
    }
}
