// Stands in for CameraX's camera device calls (renamed w.l): m asks the device for a capture session.
package w;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

public final class l_2 {
    private final CameraDevice device;
    private final Handler handler;

    public l_2(CameraDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void m(x.s_2 config) throws a_2 {
        try {
            device.createCaptureSession(config.a, config.b, handler);
        } catch (CameraAccessException e) {
            throw new a_2(e);
        }
    }
}
