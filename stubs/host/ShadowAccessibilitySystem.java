// Device stand-in for the accessibility system under Robolectric: takeScreenshot's frame is what
// DeviceScreen shows (no frame: an internal-error failure; Bitmap.wrapHardwareBuffer hands it back
// through ShadowScreenshotBitmap); disableSelf switches the service off in the settings and unbinds it.
package host;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityService;

@Implements(AccessibilityService.class)
public class ShadowAccessibilitySystem extends ShadowAccessibilityService {
    private static final Map<HardwareBuffer, Bitmap> FRAMES = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private AccessibilityService service;

    @Implementation
    protected void disableSelf() {
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        service.onUnbind(new Intent());
    }

    @Implementation(minSdk = 30)
    @Override
    protected void takeScreenshot(int displayId, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
        executor.execute(() -> {
            Bitmap frame = DeviceScreen.capture();
            if (frame == null) {
                callback.onFailure(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERNAL_ERROR);
                return;
            }
            HardwareBuffer buffer = HardwareBuffer.create(frame.getWidth(), frame.getHeight(),
                    HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
            FRAMES.put(buffer, frame);
            callback.onSuccess(new AccessibilityService.ScreenshotResult(buffer,
                    ColorSpace.get(ColorSpace.Named.SRGB), SystemClock.elapsedRealtimeNanos()));
        });
    }

    /** The frame a screenshot's buffer holds, or null for any other buffer. */
    static Bitmap frameOf(HardwareBuffer buffer) {
        return FRAMES.get(buffer);
    }
}
