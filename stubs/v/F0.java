// Stands in for CameraX's capture session (renamed v.F0): the opener's lock a, the session
// repository b, the camera handler c, the open future h and its completer i, the surfaces it holds k,
// whether the opener is disabled m, and its quirk v (close the other opening sessions first). It
// hears the device's session callbacks, which complete the open.
package v;

import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public class F0 extends CameraCaptureSession.StateCallback {
    public final Object a = new Object();
    public final w0_2 b;
    public final Handler c;
    public ListenableFuture<Object> h;
    public l0.h_2 i;
    public List k;
    public boolean m;
    public final Quirk v = new Quirk();

    public F0(w0_2 repository, Handler handler) {
        this.b = repository;
        this.c = handler;
    }

    public static final class Quirk {
        public boolean a;
    }

    /** Closes the session: it leaves the repository and lets go of its surfaces. */
    public void i() {
        synchronized (b.b) {
            b.e.remove(this);
        }
        synchronized (a) {
            if (k != null) {
                for (I.e0_2 surface : (List<I.e0_2>) k) surface.b();
                k = null;
            }
        }
    }

    public void k(String message) {
        Log.d("CaptureSession", "[" + this + "] " + message);
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        k("onConfigured");
        i.set(session);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        k("onConfigureFailed");
        i.setException(new IllegalStateException("onConfigureFailed"));
    }
}
