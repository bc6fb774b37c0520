// Stands in for CameraX's immutable encoder profiles.
package cameraimpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutableEncoderProfiles extends EncoderProfiles {
    private ImmutableEncoderProfiles(int duration, int fileFormat, List<?> audio, List<VideoProfile> video) {
        super(duration, fileFormat, Collections.unmodifiableList(new ArrayList<>(audio)), Collections.unmodifiableList(new ArrayList<>(video)));
    }

    public static EncoderProfiles create(int duration, int fileFormat, List<?> audio, List<VideoProfile> video) {
        return new ImmutableEncoderProfiles(duration, fileFormat, audio, video);
    }
}
