// Stands in for the media library's loudness update listener: passes the system's parameters
// through the holder's updater.
package audioparams;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

import app.obvilix.MultiTypeHolder;

public final class ParameterListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    private final MultiTypeHolder holder;

    public ParameterListener(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        return ((ParameterUpdater) holder.getSecond()).update(parameters);
    }
}
