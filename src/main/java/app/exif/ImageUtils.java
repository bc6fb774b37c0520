package app.exif;

import android.graphics.RectF;

/**
 * Image geometry constants.
 */
public final class ImageUtils {
    /** The normalized image rectangle, (-1,-1) to (1,1). */
    public static final RectF DEFAULT_RECT = new RectF(-1, -1, 1, 1);

    private ImageUtils() {
    }
}
