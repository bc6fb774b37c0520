// Stands in for CameraX's renamed request tasks: kind 1 tells the request no surface will come.
package cameracore;

import processing.SurfaceRequest;

public final class RequestTask implements Runnable {
    private final SurfaceRequest request;
    private final int kind;

    public RequestTask(SurfaceRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            request.willNotProvideSurface();
        }
    }
}
