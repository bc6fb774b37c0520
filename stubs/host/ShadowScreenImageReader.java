// Device stand-in: Robolectric shadow of android.media.ImageReader whose frames are what the
// phone's screen shows (DeviceScreen), scaled to the reader's size, as a virtual display mirroring
// the screen into the reader would deliver them. No screen given: no frame.
package host;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ImageReader.class)
public class ShadowScreenImageReader {
    @RealObject
    private ImageReader reader;

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected void nativeInit(Object weakSelf, int w, int h, int maxImgs, long usage, int hardwareBufferFormat, int dataSpace) {
    }

    @Implementation
    protected Surface nativeGetSurface() {
        return new Surface();
    }

    @Implementation
    protected void nativeClose() {
    }

    @Implementation
    protected Image acquireLatestImage() {
        Bitmap screen = DeviceScreen.capture();
        if (screen == null) return null;
        int w = reader.getWidth(), h = reader.getHeight();
        Bitmap frame = Bitmap.createScaledBitmap(screen, w, h, true);
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        frame.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return new FrameImage(w, h, buffer);
    }

    /** One RGBA_8888 frame in a single plane without row padding. */
    static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        FrameImage(int width, int height, ByteBuffer buffer) {
            this.width = width;
            this.height = height;
            this.planes = new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }

        @Override
        public int getFormat() {
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
