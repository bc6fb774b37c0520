package app.capture;

import app.imaging.ProcessedImage;

/**
 * The captured image to turn into JPEG and the JPEG quality asked for.
 */
public class ImageRequest {
    public final ProcessedImage packet;
    public final int quality;

    public ImageRequest(ProcessedImage packet, int quality) {
        this.packet = packet;
        this.quality = quality;
    }
}
