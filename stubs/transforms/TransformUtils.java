// Stands in for CameraX's transform utilities.
package transforms;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class TransformUtils {
    private static final RectF NORMALIZED = new RectF(-1, -1, 1, 1);

    private TransformUtils() {
    }

    public static RectF sizeToRectF(Size size) {
        return new RectF(0, 0, size.getWidth(), size.getHeight());
    }

    public static Size rectToSize(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    public static Size getRotatedSize(Size size, int rotationDegrees) {
        return rotationDegrees % 180 == 0 ? size : new Size(size.getHeight(), size.getWidth());
    }

    /** Same ratio, allowing one pixel of rounding in either size. */
    public static boolean isAspectRatioMatching(Size a, Size b) {
        return Math.abs((long) a.getWidth() * b.getHeight() - (long) a.getHeight() * b.getWidth())
                <= Math.max(a.getWidth() + a.getHeight(), b.getWidth() + b.getHeight());
    }

    /** Maps source to target, rotating by rotationDegrees and mirroring horizontally on the way. */
    public static Matrix getRectToRect(RectF source, RectF target, int rotationDegrees, boolean mirroring) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, NORMALIZED, Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotationDegrees);
        if (mirroring) {
            matrix.postScale(-1, 1);
        }
        Matrix toTarget = new Matrix();
        toTarget.setRectToRect(NORMALIZED, target, Matrix.ScaleToFit.FILL);
        matrix.postConcat(toTarget);
        return matrix;
    }
}
