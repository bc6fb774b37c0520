// Stands in for CameraX's dynamic-range matching of video profiles: the profile's HDR format
// (0 none, 1 HDR10, 2 HDR10+, 3 HLG, 4 Dolby Vision) and bit depth must fit the range.
package dynamicrange;

import cameracore.DynamicRange;
import cameraimpl.VideoProfile;

public final class DynamicRangeMatcher {
    private static final int[] HDR_FORMAT_BY_ENCODING = {-1, 0, -1, 3, 1, 2, 4};

    private DynamicRangeMatcher() {
    }

    public static boolean isCompatible(VideoProfile profile, DynamicRange range) {
        return range.encoding < HDR_FORMAT_BY_ENCODING.length
                && HDR_FORMAT_BY_ENCODING[range.encoding] == profile.hdrFormat
                && range.bitDepth == profile.bitDepth;
    }
}
