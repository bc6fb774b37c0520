// Stands in for the media library's subtitle: event times and the cues at a time.
package subtitle;

import java.util.List;

import cues.Cue;

public interface Subtitle {
    int findIndex(long timeUs);

    int getEventTimeCount();

    long getTimestamp(int index);

    List<Cue> getCues(long timeUs);
}
