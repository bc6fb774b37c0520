// Stands in for the media library's extractor output: hands out a track per id.
package extractor;

public interface ExtractorOutput {
    TrackOutput track(int id, int type);
}
