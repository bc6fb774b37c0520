// Stands in for the media library's loudness helper: makes the system's controller.
package loudness;

import android.media.LoudnessCodecController;

public final class LoudnessCodecs {
    private LoudnessCodecs() {
    }

    public static LoudnessCodecController createController(int sessionId, LoudnessCodecController.OnLoudnessCodecUpdateListener listener) {
        return LoudnessCodecController.create(sessionId, Runnable::run, listener);
    }
}
