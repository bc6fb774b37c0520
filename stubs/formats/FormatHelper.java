// Stands in for the media library's format helper: builds the format and gives it to the track.
package formats;

import extractor.TrackOutput;
import media.FormatBuilder;

public final class FormatHelper {
    private FormatHelper() {
    }

    public static void buildAndSet(FormatBuilder builder, TrackOutput track) {
        track.format(builder.build());
    }
}
