// Stands in for CameraX's session configuration (renamed x.s): the output surfaces and the session
// callback.
package x;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import java.util.List;

public final class s_2 {
    public final List<Surface> a;
    public final CameraCaptureSession.StateCallback b;

    public s_2(List<Surface> a, CameraCaptureSession.StateCallback b) {
        this.a = a;
        this.b = b;
    }
}
