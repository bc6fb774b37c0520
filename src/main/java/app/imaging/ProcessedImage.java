package app.imaging;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import app.exif.ExifReader;

/**
 * An image on its way through capture processing: the data (an ImageProxy or JPEG bytes), its
 * Exif, format, size, crop, rotation, sensor-to-buffer transform and the capture settings.
 */
public class ProcessedImage {
    public final Object data;
    public final ExifReader exif;
    public final int format;
    public final Size size;
    public final Rect cropRect;
    public final int rotationDegrees;
    public final Matrix transform;
    public final Object settings;

    public ProcessedImage(Object data, ExifReader exif, int format, Size size, Rect cropRect, int rotationDegrees, Matrix transform, Object settings) {
        this.data = data;
        this.exif = exif;
        this.format = format;
        this.size = size;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.transform = transform;
        this.settings = settings;
    }
}
