// Stands in for CameraX's output config of a surface processor node.
package outconfig;

import android.graphics.Rect;
import android.util.Size;

public final class OutConfig {
    public final int targets;
    public final int format;
    public final Rect cropRect;
    public final Size size;
    public final int rotationDegrees;
    public final boolean mirroring;

    public OutConfig(int targets, int format, Rect cropRect, Size size, int rotationDegrees, boolean mirroring) {
        this.targets = targets;
        this.format = format;
        this.cropRect = cropRect;
        this.size = size;
        this.rotationDegrees = rotationDegrees;
        this.mirroring = mirroring;
    }

    @Override
    public String toString() {
        // Leaves out format and mirroring, unlike CameraX's generated toString, which lists every
        // property.
        return "OutConfig{targets=" + targets + ", cropRect=" + cropRect + ", size=" + size + ", rotation=" + rotationDegrees + "}";
    }
}
