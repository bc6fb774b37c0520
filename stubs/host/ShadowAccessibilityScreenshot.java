// Screen stand-in for the accessibility screenshot (AccessibilityService.takeScreenshot) under
// Robolectric: the frame is what DeviceScreen shows; no frame is an internal-error failure.
// Bitmap.wrapHardwareBuffer hands the frame back through ShadowScreenshotBitmap.
package host;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;

@Implements(AccessibilityService.class)
public class ShadowAccessibilityScreenshot extends ShadowAccessibilityService {
    private static final Map<HardwareBuffer, Bitmap> FRAMES = Collections.synchronizedMap(new WeakHashMap<>());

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
