// Stands in for CameraX's surface request: the surface given for an edge, or word that none
// will come.
package processing;

import android.util.Size;

import cameraimpl.CameraInternal;

public final class SurfaceRequest {
    public final Size resolution;
    public final CameraInternal camera;
    private final SettableSurface target;
    public boolean willNotProvide;

    public SurfaceRequest(Size resolution, CameraInternal camera, SettableSurface target) {
        this.resolution = resolution;
        this.camera = camera;
        this.target = target;
    }

    public void provideSurface(Object surface) {
        target.provide(surface);
    }

    public boolean willNotProvideSurface() {
        willNotProvide = true;
        target.close();
        return true;
    }
}
