// Screen stand-in: Bitmap.wrapHardwareBuffer for the buffers of ShadowAccessibilitySystem (a
// copy of the frame they hold); everything else stays Robolectric's legacy or native Bitmap shadow.
package host;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

@Implements(value = Bitmap.class, isInAndroidSdk = false, shadowPicker = ShadowScreenshotBitmap.Picker.class)
public class ShadowScreenshotBitmap extends ShadowLegacyBitmap {

    @Implementation(minSdk = 29)
    protected static Bitmap wrapHardwareBuffer(HardwareBuffer hardwareBuffer, ColorSpace colorSpace) {
        Bitmap frame = ShadowAccessibilitySystem.frameOf(hardwareBuffer);
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The same under native graphics, where wrapHardwareBuffer ends in this native call. */
    @Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true,
            shadowPicker = Picker.class)
    public static class Native extends ShadowNativeBitmap {
        @Implementation(minSdk = 29)
        protected static Bitmap nativeWrapHardwareBufferBitmap(HardwareBuffer hardwareBuffer, long colorSpace) {
            return wrapHardwareBuffer(hardwareBuffer, null);
        }
    }

    /** Legacy graphics: this shadow; native graphics: Native. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowScreenshotBitmap.class, Native.class);
        }
    }
}
