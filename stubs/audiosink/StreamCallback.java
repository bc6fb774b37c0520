// Stands in for the media library's offload stream-event callback.
package audiosink;

import android.media.AudioTrack;

import app.obvilix.MultiTypeHolder;

public final class StreamCallback extends AudioTrack.StreamEventCallback {
    private final MultiTypeHolder holder;

    public StreamCallback(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDataRequest(AudioTrack track, int sizeInFrames) {
        AudioTrackHolder trackHolder = (AudioTrackHolder) holder.getThird();
        if (track == trackHolder.audioTrack) {
            trackHolder.dataRequests++;
        }
    }

    @Override
    public void onTearDown(AudioTrack track) {
        AudioTrackHolder trackHolder = (AudioTrackHolder) holder.getThird();
        if (track == trackHolder.audioTrack) {
            trackHolder.tornDown = true;
        }
    }
}
