// Stands in for the media library's audio sink track: the AudioTrack and whether the system
// asks for more data or tears the offloaded track down.
package audiosink;

import android.media.AudioTrack;

public final class AudioTrackHolder {
    public final AudioTrack audioTrack;
    public volatile int dataRequests;
    public volatile boolean tornDown;

    public AudioTrackHolder(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
}
