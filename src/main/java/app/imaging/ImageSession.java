package app.imaging;

import android.view.Surface;

/**
 * An encoder session and the input surface it holds until released.
 */
public class ImageSession {
    public Surface surface;

    public ImageSession(Surface surface) {
        this.surface = surface;
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
