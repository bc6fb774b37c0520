/*
 * Converts the crop rectangle of a three-plane YUV image to RGB one pixel at a time, compresses
 * the pixels to JPEG through an Android Bitmap, and then splices an Exif block in after the JPEG's
 * first two bytes. Sampling and clamping are small helpers that the pixel loop calls for every
 * pixel.
 */
package app.encoder;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.camera.ImageProxy;
import app.encoding.EncodeException;

import java.io.ByteArrayOutputStream;

/**
 * Encodes the crop of a YUV_420_888 image to JPEG and records the rotation as the Exif
 * orientation.
 */
public final class ImageEncoder {
    private ImageEncoder() {
    }

    public static byte[] encode(ImageProxy image, Rect crop, int quality, int rotationDegrees) throws EncodeException {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        int width = crop.width();
        int height = crop.height();
        int[] colors = new int[width * height];
        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int px = crop.left + x;
                    int py = crop.top + y;
                    int lum = sample(planes[0], px, py);
                    // Chroma is read at half the luma coordinates, so one U and one V sample serve
                    // each 2×2 block. Both are centred on zero by subtracting 128.
                    int u = sample(planes[1], px / 2, py / 2) - 128;
                    int v = sample(planes[2], px / 2, py / 2) - 128;
                    // Packs opaque ARGB with R, G and B each clamped to 0..255. Example: lum 100
                    // with u and v bytes of 128 gives gray 100,100,100. Lum 250 with a v byte of
                    // 228 gives red 250 + 140.2, which clamps to 255.
                    colors[y * width + x] = 0xFF000000 | clamp(lum + 1.402f * v) << 16 | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
                }
            }
        } catch (RuntimeException e) {
            // An out-of-range buffer index or a missing plane surfaces here as an EncodeException
            // that names the crop.
            throw new EncodeException("Crop " + crop + " lies outside the image", e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new EncodeException("JPEG compression failed", null);
        }
        byte[] jpeg = out.toByteArray();
        // Rotations of 90, 180 and 270 map to Exif orientations 6, 3 and 8. Any other value, such
        // as 0 or -90, gives 1.
        int orientation = rotationDegrees == 90 ? 6 : rotationDegrees == 180 ? 3 : rotationDegrees == 270 ? 8 : 1;
        // APP1 Exif segment right after SOI: big-endian TIFF header and one IFD entry, Orientation
        // (0x0112, SHORT)
        byte[] app1 = {-1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                1, 18, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        byte[] result = new byte[jpeg.length + app1.length];
        // The first two JPEG bytes (the SOI marker) stay first, the Exif block follows, and then
        // the rest of the JPEG. The result is therefore app1.length bytes longer than the JPEG.
        System.arraycopy(jpeg, 0, result, 0, 2);
        System.arraycopy(app1, 0, result, 2, app1.length);
        System.arraycopy(jpeg, 2, result, 2 + app1.length, jpeg.length - 2);
        return result;
    }

    private static int sample(ImageProxy.PlaneProxy plane, int x, int y) {
        // The offset is the row times rowStride plus the column times pixelStride, and the byte is
        // masked to 0..255. With rowStride 640 and pixelStride 2, pixel (3, 2) is byte 1286.
        return plane.getBuffer().get(y * plane.rowStride + x * plane.pixelStride) & 0xFF;
    }

    private static int clamp(float value) {
        // Rounds to the nearest integer, then limits the result to 0..255: -3.6 gives 0 and 127.5
        // gives 128.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
