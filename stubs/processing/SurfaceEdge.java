// Stands in for CameraX's surface edge: a stream between nodes, its surface, transform and
// invalidation listeners; linked to one consumer at a time.
package processing;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import cameraimpl.CameraInternal;
import checks.Preconditions;

/**
 * Unlike CameraX's SurfaceEdge, nothing here checks that calls come on the main thread.
 */
public final class SurfaceEdge {
    public final int targets;
    public final int format;
    public final StreamSpec streamSpec;
    public final Matrix sensorToBufferTransform;
    public final boolean hasCameraTransform;
    public final Rect cropRect;
    public final int rotationDegrees;
    public final int targetRotation;
    public final boolean mirroring;
    public final List<Runnable> onInvalidatedListeners = new ArrayList<>();
    public SettableSurface settableSurface = new SettableSurface();
    public boolean hasConsumer;
    private boolean closed;

    public SurfaceEdge(int targets, int format, StreamSpec streamSpec, Matrix sensorToBufferTransform, boolean hasCameraTransform,
                       Rect cropRect, int rotationDegrees, int targetRotation, boolean mirroring) {
        this.targets = targets;
        this.format = format;
        this.streamSpec = streamSpec;
        this.sensorToBufferTransform = sensorToBufferTransform;
        this.hasCameraTransform = hasCameraTransform;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.targetRotation = targetRotation;
        this.mirroring = mirroring;
    }

    public void checkNotClosed() {
        Preconditions.checkState("Edge is already closed.", !closed);
    }

    public void addOnInvalidatedListener(Runnable listener) {
        onInvalidatedListeners.add(listener);
    }

    public SurfaceRequest createSurfaceRequest(CameraInternal camera, boolean isPrimary) {
        checkNotClosed();
        // isPrimary is ignored here; CameraX also hands it to the request, with the spec's dynamic
        // range.
        return new SurfaceRequest(streamSpec.resolution, camera, settableSurface);
    }

    /** Drops the current surface and consumer, then tells the listeners. */
    public void invalidate() {
        // Returns quietly when closed; CameraX's invalidate checks the edge is open and throws.
        if (closed) {
            return;
        }
        settableSurface.close();
        settableSurface = new SettableSurface();
        hasConsumer = false;
        for (Runnable listener : new ArrayList<>(onInvalidatedListeners)) {
            listener.run();
        }
    }

    public void close() {
        closed = true;
        settableSurface.close();
    }

    @Override
    public String toString() {
        return "SurfaceEdge{targets=" + targets + ", resolution=" + streamSpec.resolution + ", rotation=" + rotationDegrees + "}";
    }
}
