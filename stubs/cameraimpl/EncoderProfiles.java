// Stands in for CameraX's encoder profiles: duration, file format, audio and video profiles.
package cameraimpl;

import java.util.List;

public class EncoderProfiles {
    private final int defaultDurationSeconds;
    private final int recommendedFileFormat;
    private final List<?> audioProfiles;
    private final List<VideoProfile> videoProfiles;

    public EncoderProfiles(int defaultDurationSeconds, int recommendedFileFormat, List<?> audioProfiles, List<VideoProfile> videoProfiles) {
        this.defaultDurationSeconds = defaultDurationSeconds;
        this.recommendedFileFormat = recommendedFileFormat;
        this.audioProfiles = audioProfiles;
        this.videoProfiles = videoProfiles;
    }

    public int getDefaultDurationSeconds() {
        return defaultDurationSeconds;
    }

    public int getRecommendedFileFormat() {
        return recommendedFileFormat;
    }

    public List<?> getAudioProfiles() {
        return audioProfiles;
    }

    public List<VideoProfile> getVideoProfiles() {
        return videoProfiles;
    }
}
