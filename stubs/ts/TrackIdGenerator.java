// Stands in for the media library's TS track-id generator: ids from a first id by a step, and a
// format id "program/track".
package ts;

public final class TrackIdGenerator {
    private static final int ID_UNSET = Integer.MIN_VALUE;
    private final String prefix;
    private final int firstTrackId;
    private final int increment;
    public int trackId = ID_UNSET;
    public Object formatId;

    public TrackIdGenerator(int programNumber, int firstTrackId, int increment) {
        this.prefix = programNumber != ID_UNSET ? programNumber + "/" : "";
        this.firstTrackId = firstTrackId;
        this.increment = increment;
    }

    public void generateNewId() {
        trackId = trackId == ID_UNSET ? firstTrackId : trackId + increment;
        formatId = prefix + trackId;
    }

    public void checkInitialized() {
        if (trackId == ID_UNSET) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
