// Stands in for CameraX's camera device wrapper (renamed p1.d): b does the device's calls.
package p1;

import android.hardware.camera2.CameraDevice;
import android.os.Handler;

public final class d_2 {
    public final Object b;

    public d_2(CameraDevice device, Handler handler) {
        this.b = new w.l_2(device, handler);
    }
}
