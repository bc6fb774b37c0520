// Device stand-in: what the phone's screen shows. The start's `screen <png>` line sets it; the
// screen-capture shadows serve it as the captured frame.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DeviceScreen {
    private static volatile String pngPath;

    private DeviceScreen() {
    }

    public static void show(String path) {
        pngPath = path;
    }

    /** A fresh copy of the current screen, or null when nothing was given. */
    public static Bitmap capture() {
        String path = pngPath;
        if (path == null) return null;
        byte[] png;
        try {
            png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        } catch (java.io.IOException e) {
            return null;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
    }
}
