// Stands in for the media library's WebVTT cue with its start and end times.
package webvtt;

import cues.Cue;

public final class CueInfo {
    public final Cue cue;
    public final long startTimeUs;
    public final long endTimeUs;

    public CueInfo(Cue cue, long startTimeUs, long endTimeUs) {
        this.cue = cue;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
