// Stands in for CameraX's transformation info of a surface output.
package cameracore;

import android.graphics.Rect;
import android.util.Size;

import cameraimpl.CameraInternal;

public final class TransformationInfo {
    public final Size resolution;
    public final Rect cropRect;
    public final CameraInternal camera;
    public final int rotationDegrees;
    public final boolean mirroring;

    public TransformationInfo(Size resolution, Rect cropRect, CameraInternal camera, int rotationDegrees, boolean mirroring) {
        this.resolution = resolution;
        this.cropRect = cropRect;
        this.camera = camera;
        this.rotationDegrees = rotationDegrees;
        this.mirroring = mirroring;
    }
}
