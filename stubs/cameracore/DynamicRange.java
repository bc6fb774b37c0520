// Stands in for CameraX's dynamic range: encoding (1 SDR, 3 HLG, 4 HDR10, 5 HDR10+, 6 Dolby
// Vision) and bit depth.
package cameracore;

public final class DynamicRange {
    public final int encoding;
    public final int bitDepth;

    public DynamicRange(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }
}
