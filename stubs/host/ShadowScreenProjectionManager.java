// Device stand-in: Robolectric shadow of android.media.projection.MediaProjectionManager. A
// granted consent (RESULT_OK with its data intent) yields a working MediaProjection whose system
// side (IMediaProjection) is played here: stop() reports onStop to the projection's callbacks.
package host;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import java.lang.reflect.Proxy;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjectionManager.class)
public class ShadowScreenProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) return null;
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        boolean[] valid = {true};
        Binder binder = new Binder();
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(
            IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "start":
                    case "registerCallback":
                        callback[0] = (IMediaProjectionCallback) args[0];
                        return null;
                    case "stop":
                        if (valid[0] && callback[0] != null) callback[0].onStop();
                        valid[0] = false;
                        return null;
                    case "isValid":
                    case "canProjectVideo":
                        return valid[0];
                    case "applyVirtualDisplayFlags":
                        return args[0];
                    case "asBinder":
                        return binder;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        Class<?> t = method.getReturnType();
                        return t == boolean.class ? false : t == int.class ? 0 : null;
                }
            });
        return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
    }
}
