// Stands in for the media library's track output: receives the track's format.
package extractor;

import media.Format;

public interface TrackOutput {
    void format(Format format);
}
