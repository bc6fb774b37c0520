package app.camera;

import java.nio.ByteBuffer;

/**
 * A captured image: its planes (one for JPEG; Y, U and V for YUV_420_888). It must be closed
 * once used.
 */
public class ImageProxy implements AutoCloseable {
    private final PlaneProxy[] planes;
    public boolean closed;

    public ImageProxy(PlaneProxy... planes) {
        this.planes = planes;
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * One plane: its bytes and how far apart rows and pixels lie in them.
     */
    public static class PlaneProxy {
        private final ByteBuffer buffer;
        public final int rowStride;
        public final int pixelStride;

        public PlaneProxy(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
